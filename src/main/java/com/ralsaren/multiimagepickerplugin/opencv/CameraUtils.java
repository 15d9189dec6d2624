/*
 * Keeps one static Camera for the capture screen: openCamera opens it once and then returns the
 * same object, and releaseCamera detaches the preview callback, stops, releases and clears it so
 * the next openCamera opens anew.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.hardware.Camera;

/**
 * 持有当前打开的相机，拍照页各处通过 getCamera() 取用。
 */
public class CameraUtils {
    private static Camera camera;

    /**
     * 打开后置摄像头；已打开时直接返回。
     */
    public static Camera openCamera() {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    public static Camera getCamera() {
        return camera;
    }

    /**
     * 停止预览并释放相机。
     */
    public static void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
