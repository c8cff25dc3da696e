/*
 * Registers the set-up channel. It decodes each message into a ConfigBean, hands it to SnsBaseApi
 * and replies with a result or error map, the same shape the authentication channels use.
 */
package sns.auth.plugin;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;

public final class SnsBaseApiSetup {
    public static void setUp(BinaryMessenger binaryMessenger, final ErrorMaps.SnsBaseApi api) {
        BasicMessageChannel setUpWithConfigBeanChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SnsBaseApi.setUpWithConfigBean", new StandardMessageCodec());
        if (api != null) {
            setUpWithConfigBeanChannel.setMessageHandler((message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                    ErrorMaps.ConfigBean request = ErrorMaps.ConfigBean.fromMap((HashMap) message);
                    // The reply waits for the callback; UrsAuthPlugin invokes it before returning,
                    // so the reply is sent during this call.
                    api.setUpWithConfigBean(request, result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", ErrorMaps.errorToMap(exception));
                    reply.reply(wrapped);
                }
            });
        } else {
            setUpWithConfigBeanChannel.setMessageHandler(null);
        }
    }
}
