/*
 * Robolectric tests for the platform video view that VideoPlugin registers. A view created with id
 * 7 uses a channel named after the view class plus "/videoView_7", in both directions. The test
 * records the method names the view sends on that channel, such as onPrepared and onSeekComplete.
 * It also calls the view's methods on the same channel and checks each reply.
 */
package com.ralsaren.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.testing.Reply;
import com.ralsaren.videoplugin.video.view.QZViewPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class QZVideoViewTest {
    /**
     * The suffix 7 matches the view id passed to createPlatformView in every test.
     */
    private static final String CHANNEL = "com.ralsaren.videoplugin.video.view.QZVideoView/videoView_7";
    private FlutterEngine engine;
    private final ArrayList<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        engine = Robolectric.buildActivity(FlutterActivity.class).setup().get().getFlutterEngine();
        engine.addPlugin(new VideoPlugin());
        // Registered as the Dart side of the channel; each message arrives as a MethodCall, only
        // its method name is kept, and no reply is sent back.
        engine.getDartExecutor().setDartListener(CHANNEL, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                events.add(((MethodCall) message).method);
            }
        });
    }

    /**
     * Every call is expected to be answered exactly once before invokeMethod returns; value stays
     * null for an error or notImplemented answer.
     */
    private Object call(String method, Object arguments) {
        Reply reply = new Reply();
        engine.getDartExecutor().invokeMethod(CHANNEL, method, arguments, reply);
        assertEquals(1, reply.count);
        return reply.value;
    }

    @Test
    public void viewFromTheRegistryPlaysAndAnswersItsChannel() {
        PolyvVideoView.setDuration("v60", 60000);
        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", "v60");
        params.put("autoPlay", true);
        // With autoPlay true the view starts playing once prepared; idling delivers onPrepared.
        engine.createPlatformView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, 7, params);
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("onPrepared"));
        assertEquals(true, call("isPlaying", null));
        assertEquals(60000, call("getDuration", null));

        // The position reads 20000 at once, while onSeekComplete is sent only after the looper
        // runs.
        call("seekTo", 20000);
        assertEquals(20000, call("getCurrentPosition", null));
        ShadowLooper.idleMainLooper();
        assertEquals("onSeekComplete", events.get(events.size() - 1));

        call("pause", null);
        // Three seconds paused leave the position at 20000.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(false, call("isPlaying", null));
        assertEquals(20000, call("getCurrentPosition", null));
        call("start", null);
        assertEquals(true, call("isPlaying", null));

        // A disposed view no longer answers its channel.
        engine.disposePlatformView(7);
        // After disposal the call is still answered once, but with no value.
        assertNull(call("isPlaying", null));
    }

    /**
     * A vid set before preparation replaces the one the view was created with: start loads v30, so
     * the duration is 30 000.
     */
    @Test
    public void startBeforeOnPreparedLoadsTheVidLastSet() {
        PolyvVideoView.setDuration("v60", 60000);
        PolyvVideoView.setDuration("v30", 30000);
        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", "v60");
        engine.createPlatformView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, 7, params);
        call("setVid", "v30");
        call("start", null);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, call("getDuration", null));
    }

    /**
     * Reattaching the engine to a new activity simulates a rotation; a view created afterwards
     * must set FLAG_SECURE on the new activity's window.
     */
    @Test
    public void aViewMadeAfterARotationKeepsTheNewActivityOutOfScreenshots() {
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        engine.reattachToActivity(rotated);
        HashMap<String, Object> params = new HashMap<>();
        engine.createPlatformView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, 7, params);
        int flags = rotated.getWindow().getAttributes().flags;
        assertFalse((flags & WindowManager.LayoutParams.FLAG_SECURE) == 0);
    }
}
