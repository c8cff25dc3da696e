/*
 * Binds the five authentication calls to named message channels on the given messenger. Each
 * handler passes the decoded request to the SnsAuthHostApi and replies with a map holding either a
 * result key or an error key. Every channel uses StandardMessageCodec, so messages arrive and
 * leave as maps. Passing a null api clears all five handlers instead.
 */
package sns.auth.plugin;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;

public final class SnsAuthHostApiSetup {
    /**
     * Each channel name must match the one used on the other side of the messenger.
     */
    public static void setUp(BinaryMessenger binaryMessenger, ErrorMaps.SnsAuthHostApi api) {
        BasicMessageChannel acquireSmsCodeChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.acquireSmsCode", new StandardMessageCodec());
        if (api != null) {
            acquireSmsCodeChannel.setMessageHandler((message, reply) -> {
                // A fresh reply map per message; the callback lambda captures it and fills it
                // later.
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                    // The cast and fromMap both run inside the try, so a message that is null or
                    // not a map comes back as an error entry instead of escaping the handler.
                    api.acquireSmsCode(ErrorMaps.AcquireSmsCodeRequest.fromMap((HashMap) message), result -> {
                        // The reply is sent only when the implementation invokes the callback,
                        // which may be after acquireSmsCode has returned.
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    // Reached only when fromMap or acquireSmsCode throws synchronously; an
                    // exception raised later on another thread never reaches this catch.
                    wrapped.put("error", ErrorMaps.errorToMap(exception));
                    reply.reply(wrapped);
                }
            });
        } else {
            // Removes any handler earlier registered under this channel name.
            acquireSmsCodeChannel.setMessageHandler(null);
        }
        BasicMessageChannel verifySmsCodeChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.verifySmsCode", new StandardMessageCodec());
        if (api != null) {
            verifySmsCodeChannel.setMessageHandler((message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                    api.verifySmsCode(ErrorMaps.VerifySmsCodeRequest.fromMap((HashMap) message), result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", ErrorMaps.errorToMap(exception));
                    reply.reply(wrapped);
                }
            });
        } else {
            verifySmsCodeChannel.setMessageHandler(null);
        }
        BasicMessageChannel checkTokenChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.checkToken", new StandardMessageCodec());
        if (api != null) {
            checkTokenChannel.setMessageHandler((message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                    // checkToken takes no request, so the incoming message is not read.
                    api.checkToken(result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", ErrorMaps.errorToMap(exception));
                    reply.reply(wrapped);
                }
            });
        } else {
            checkTokenChannel.setMessageHandler(null);
        }
        BasicMessageChannel mailLoginChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.mailLogin", new StandardMessageCodec());
        if (api != null) {
            mailLoginChannel.setMessageHandler((message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                    api.mailLogin(ErrorMaps.MailLoginRequest.fromMap((HashMap) message), result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", ErrorMaps.errorToMap(exception));
                    reply.reply(wrapped);
                }
            });
        } else {
            mailLoginChannel.setMessageHandler(null);
        }
        BasicMessageChannel logoutChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.logout", new StandardMessageCodec());
        if (api != null) {
            logoutChannel.setMessageHandler((message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                    // logout has no callback, so the reply goes out as soon as it returns, with
                    // result mapped to null on success.
                    api.logout();
                    wrapped.put("result", null);
                } catch (Exception exception) {
                    wrapped.put("error", ErrorMaps.errorToMap(exception));
                }
                // A single reply covers both outcomes, unlike the callback-based channels above.
                reply.reply(wrapped);
            });
        } else {
            logoutChannel.setMessageHandler(null);
        }
    }
}
