// Stand-in for the Flutter engine's messenger. It keeps one handler per channel name, hands the
// host's message (a MethodCall, or a map) to it as it is, and the handler's reply back; there is no
// byte encoding.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here whose send calls the Java handler; Flutter's BinaryMessenger is an interface whose
 * send goes to Dart.
 */
public class BinaryMessenger {
    public interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    public interface BinaryReply {
        void reply(Object reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends the host's message to the channel's handler; with none set, the reply is null. */
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.reply(null);
        } else {
            handler.onMessage(message, callback);
        }
    }
}
