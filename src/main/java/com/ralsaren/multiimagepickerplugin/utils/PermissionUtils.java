/*
 * Checks a set of permissions for an activity and requests only those not yet granted.
 */
package com.ralsaren.multiimagepickerplugin.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 检查权限：全部已授予时返回 true；否则只申请缺少的权限并返回 false，
     * 结果回到 activity 的 onRequestPermissionsResult(requestCode, ...)。
     */
    public static boolean checkPermissionFirst(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // An empty permissions array leaves nothing missing and returns true without asking; a
        // call after a partial grant asks only for what is still missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
