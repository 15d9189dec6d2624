/*
 * Shows the back camera's preview in portrait on this surface, keeping the opened camera in
 * CameraUtils. The owning screen calls onStart and onStop; the preview starts in whichever of
 * onStart and surfaceCreated comes last, both open the camera only when CameraUtils holds none,
 * and onStop releases it.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralsaren.multiimagepickerplugin.utils.ScreenUtils;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览：通过 CameraUtils 打开后置摄像头，竖屏显示预览。
 * 页面 onStart 时打开相机，onStop 时释放；画面就绪（surfaceCreated）后开始预览。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private boolean surfaceReady = false;
    private Camera.PreviewCallback previewCallback;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void onStart() {
        openCamera();
        if (surfaceReady) {
            startPreview();
        }
    }

    public void onStop() {
        CameraUtils.releaseCamera();
    }

    /**
     * 每一帧预览都交给 callback；相机重新打开时也会再设上。
     */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        // The callback is kept so openCamera sets it again on a camera reopened after onStop.
        previewCallback = callback;
        if (CameraUtils.getCamera() != null) {
            CameraUtils.getCamera().setPreviewCallback(callback);
        }
    }

    /**
     * 点击对焦
     */
    public void focus() {
        focus(null);
    }

    public void focus(Camera.AutoFocusCallback callback) {
        // Needs an open camera: getCamera() is null before onStart and after onStop.
        CameraUtils.getCamera().autoFocus(callback);
    }

    private void openCamera() {
        if (CameraUtils.getCamera() != null) {
            return;
        }
        Camera camera = CameraUtils.openCamera();
        Camera.Parameters parameters = camera.getParameters();
        // 预览尺寸取最接近 屏宽 x 屏宽*16/9 的（相机横向，宽高对调），使预览帧与页面坐标一致
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // A 1080 px wide screen asks for 1920x1080, since (int) (1.77777778f * 1080) is 1920.
        Camera.Size size = getBestSize(parameters.getSupportedPreviewSizes(),
                (int) (1.77777778f * screenWidth), screenWidth);
        parameters.setPreviewSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // 后置摄像头横向安装，竖屏显示需转 90°
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
    }

    private Camera.Size getBestSize(List<Camera.Size> sizes, int width, int height) {
        // Picks the size with the smallest sum of width and height differences, keeping the
        // earlier one on a tie because the test is strict; against 1920x1080, 1280x720 scores 1000
        // and 1920x1088 scores 8.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview() {
        Camera camera = CameraUtils.getCamera();
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Lets a later onStart start the preview itself, since surfaceCreated won't come again
        // while the surface lives.
        surfaceReady = true;
        // 权限在 onStart 之后才拿到时，相机在这里打开
        openCamera();
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open until onStop.
        surfaceReady = false;
        if (CameraUtils.getCamera() != null) {
            CameraUtils.getCamera().stopPreview();
        }
    }
}
