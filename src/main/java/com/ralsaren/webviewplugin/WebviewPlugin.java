/*
 * Exposes a "webview_plugin" method channel that opens WebActivity for a given URL, and a "share"
 * event channel whose sink is stored in a static field. registerWith builds a single plugin
 * instance that serves both channels through the v1 Registrar. webEventSink is public and static,
 * so code outside this class can reach it. It stays null until Dart starts listening.
 */
package com.ralsaren.webviewplugin;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ralsaren.webviewplugin.web.WebActivity;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class WebviewPlugin implements MethodChannel.MethodCallHandler,EventChannel.StreamHandler {
    private PluginRegistry.Registrar registrar;
    /**
     * Stays null until Dart first listens; onCancel only logs, so the field keeps the last sink.
     */
    public static EventChannel.EventSink webEventSink;
    public WebviewPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final WebviewPlugin webviewPlugin = new WebviewPlugin(registrar);
        final MethodChannel methodChannel = new MethodChannel(registrar.messenger(), "webview_plugin");
        methodChannel.setMethodCallHandler(webviewPlugin);

        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "share");
        eventChannel.setStreamHandler(webviewPlugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("startWebView")) {
            String url = call.argument("url");
            String title = call.argument("title");
            // The argument is unboxed to a boolean, so a missing "showShare" throws.
            boolean showShare = call.argument("showShare");
            // 开启新页面
            Intent intent = new Intent(registrar.activeContext(), WebActivity.class);
            // The URL becomes the intent's data URI, and the title and showShare flag travel as
            // extras.
            intent.setData(Uri.parse(url));
            intent.putExtra("title", title);
            intent.putExtra("showShare", showShare);
            registrar.activeContext().startActivity(intent);
            // The transition is set right after startActivity, so it applies to this launch.
            registrar.activity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            result.success(true);
        } else {
            // Any method other than "startWebView" is reported back as not implemented.
            result.notImplemented();
        }
    }

    @Override
    public void onCancel(Object arguments) {
        Log.d("EventChannel_share","onCancel");
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.d("EventChannel_share","onListen");
        // Each new listen replaces the stored sink.
        WebviewPlugin.webEventSink = events;
    }

}
