// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// Replies travel as the standard method codec's envelopes in plain values: [result] for success,
// [code, message, details] for an error, null for notImplemented.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
                // An exception thrown by handler reaches the sender here, while Flutter's channel
                // catches it and replies with an error envelope coded "error".
                handler.onMethodCall((MethodCall) message, new Result() {
                    private boolean submitted;

                    private void submit(Object envelope) {
                        if (submitted) {
                            throw new IllegalStateException("Reply already submitted");
                        }
                        submitted = true;
                        reply.reply(envelope);
                    }

                    @Override
                    public void success(Object result) {
                        submit(Collections.singletonList(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        submit(Arrays.asList(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        submit(null);
                    }
                });
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object reply) {
                deliver(reply, callback);
            }
        });
    }

    /** Hands a reply envelope to a Result. */
    public static void deliver(Object envelope, Result result) {
        // Flutter's MethodChannel has no such public helper; the stub exposes it so that
        // DartExecutor decodes replies the same way.
        if (envelope == null) {
            result.notImplemented();
            return;
        }
        List<?> list = (List<?>) envelope;
        if (list.size() == 1) {
            result.success(list.get(0));
        } else {
            result.error((String) list.get(0), (String) list.get(1), list.get(2));
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
