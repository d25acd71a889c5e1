// Stand-in for io.flutter.plugin.common.BasicMessageChannel of the Flutter embedding (the host): a named
// channel whose messages and replies a codec turns into bytes for the messenger.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sets the handler of incoming messages; null clears it. */
    public void setMessageHandler(MessageHandler<T> handler) {
        // A RuntimeException from the handler reaches the sender here, whereas Flutter's channel
        // logs it and replies null.
        messenger.setMessageHandler(name, handler == null ? null : (message, callback) ->
                handler.onMessage(codec.decodeMessage(message), reply -> callback.reply(codec.encodeMessage(reply))));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
