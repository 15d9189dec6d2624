/*
 * Camera permission gate: a true result lets the caller use the camera now, while false means a
 * request is pending and the answer arrives later in the activity's permission callback.
 */
package com.ralsaren.videoplugin.video.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionUtils {
    /**
     * 已有相机权限时返回 true；否则以请求码 23 申请相机权限并返回 false
     * （VideoDelegate 在 onRequestPermissionsResult 里认这个请求码）
     */
    public static boolean checkCamera(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 23);
        return false;
    }
}
