// Stand-in for the URS login SDK's entry point and, behind it, the URS sign-in service: clients
// built with customize(callback).build() answer each request on the main thread through that
// callback (none when it was null), from what the service was given (the product and keys of
// createAPI, the accounts the host's part signs up, the SMS codes it sent). Errors of a type that a
// global error handler is registered for go to that handler instead of the callback.
package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class URSdk {
    /** Error types: a service's refusal, and a runtime error (the type of one global handler). */
    public static final int ERROR_SERVICE = 2, ERROR_RUNTIME = 536870912;
    /** Error codes. */
    public static final int NOT_SET_UP = 100, NO_LOGIN = 401, WRONG_SMS_CODE = 413, SMS_LOCKED = 414,
            NO_SUCH_ACCOUNT = 420, WRONG_PASSWORD = 460;

    /** The service's sign-ups, mail account to password; the host's part fills it. */
    public static final Map<String, String> accounts = new HashMap<>();
    /** The SMS code last sent, as the user reads it from the message. */
    public static String lastSmsCode;
    /** Where a locked number sends its unlock code. */
    public static String unlockNumber = "10690000";

    static Context context;
    static String product, pubKey, priKey;
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, Integer> wrongCodes = new HashMap<>();
    static URSAccount login;
    static final List<URSErrorHandler> errorHandlers = new CopyOnWriteArrayList<>();
    static final SecureRandom random = new SecureRandom();

    public static Builder customize(URSAPICallback callback) {
        return new Builder(callback);
    }

    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        errorHandlers.add(handler);
    }

    public static void removeGlobalErrorHandler(URSErrorHandler handler) {
        errorHandlers.remove(handler);
    }

    public static final class Builder {
        private final URSAPICallback callback;

        Builder(URSAPICallback callback) {
            this.callback = callback;
        }

        public INELoginAPI build() {
            return new Client(callback);
        }
    }

    /** A refusal of the service: error type, code and the error object. */
    static final class Failure extends Exception {
        final int type, code;
        final Object error;

        Failure(int type, int code, Object error) {
            super(String.valueOf(error));
            this.type = type;
            this.code = code;
            this.error = error;
        }
    }

    interface Work {
        Object run() throws Failure;
    }

    static final class Client implements INELoginAPI {
        private final URSAPICallback callback;

        Client(URSAPICallback callback) {
            this.callback = callback;
        }

        /** Runs the work on the main thread once the SDK is set up, and answers its outcome. */
        private void answer(URSAPI api, Work work) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Object result;
                try {
                    if (NEConfig.id == null && api != URSAPI.INIT_MOB_APP) {
                        throw new Failure(ERROR_SERVICE, NOT_SET_UP, "the SDK is not set up");
                    }
                    result = work.run();
                } catch (Failure f) {
                    for (URSErrorHandler handler : errorHandlers) {
                        if (handler.getErrorType() == f.type && handler.handle(context, api, f.type, f.code, f.error)) {
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onError(api, f.type, f.code, f.error, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(api, result, null);
                }
            });
        }

        private static String token() {
            return UUID.randomUUID().toString().replace("-", "");
        }

        @Override
        public void requestInitMobApp() {
            answer(URSAPI.INIT_MOB_APP, () -> {
                if (product == null || pubKey == null || priKey == null) {
                    throw new Failure(ERROR_SERVICE, NOT_SET_UP, "createAPI first");
                }
                NEConfig.id = token();
                NEConfig.key = token();
                return null;
            });
        }

        @Override
        public void requestCheckToken() {
            answer(URSAPI.CHECK_TOKEN, () -> {
                if (login == null) {
                    throw new Failure(ERROR_RUNTIME, NO_LOGIN, "no login held");
                }
                return login;
            });
        }

        @Override
        public void requestLogout() {
            answer(URSAPI.LOGOUT, () -> {
                login = null;
                return null;
            });
        }

        @Override
        public void requestURSLogin(String account, String password, LoginOptions options) {
            answer(URSAPI.URS_LOGIN, () -> {
                String known = accounts.get(account);
                if (known == null) {
                    throw new Failure(ERROR_SERVICE, NO_SUCH_ACCOUNT, "no such account");
                }
                if (!known.equals(password)) {
                    throw new Failure(ERROR_SERVICE, WRONG_PASSWORD, "wrong password");
                }
                URSMailAccount mail = new URSMailAccount(token(), account, account.split("@")[0]);
                login = new URSAccount(account, account, mail.getToken());
                return mail;
            });
        }

        @Override
        public void aquireSmsCode(String mobile) {
            answer(URSAPI.AQUIRE_SMS_CODE, () -> {
                if (wrongCodes.getOrDefault(mobile, 0) >= 3) {
                    throw new Failure(ERROR_SERVICE, SMS_LOCKED,
                            new SmsUnlockCode(unlockNumber, String.format("%06d", random.nextInt(1000000))));
                }
                lastSmsCode = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, lastSmsCode);
                return null;
            });
        }

        @Override
        public void vertifySmsCode(String mobile, String code, LoginOptions options) {
            answer(URSAPI.VERTIFY_SMS_CODE, () -> {
                if (code == null || !code.equals(smsCodes.get(mobile))) {
                    wrongCodes.merge(mobile, 1, Integer::sum);
                    throw new Failure(ERROR_SERVICE, WRONG_SMS_CODE, "wrong SMS code");
                }
                wrongCodes.remove(mobile);
                login = new URSAccount(mobile, mobile + "@sms.example", token());
                return login;
            });
        }
    }
}
