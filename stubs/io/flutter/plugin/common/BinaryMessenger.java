// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding (the host): binary
// messages on named channels between the platform side and the Dart side.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Lacks Flutter's reply-less send and task-queue members.
 */
public interface BinaryMessenger {
    /** Sends the bytes between zero and the message's position; the reply comes to callback, if any. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the channel's handler; null clears it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
