// Stand-in for io.flutter.embedding.engine.dart.DartExecutor of the Flutter embedding (the host), as a
// BinaryMessenger: in-process, a message sent on a channel goes straight to the handler set on it, in the
// same thread, and its reply straight back. A channel without handler replies null, as the engine does.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = r -> {
            if (callback != null) callback.reply(received(r));
        };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) reply.reply(null);
        else handler.onMessage(received(message), reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** A sender leaves its bytes between zero and the position; a receiver reads them from zero. */
    private static ByteBuffer received(ByteBuffer sent) {
        // duplicate shares the sender's bytes, whereas Flutter hands the receiver a separate
        // buffer.
        return sent == null ? null : sent.duplicate().flip();
    }
}
