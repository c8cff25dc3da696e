/*
 * Asks the login SDK to log out and ignores both outcomes, so nothing is sent back and this class
 * never calls complete.
 */
package app.login.bridge.request;

import com.netease.loginapi.expose.URSAPI;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class LogoutRequest extends ApiRequest<Void, Void> {
    public LogoutRequest(kotlin.jvm.functions.Function0<Unit> onFinished) {
        // Uses the shared no-op Void reply because logout has no caller callback.
        super(null, NoOpVoidReply.INSTANCE, onFinished);
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
    }

    @Override
    public void onFailure(String code, String msg) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

    @Override
    public void execute() {
        getLoginApi().requestLogout();
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
    }
}
