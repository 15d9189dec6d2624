/*
 * Robolectric tests for "startPhonePage", which opens the portrait player page. The page opens
 * only once the camera permission is held, either granted already or granted through request code
 * 23; a denial answers the error "-1". Going back answers the played and total seconds as JSON.
 * With hasCamera, the page also shows the front camera's preview in a window until it stops.
 */
package com.ralsaren.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.testing.Reply;
import com.ralsaren.videoplugin.video.PolyvPlayerPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class PhonePageTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private FlutterActivity host;
    private ShadowApplication app;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.getFlutterEngine().addPlugin(new VideoPlugin());
        // The application shadow sets the permission state before each call.
        app = shadowOf(RuntimeEnvironment.getApplication());
        PolyvVideoView.setDuration("v60", 60000);
    }

    private Reply startPhonePage(String vid, boolean hasCamera) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("vid", vid);
        args.put("hasCamera", hasCamera);
        Reply reply = new Reply();
        host.getFlutterEngine().getDartExecutor().invokeMethod("video_plugin", "startPhonePage", args, reply);
        return reply;
    }

    /** The next page started, past the permission request's own activity. */
    private Intent nextPage() {
        Intent intent;
        // Skips the intents that have no component, such as the permission request's own activity;
        // null means nothing further was started.
        do {
            intent = shadowOf(host).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * Camera permission is already held, so the page opens at once and no request is made.
     */
    @Test
    public void withCameraHeldThePortraitPageOpensAndBackAnswersThePlayedSeconds() {
        app.grantPermissions(CAMERA);
        Reply reply = startPhonePage("v60", false);
        Intent intent = nextPage();
        assertEquals(PolyvPlayerPhoneActivity.class.getName(), intent.getComponent().getClassName());
        PolyvPlayerPhoneActivity page = Robolectric.buildActivity(PolyvPlayerPhoneActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // Without hasCamera the content holds the player alone.
        assertEquals(1, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());

        // 5.5 s of play reports playTime 5, so seconds are whole; totalTime 60 comes from the 60
        // 000 ms duration.
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        page.onBackPressed();
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("{\"playTime\":5,\"totalTime\":60}", reply.value);

        // An empty vid is refused at once with "-1", and no page opens.
        assertEquals("-1", startPhonePage("", false).errorCode);
    }

    /**
     * hasCamera with the permission denied asks for CAMERA with code 23 and leaves the call
     * pending until the answer arrives.
     */
    @Test
    public void withoutCameraADenialAnswersTheErrorAndOpensNothing() {
        app.denyPermissions(CAMERA);
        Reply reply = startPhonePage("v60", true);
        assertNull(nextPage());
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(23, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(0, reply.count);

        host.onRequestPermissionsResult(23, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextPage());
        assertEquals("-1", reply.errorCode);
        // Another plug-in's request is left to that plug-in.
        assertFalse(host.getFlutterEngine().onRequestPermissionsResult(99, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /**
     * A grant for code 23 opens the page with the vid and hasCamera as extras; the call stays
     * unanswered until that page returns.
     */
    @Test
    public void withoutCameraThePageOpensOnTheGrant() {
        app.denyPermissions(CAMERA);
        Reply reply = startPhonePage("v60", true);
        assertNull(nextPage());
        app.grantPermissions(CAMERA);
        host.onRequestPermissionsResult(23, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = nextPage();
        assertEquals(PolyvPlayerPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v60", intent.getStringExtra("value"));
        assertTrue(intent.getBooleanExtra("hasCamera", false));
        assertEquals(0, reply.count);
    }

    /**
     * With cameras 0 (back) and 1 (front, orientation 270), the page opens camera 1 and previews
     * it in a SurfaceView placed after the player.
     */
    @Test
    public void hasCameraShowsTheFrontCameraInAWindowUntilThePageStops() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        app.grantPermissions(CAMERA);
        startPhonePage("v60", true);
        ActivityController<PolyvPlayerPhoneActivity> controller =
                Robolectric.buildActivity(PolyvPlayerPhoneActivity.class, nextPage()).setup();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        SurfaceView window = (SurfaceView) content.getChildAt(1);
        assertEquals(View.VISIBLE, window.getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(window).getFakeSurfaceHolder();
        // The test calls surfaceCreated on each registered callback itself; that is what starts
        // the preview on this holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // camera is a private field of the page, read by reflection.
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        // A front camera at 270 at natural rotation gives a display orientation of 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // Pausing and then stopping the page must release the camera.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
    }
}
