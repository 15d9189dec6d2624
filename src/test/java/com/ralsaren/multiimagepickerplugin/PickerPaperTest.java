/*
 * Robolectric tests of the paper-capture page that the picker plugin's "pickerPaper" call starts.
 * Each test opens the page through the Dart channel and drives it with synthetic NV21 preview
 * frames, focus callbacks and sensor events through shadows. It then checks the page's views, the
 * reply sent back to the host, and the JPEG on disk. ShadowTurnedBitmap keeps pixels through
 * rotation, so the crop's light and dark areas can be tested.
 */
package com.ralsaren.multiimagepickerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.ralsaren.multiimagepickerplugin.opencv.CameraQuestionActivity;
import com.ralsaren.multiimagepickerplugin.opencv.CameraUtils;
import com.ralsaren.testing.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import io.flutter.embedding.android.FlutterActivity;

// 1080x1920 px screen and a 1920x1080 preview, the sizes the page is laid out for
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = PickerPaperTest.ShadowTurnedBitmap.class)
public class PickerPaperTest {
    /**
     * Preview frame size as the camera delivers it, in landscape; the upright picture is H wide
     * and W high.
     */
    private static final int W = 1920, H = 1080;
    private Application app;
    private FlutterActivity host;
    private Reply reply;
    private Intent request;
    private ActivityController<CameraQuestionActivity> controller;
    private CameraQuestionActivity page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).addSupportedPreviewSize(W, H);
        camera.release();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        MultiImagePickerPlugin.registerWith(host.getFlutterEngine().registrarFor("multi_image_picker_plugin"));
    }

    @After
    public void tearDown() {
        // controller always holds the page opened last; the close test destroys its first page
        // itself before opening another.
        controller.pause().stop().destroy();
    }

    /**
     * Starts the page through the plugin's intent, then idles the main looper for one second of
     * clock time so posted startup work runs.
     */
    private void openPage() {
        reply = new Reply();
        host.getFlutterEngine().getDartExecutor().invokeMethod("multi_image_picker_plugin", "pickerPaper", null, reply);
        request = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(CameraQuestionActivity.class, request).setup();
        page = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Passes the page's result code and intent back to the host so the plugin can answer the
     * pending reply; the page must already be finishing.
     */
    private void returnToHost() {
        assertTrue(page.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    /** An NV21 frame, dark, with a light rectangle at [left, right) x [top, bottom) of the upright picture. */
    private static byte[] frame(int left, int top, int right, int bottom) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma, 3110400 bytes in all;
        // filling with 128 leaves the chroma neutral, and the loop below writes only the luma
        // plane.
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // the picture is the frame turned 90° clockwise: its (H - 1 - y, x) is the frame's (x, y)
                int ux = H - 1 - y;
                // Luma is 230 inside the rectangle and 30 outside; e.g. left 100 and right 700
                // light frame rows 380 to 979, since ux = 1079 - y.
                nv21[y * W + x] = (byte) (ux >= left && ux < right && x >= top && x < bottom ? 230 : 30);
            }
        }
        return nv21;
    }

    private static int luma(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) >> 8 & 0xff;
    }

    /** Robolectric's legacy bitmaps lose their pixels through a matrix (the frame's turn): this keeps them. */
    @Implements(Bitmap.class)
    public static class ShadowTurnedBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
            if (m == null || m.isIdentity()) {
                return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
            }
            RectF r = new RectF(0, 0, w, h);
            m.mapRect(r);
            Matrix back = new Matrix();
            m.invert(back);
            float[] p = {r.left + .5f, r.top + .5f, r.left + 1.5f, r.top + .5f, r.left + .5f, r.top + 1.5f};
            back.mapPoints(p);
            // A 90° turn swaps the sides, e.g. 1920x1080 in gives 1080x1920 out.
            int ow = Math.round(r.width()), oh = Math.round(r.height());
            int[] in = new int[w * h], out = new int[ow * oh];
            src.getPixels(in, 0, w, x, y, w, h);
            for (int oy = 0; oy < oh; oy++) {
                for (int ox = 0; ox < ow; ox++) {
                    int sx = (int) (p[0] + ox * (p[2] - p[0]) + oy * (p[4] - p[0]));
                    int sy = (int) (p[1] + ox * (p[3] - p[1]) + oy * (p[5] - p[1]));
                    out[oy * ow + ox] = in[Math.min(h - 1, Math.max(0, sy)) * w + Math.min(w - 1, Math.max(0, sx))];
                }
            }
            return Bitmap.createBitmap(out, ow, oh, src.getConfig());
        }
    }

    @Test
    public void takeThenOkAnswersThePathOfTheCroppedJpeg() throws Exception {
        openPage();
        View guide = view(R.id.iv_tip_rectangle);
        // The guide's measured 858x1194 size is the crop size asserted later; its offset gx, gy
        // places the frame's light area relative to it.
        int gx = (int) guide.getX(), gy = (int) guide.getY();
        assertEquals(858, guide.getWidth());
        assertEquals(1194, guide.getHeight());

        view(R.id.iv_camera_take).performClick();
        // One frame after the take button: the light area's right edge is at picture x 700 and its
        // bottom 600 px below the guide's top, edges the luma checks find again in the crop.
        shadowOf(CameraUtils.getCamera()).invokePreviewCallback(frame(100, 300, 700, gy + 600));
        // Polls up to 250 rounds of 20 ms, idling the main looper, until the crop view shows.
        for (int i = 0; i < 250 && view(R.id.iv_crop).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, view(R.id.iv_camera_result_ok).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_camera_take).getVisibility());

        view(R.id.iv_camera_result_ok).performClick();
        returnToHost();

        assertEquals(1, reply.count);
        File jpeg = new File((String) reply.value);
        assertTrue(jpeg.getPath().endsWith(".jpg"));
        BufferedImage image = ImageIO.read(jpeg);
        assertEquals(858, image.getWidth());
        assertEquals(1194, image.getHeight());
        // the crop is the guide's area of the upright picture: light above gy + 600, dark below
        assertTrue(luma(image, 400, 500) > 200);
        assertTrue(luma(image, 400, 700) < 60);
        // Columns 30 px either side of 700 - gx, the light area's right edge in crop coordinates,
        // check the vertical cut the way the rows above check the horizontal one.
        assertTrue(luma(image, 700 - gx - 30, 100) > 200);
        assertTrue(luma(image, 700 - gx + 30, 100) < 60);
    }

    @Test
    public void closeAnswersNullAndCameraDenialClosesWithNoPath() {
        openPage();
        view(R.id.iv_camera_close).performClick();
        returnToHost();
        assertEquals(1, reply.count);
        assertNull(reply.value);
        controller.pause().stop().destroy();

        // With camera permission denied, the page requests it with code 18 and has not built the
        // preview view.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        openPage();
        assertEquals(18, shadowOf(page).getLastRequestedPermission().requestCode);
        assertNull(view(R.id.camera_preview));
        // The refusal from the dialog is delivered by hand; the page then finishes and the reply
        // is again null.
        page.onRequestPermissionsResult(18, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        returnToHost();
        assertEquals(1, reply.count);
        assertNull(reply.value);
    }

    @Test
    public void tiltHintShowsPastTenDegreesAndHides() {
        openPage();
        ShadowSensorManager sensors = shadowOf((SensorManager) page.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        Sensor magnetic = sensors.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{0f, 20f, -40f}).build());
        View tip = view(R.id.ll_tip);
        // Each vector has length about 9.81; its angle from the z axis is about 7° in step 1 and
        // atan(2.5 / 9.49) ≈ 15° in steps 2 and 3, so only those two pass ten degrees.
        float[][] gravity = {{0f, 0f, 9.81f}, {0f, 1.2f, 9.74f}, {0f, 2.5f, 9.49f}, {2.5f, 0f, 9.49f}, {0f, 0f, 9.81f}};
        int[] shown = {View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < gravity.length; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity[i]).build());
            assertEquals("step " + i, shown[i], tip.getVisibility());
        }
    }

    @Test
    public void autoCaptureWaitsForALargeEnoughPaperThenCropsIt() {
        openPage();
        Camera camera = CameraUtils.getCamera();
        TextView tip = (TextView) view(R.id.tv_tip);
        // The small light area is 500x700 picture pixels; five such frames only raise the
        // too-small hint and never ask the camera to focus.
        byte[] small = frame(300, 600, 800, 1300);
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(small);
        }
        assertEquals("拍摄区域太小，请移近手机", tip.getText().toString());
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        // 900x1200 is larger than the 858x1194 guide; ten such frames trigger the focus request.
        byte[] paper = frame(100, 300, 1000, 1500);
        for (int i = 0; i < 10; i++) {
            shadowOf(camera).invokePreviewCallback(paper);
        }
        assertEquals("正在截图,请保持姿势不动", tip.getText().toString());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A successful focus result leads to the crop, the OK button and the success text, all
        // checked straight after the callback.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.VISIBLE, view(R.id.iv_crop).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_camera_result_ok).getVisibility());
        assertEquals("截图成功", tip.getText().toString());
    }
}
