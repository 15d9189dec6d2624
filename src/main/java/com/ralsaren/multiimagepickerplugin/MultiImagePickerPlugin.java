/*
 * Bridges the Flutter method channel "multi_image_picker_plugin" to an ImagePickerDelegate.
 * registerWith builds the delegate from the registrar's activity, subscribes it to activity
 * results and permission results, and installs the plugin as the channel handler. onMethodCall
 * then hands "picker" and "pickerPaper" calls to the delegate, passing along the Result so the
 * delegate can reply later.
 */
package com.ralsaren.multiimagepickerplugin;

import androidx.annotation.VisibleForTesting;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * The constructor is package-visible and annotated for testing, so a test can inject its own
 * delegate instead of one built by registerWith.
 */
public class MultiImagePickerPlugin implements MethodChannel.MethodCallHandler {

    private final PluginRegistry.Registrar registrar;
    private final ImagePickerDelegate delegate;

    @VisibleForTesting
    MultiImagePickerPlugin(PluginRegistry.Registrar registrar, ImagePickerDelegate delegate) {
        this.registrar = registrar;
        this.delegate = delegate;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        ImagePickerDelegate delegate = new ImagePickerDelegate(registrar.activity());
        MultiImagePickerPlugin plugin = new MultiImagePickerPlugin(registrar, delegate);
        // Both listeners must be attached to the delegate, since results of screens and permission
        // prompts it starts come back through these registrar callbacks, not through the channel.
        registrar.addActivityResultListener(delegate);
        registrar.addRequestPermissionsResultListener(delegate);

        final MethodChannel channel = new MethodChannel(registrar.messenger(),
                "multi_image_picker_plugin");

        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("picker")) {
            delegate.chooseImg(call, result);
        } else if (call.method.equals("pickerPaper")) {
            delegate.pickerPaper(call, result);
        } else {
            // Any other method name is answered with notImplemented, so the Dart caller gets a
            // missing-method error instead of a call that never completes.
            result.notImplemented();
        }
    }
}
