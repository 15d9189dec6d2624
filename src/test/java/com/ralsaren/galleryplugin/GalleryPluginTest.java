/*
 * Robolectric tests of the gallery plugin's method channel. They cover the version answer,
 * notImplemented for unknown methods, and copying a file into the public Pictures directory
 * followed by a media scan broadcast for the copy. They also cover saving a file already there
 * without losing its bytes, and a false answer with no broadcast for an empty or missing path.
 * Every call goes through the host engine's Dart executor, as it would from Dart.
 */
package com.ralsaren.galleryplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ralsaren.testing.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class GalleryPluginTest {
    private DartExecutor dart;

    @Before
    public void setUp() {
        FlutterActivity host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        GalleryPlugin.registerWith(host.getFlutterEngine().registrarFor("gallery_plugin"));
        dart = host.getFlutterEngine().getDartExecutor();
    }

    /**
     * Sends a save call, then polls up to 100 times, sleeping 20 ms and idling the main looper
     * each round (about 2 s), because the answer can arrive after invokeMethod returns; on timeout
     * the returned Reply still has count 0.
     */
    private Reply save(String filePath) throws InterruptedException {
        HashMap<String, Object> args = new HashMap<>();
        args.put("filePath", filePath);
        Reply reply = new Reply();
        dart.invokeMethod("gallery_plugin", "save", args, reply);
        for (int i = 0; i < 100 && reply.count == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    @Test
    public void getPlatformVersionAndUnknownMethod() {
        Reply version = new Reply();
        dart.invokeMethod("gallery_plugin", "getPlatformVersion", null, version);
        assertEquals("Android " + Build.VERSION.RELEASE, version.value);
        Reply other = new Reply();
        dart.invokeMethod("gallery_plugin", "share", null, other);
        assertTrue(other.notImplemented);
    }

    @Test
    public void saveCopiesIntoPicturesAndScansTheCopy() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The byte pattern 0..255 repeats, so a truncated or shifted copy fails the array
        // comparison.
        byte[] bytes = new byte[40000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(source.toPath(), bytes);

        Reply reply = save(source.getPath());

        assertEquals(true, reply.value);
        // The copy keeps the source's name inside the public Pictures directory.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.jpg");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, and it must be the scan of the copy's file URI.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
    }

    @Test
    public void saveOfAFileAlreadyInPicturesKeepsItsContent() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates Pictures first so the source can be written inside it.
        pictures.mkdirs();
        File source = new File(pictures, "kept.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(source.toPath(), bytes);

        // Source and destination are the same path here, so the bytes read back must still be the
        // five written.
        assertEquals(true, save(source.getPath()).value);
        assertArrayEquals(bytes, Files.readAllBytes(source.toPath()));
    }

    @Test
    public void emptyOrUnreadablePathAnswersFalse() throws Exception {
        Reply empty = save("");
        // An empty path still gets exactly one answer.
        assertEquals(1, empty.count);
        assertEquals(false, empty.value);
        assertEquals(false, save("/no/such/file.jpg").value);
        // Neither failed save sends any broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
