/*
 * Connects Flutter method calls to two native flows and answers each call once. One flow picks
 * images through PhotoFolderActivity, and the other takes a question-paper photo through
 * CameraQuestionActivity. chooseImg and pickerPaper first claim the single pending slot through
 * beginRequest, then either start their flow or request READ_EXTERNAL_STORAGE.
 * onRequestPermissionsResult resumes or ends a flow by its request code, and onActivityResult
 * turns what comes back into the reply. Every ending goes through finishPick or clearPending,
 * which frees the slot for the next call.
 */
package com.ralsaren.multiimagepickerplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralsaren.multiimagepickerplugin.opencv.CameraQuestionActivity;
import com.ralsaren.multiimagepickerplugin.opencv.IDCardCamera;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerDelegate implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    /**
     * Request codes. The two permission codes tell onRequestPermissionsResult which flow to
     * resume, and the other two tell onActivityResult which result has arrived.
     */
    public static final int REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION = 2344;
    public static final int REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER = 2345;
    public static final int IMAGE_PICKER_REQUEST = 61110;
    public static final int TYPE_QUESTION_PAGER = 3;

    private Activity activity;

    /**
     * Set in the constructor to check and request permissions through the activity held by this
     * delegate.
     */
    PermissionManager permissionManager;
    /**
     * pendingCall and pendingResult are set together by beginRequest and cleared together by
     * clearPending. A non-null pendingResult means a request is still open.
     */
    MethodCall pendingCall;
    MethodChannel.Result pendingResult;

    interface PermissionManager {
        boolean hasPermission(String permission);
        void requestPermission(String permission, int requestCode);
    }

    public ImagePickerDelegate(Activity activity) {
        this.activity = activity;
        permissionManager = new PermissionManager() {
            @Override
            public boolean hasPermission(String permission) {
                return ContextCompat.checkSelfPermission(ImagePickerDelegate.this.activity, permission) == PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public void requestPermission(String permission, int requestCode) {
                ActivityCompat.requestPermissions(ImagePickerDelegate.this.activity, new String[] {permission}, requestCode);
            }
        };
    }

    private void pickFromPhotoFolder() {
        // maxLength is required. Unboxing a missing argument throws NullPointerException.
        int maxLength = pendingCall.argument("maxLength");
        // Resets the shared selection before the folder screen opens, so picks from an earlier
        // request do not carry over.
        ImagePicker.getInstance().setPickMax(maxLength);
        PhotoFolderActivity.startActivityForResult(activity, IMAGE_PICKER_REQUEST);
    }

    public void chooseImg(MethodCall call, MethodChannel.Result result) {
        if (!beginRequest(call, result)) {
            return;
        }

        // Without permission, the request stays pending until onRequestPermissionsResult ends it
        // or starts the picker.
        if (!permissionManager.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionManager.requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION);
        } else {
            pickFromPhotoFolder();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMAGE_PICKER_REQUEST:
                handlePickerResult(resultCode);
                return true;
            case TYPE_QUESTION_PAGER:
                // Only result code 17 counts as a captured photo. IDCardCamera reads the image
                // path from data, and that path is returned as a string.
                if(resultCode == 17) {
                    String imagePath = IDCardCamera.getImagePath(data);
                    pendingResult.success(imagePath);
                    clearPending();
                } else {
                    // 取消拍照时也要结束本次请求
                    finishPick(null);
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array counts as denied.
        boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION:
                if (permissionGranted) {
                    pickFromPhotoFolder();
                }
                break;
            case REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER:
                if(permissionGranted) {
                    CameraQuestionActivity.startActivityForResult(activity, TYPE_QUESTION_PAGER);
                }
                break;
            default:
                // Unknown codes return false so that other listeners can handle them.
                return false;
        }

        // A denial in either flow answers the pending call with null and frees the slot.
        if (!permissionGranted) {
            finishPick(null);
        }
        return true;
    }

    public void pickerPaper(MethodCall call, MethodChannel.Result result) {
        if (!beginRequest(call, result)) {
            return;
        }

        if (!permissionManager.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionManager.requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER);
        } else {
            CameraQuestionActivity.startActivityForResult(activity, TYPE_QUESTION_PAGER);
        }
    }

    private void handlePickerResult(int resultCode) {
        // Pressing complete with nothing picked still replies null, the same as a cancel.
        if(resultCode == Activity.RESULT_OK && ImagePicker.getInstance().list.size() > 0) {
            finishPick(ImagePicker.getInstance().list);
        }else {
            finishPick(null);
        }
    }

    /**
     * Only one request can be pending at a time. While one is open, a new call is refused with an
     * "already_active" error.
     */
    private boolean beginRequest(MethodCall call, MethodChannel.Result result) {
        if (pendingResult != null) {
            result.error("already_active", "Image picker is already active", null);
            return false;
        }

        pendingCall = call;
        pendingResult = result;

        return true;
    }

    private void finishPick(List<ImageItem> results) {
        if(results == null) {
            if (pendingResult != null) {
                pendingResult.success(null);
            }
            clearPending();
        }else {
            // Each item becomes {"path": item.path}. Two picks give [{"path": "/a.jpg"}, {"path":
            // "/b.jpg"}], in pick order.
            List<Map<String, Object>> uris = new ArrayList<>();

            for (ImageItem item : results) {
                Map<String, Object> path = new HashMap<>();
                path.put("path", item.path);
                uris.add(path);
            }

            if (pendingResult != null) {
                pendingResult.success(uris);
            }
            clearPending();
        }

    }

    private void sendError(String errorCode, String errorMessage) {
        pendingResult.error(errorCode, errorMessage, null);
    }

    /**
     * Clearing both fields lets beginRequest accept the next call.
     */
    private void clearPending() {
        pendingCall = null;
        pendingResult = null;
    }

}
