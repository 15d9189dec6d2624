/*
 * Bridges Flutter method-channel calls to the native player screens and sets up the PolyvSDKClient
 * singleton. The landscape player and the phone player are each launched for one vid under request
 * code 10001, while the list player is started without waiting for a result. The Result of a
 * launch that waits is parked in the static channelResult, so onActivityResult, or a camera denial
 * in onRequestPermissionsResult, can answer it later. The phone launch first passes a camera
 * check, and a grant under request code 23 resumes it using the vid and hasCamera kept in fields.
 */
package com.ralsaren.videoplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.ralsaren.videoplugin.video.PolyvPlayerActivity;
import com.ralsaren.videoplugin.video.PolyvPlayerListActivity;
import com.ralsaren.videoplugin.video.PolyvPlayerPhoneActivity;
import com.ralsaren.videoplugin.video.utils.PermissionUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDelegate implements PluginRegistry.ActivityResultListener,PluginRegistry.RequestPermissionsResultListener {
    private Activity activity;
    private String readToken = "YOUR_READ_TOKEN";
    private String writeToken = "YOUR_WRITE_TOKEN";
    private String userId = "YOUR_POLYV_CONFIG";
    /**
     * Static, so every delegate shares it; each waiting launch overwrites it, so only the most
     * recent pending call gets an answer.
     */
    public static MethodChannel.Result channelResult;
    /**
     * Kept in fields so that a launch resumed after the permission grant uses the values from the
     * last startPhonePage call.
     */
    String vid;
    boolean hasCamera;

    public VideoDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Applies the account config and settings to the PolyvSDKClient singleton, with this activity
     * as context; the plugin answers initClient with null right after this returns.
     */
    public void initClient() {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.setConfig(userId, readToken, writeToken, activity);
        client.initSetting(activity);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK return that carries data answers the stored call with it; any other return,
        // such as a page closed without a result, answers null.
        if (requestCode == 10001) {
            String res = data != null && resultCode == Activity.RESULT_OK ? data.getStringExtra("data") : null;
            try {
                // A failure while answering is only logged, and request 10001 still counts as
                // handled.
                channelResult.success(res);
            } catch (Exception e) {
                Log.w("VideoPlugin", "返回异常 msg:" + e.getLocalizedMessage());
            }
            return true;
        }
        return false;
    }

    public void startPhonePage(MethodCall call, MethodChannel.Result result) {
        vid = call.argument("vid");
        Boolean hasCamera = call.argument("hasCamera");
        // A missing hasCamera argument counts as false.
        this.hasCamera = hasCamera != null && hasCamera;
        if (!TextUtils.isEmpty(vid)) {
            // The result is not answered now; the answer comes when the phone page returns, or as
            // an error if the camera permission is denied.
            channelResult = result;
            startPhoneActivity();
        } else {
            result.error("-1", "vid is null", "vid 参数不能为空");
        }
    }

    private void startPhoneActivity() {
        // If the check fails, nothing starts here; a granted result for request code 23 in
        // onRequestPermissionsResult calls this method again.
        if (!PermissionUtils.checkCamera(activity)) {
            return;
        }
        Intent intent = new Intent(activity, PolyvPlayerPhoneActivity.class);
        intent.putExtra("value", vid);

        intent.putExtra("hasCamera", hasCamera);

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * The list page sends nothing back, so the call is answered as soon as the activity starts; a
     * null or empty list is rejected with an error.
     */
    public void startVideoListPage(MethodCall call, MethodChannel.Result result) {
        ArrayList<String> list = call.argument("list");
        if (list != null && list.size() > 0) {
            Intent intent = new Intent(activity, PolyvPlayerListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", list);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            result.success("start video page success");
        } else {
            result.error("-1", "list is null", "list 参数不能为空");
        }
    }

    public void startVideoPage(MethodCall call, MethodChannel.Result result) {
        String vid = call.argument("vid");
        boolean canDrag = call.argument("canDrag");
        boolean isDaka = call.argument("isDaka");
        boolean autoFinish = call.argument("autoFinish");
        // listDots goes to the player unchanged and is only logged here.
        ArrayList<HashMap> listDots = call.argument("listDots");
        if (listDots != null) {
            Log.i("VideoPlugin", "listDots:" + listDots.toString());
        }
        if (!TextUtils.isEmpty(vid)) {
            channelResult = result;
            // This always uses landscape mode, and the player reports back under the same request
            // code 10001 as the phone page.
            PolyvPlayerActivity.PlayMode playMode = PolyvPlayerActivity.PlayMode.landScape;
            Intent intent = PolyvPlayerActivity.newIntent(activity, playMode, vid, canDrag, isDaka, listDots, autoFinish);
            activity.startActivityForResult(intent, 10001);
        } else {
            result.error("-1", "vid is null", "vid 参数不能为空");
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant retries the phone launch with the stored vid; a denial or an empty result array
        // answers the pending call with an error.
        if (requestCode == 23) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPhoneActivity();
            } else {
                channelResult.error("-1", "camera permission denied", "没有相机权限");
            }
        }
        // Only the camera request's result is reported as handled.
        return requestCode == 23;
    }
}
