/*
 * Checks the active network on every broadcast it receives and shows a short toast when there is
 * no connection or the connection is mobile data; a connected Wi-Fi or other network shows
 * nothing.
 */
package com.ralsaren.videoplugin.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 播放页注册的网络变化广播：断网或切到移动网络时提示
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network is treated the same as one that is not connected.
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "网络已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(context, "当前为移动网络，播放将消耗流量", Toast.LENGTH_SHORT).show();
        }
    }
}
