// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// The messenger between the platform side and the Dart side. Its Dart-side members (listen,
// invokeMethod, setDartListener) do what the Dart code of an app would.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final HashMap<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final HashMap<String, BinaryMessageHandler> dartListeners = new HashMap<>();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler listener = dartListeners.get(channel);
        if (listener != null) {
            listener.onMessage(message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart side: receives what the platform side sends on the channel. */
    public void setDartListener(String channel, BinaryMessageHandler listener) {
        dartListeners.put(channel, listener);
    }

    /** Dart side: calls a method of the platform side; a channel with no handler is not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, final MethodChannel.Result result) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMessage(new MethodCall(method, arguments), new BinaryReply() {
            @Override
            public void reply(Object reply) {
                MethodChannel.deliver(reply, result);
            }
        });
    }

    /** Dart side: listens to an event channel, handing each event to events. */
    public void listen(String channel, Object arguments, final EventChannel.EventSink events) {
        // Events come as reply envelopes; the end of the stream as the envelope of notImplemented.
        final MethodChannel.Result toEvents = new MethodChannel.Result() {
            @Override
            public void success(Object event) {
                events.success(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                events.endOfStream();
            }
        };
        setDartListener(channel, new BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, BinaryReply reply) {
                MethodChannel.deliver(message, toEvents);
            }
        });
        invokeMethod(channel, "listen", arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                events.error("notImplemented", "no stream handler on " + channel, null);
            }
        });
    }
}
