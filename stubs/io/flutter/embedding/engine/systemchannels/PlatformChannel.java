// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// The channel "flutter/platform": the Dart side's clipboard calls reach the handler held in a.
package io.flutter.embedding.engine.systemchannels;

import java.util.HashMap;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PlatformChannel {
    /** The handler, under the name that it has in the app's shrunk build. */
    private PlatformMessageHandler a;

    public PlatformChannel(DartExecutor dartExecutor) {
        new MethodChannel(dartExecutor, "flutter/platform").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (a == null) {
                    result.notImplemented();
                } else if ("Clipboard.getData".equals(call.method)) {
                    CharSequence text = a.getClipboardData();
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("text", text == null ? null : text.toString());
                    result.success(text == null ? null : data);
                } else if ("Clipboard.setData".equals(call.method)) {
                    a.setClipboardData((String) call.argument("text"));
                    result.success(null);
                } else {
                    result.notImplemented();
                }
            }
        });
    }

    public void setPlatformMessageHandler(PlatformMessageHandler platformMessageHandler) {
        a = platformMessageHandler;
    }

    public interface PlatformMessageHandler {
        CharSequence getClipboardData();

        void setClipboardData(String text);
    }
}
