/*
 * Asks the login SDK to check the token and turns the answer into a CheckTokenResult. Success is
 * true when the SDK returns an account; otherwise success is false and the result carries the
 * error code and text.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.URSAccount;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class CheckTokenRequest extends ApiRequest<Void, ErrorMaps.CheckTokenResult> {
    public CheckTokenRequest(ErrorMaps.Callback<ErrorMaps.CheckTokenResult> callback, kotlin.jvm.functions.Function0<Unit> onFinished) {
        // Passes null arguments because the check takes no input.
        super(null, callback, onFinished);
        Intrinsics.checkNotNullParameter(callback, "reply");
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
    }

    @Override
    public void onFailure(String code, String msg) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
        ErrorMaps.CheckTokenResult checkTokenResult = new ErrorMaps.CheckTokenResult();
        checkTokenResult.setSuccess(Boolean.FALSE);
        checkTokenResult.setErrorCode(code);
        checkTokenResult.setErrorDesc(msg);
        // complete sends the result and runs the finish action, so the bridge drops this request.
        complete(checkTokenResult);
    }

    @Override
    public void execute() {
        getLoginApi().requestCheckToken();
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // Any success payload other than an account is reported as a failure with an empty code
        // and message.
        if (result instanceof URSAccount) {
            ErrorMaps.CheckTokenResult checkTokenResult = new ErrorMaps.CheckTokenResult();
            checkTokenResult.setSuccess(Boolean.TRUE);
            complete(checkTokenResult);
            return;
        }
        onFailure("", "");
    }
}
