/*
 * Robolectric test of the clipboard hook on a Flutter engine, sending platform-channel calls as
 * Dart would. Reads return the real text before the hook and an empty string after it, while
 * writes still reach the system clipboard.
 */
package com.galmelio.student;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ralsaren.testing.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

@RunWith(RobolectricTestRunner.class)
public class HookFlutterClipBordUtilTest {

    /**
     * Sends Clipboard.getData on the flutter/platform channel and returns the "text" entry of the
     * map reply.
     */
    private Object dartRead(FlutterEngine engine) {
        Reply reply = new Reply();
        engine.getDartExecutor().invokeMethod("flutter/platform", "Clipboard.getData", "text/plain", reply);
        return ((Map<?, ?>) reply.value).get("text");
    }

    @Test
    public void hookEmptiesReadsAndPassesOtherCallsOn() {
        FlutterActivity host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        FlutterEngine engine = host.getFlutterEngine();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "验证码 1234"));
        assertEquals("验证码 1234", dartRead(engine));

        // Installed between two reads of the same clipboard content, so the hook is the only
        // difference between them.
        HookFlutterClipBordUtil.hookClipBoard(engine);
        assertEquals("", dartRead(engine));

        HashMap<String, Object> args = new HashMap<>();
        args.put("text", "from dart");
        Reply set = new Reply();
        engine.getDartExecutor().invokeMethod("flutter/platform", "Clipboard.setData", args, set);
        // One answer to setData, the system clipboard holding the new text, and a still-empty read
        // together show that the hook blocks reads only.
        assertEquals(1, set.count);
        assertEquals("from dart", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("", dartRead(engine));
    }
}
