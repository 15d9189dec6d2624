// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// Messages pass between the platform side and the Dart side as plain Java values, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to the Dart side's listener of the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform side's handler of the channel's messages from the Dart side. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
