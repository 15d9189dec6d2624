/*
 * A Flutter plugin that exposes the "video_plugin" method channel and forwards its four methods to
 * a VideoDelegate bound to the current activity. Under the embedding API, onAttachedToEngine must
 * run first, because attachToActivity reads the messenger and the platform view registry from
 * pluginBinding. Each activity attach then builds a new channel and delegate and registers the
 * delegate for activity and permission results. The QZViewFactory is registered once per engine,
 * and later attaches only hand it the new activity. registerWith does the same channel wiring for
 * the older registrar API, without the view factory.
 */
package com.ralsaren.videoplugin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ralsaren.videoplugin.video.view.QZViewFactory;
import com.ralsaren.videoplugin.video.view.QZViewPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * VideoPlugin
 */
public class VideoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private VideoDelegate delegate;
    private MethodChannel channel;
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private QZViewFactory viewFactory;

    /**
     * Runs for a first attach and again after a config change; each call replaces the channel and
     * delegate fields with fresh instances.
     */
    private void attachToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "video_plugin");
        VideoDelegate videoDelegate = new VideoDelegate(activity);
        binding.addActivityResultListener(videoDelegate);
        binding.addRequestPermissionsResultListener(videoDelegate);
        delegate = videoDelegate;
        channel.setMethodCallHandler(this);

        // The view factory holds this activity and the engine messenger. The registry keeps the
        // first factory of a type, so a reattach hands the registered one the new activity.
        if (viewFactory != null) {
            viewFactory.setActivity(activity);
            return;
        }
        viewFactory = new QZViewFactory(activity, pluginBinding.getBinaryMessenger());
        pluginBinding.getPlatformViewRegistry()
                .registerViewFactory(
                        QZViewPlugin.NATIVE_VIEW_TYPE_ID,
                        viewFactory
                );
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // With no activity, nothing is registered and the channel gets no handler.
        if (registrar.activity() == null) {
            return;
        }
        MethodChannel channel = new MethodChannel(registrar.messenger(), "video_plugin");
        VideoDelegate videoDelegate = new VideoDelegate(registrar.activity());
        registrar.addActivityResultListener(videoDelegate);
        registrar.addRequestPermissionsResultListener(videoDelegate);
        VideoPlugin videoPlugin = new VideoPlugin();
        videoPlugin.delegate = videoDelegate;
        channel.setMethodCallHandler(videoPlugin);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        attachToActivity(binding);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        attachToActivity(binding);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        pluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = null;
        // Clearing the factory lets the next engine attach register a fresh one with that engine's
        // registry.
        viewFactory = null;
    }

    @Override
    public void onDetachedFromActivity() {
        // Only the method handler is cleared, so calls that arrive afterward have no handler.
        activity = null;
        channel.setMethodCallHandler(null);
    }

    /**
     * Nothing is torn down here; onReattachedToActivityForConfigChanges rebuilds the channel and
     * delegate.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // initClient is answered at once with null. The start methods answer through the delegate,
        // and the player pages answer only when they return.
        if (call.method.equals("initClient")) {
            delegate.initClient();
            result.success(null);
        } else if (call.method.equals("startVideoPage")) {
            delegate.startVideoPage(call, result);
        } else if (call.method.equals("startPhonePage")) {
            delegate.startPhonePage(call, result);
        } else if (call.method.equals("startVideoListPage")) {
            delegate.startVideoListPage(call, result);
        } else {
            result.notImplemented();
        }
    }
}
