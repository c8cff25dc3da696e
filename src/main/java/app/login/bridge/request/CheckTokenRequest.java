package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.URSAccount;

import f.l;
import f.n.c.g_2;

/**
 * Checks the stored token. Success is true only when the SDK returns an account.
 */
public final class CheckTokenRequest extends ApiRequest<Void, ErrorMaps.CheckTokenResult> {
    public CheckTokenRequest(ErrorMaps.Callback<ErrorMaps.CheckTokenResult> callback, f.n.b.a_2<l> onFinished) {
        // There are no arguments, so getArguments returns null here.
        super(null, callback, onFinished);
        g_2.c(callback, "reply");
        g_2.c(onFinished, "onFinished");
    }

    @Override
    public void onFailure(String code, String msg) {
        g_2.c(code, "code");
        g_2.c(msg, "msg");
        ErrorMaps.CheckTokenResult checkTokenResult = new ErrorMaps.CheckTokenResult();
        checkTokenResult.setSuccess(Boolean.FALSE);
        checkTokenResult.setErrorCode(code);
        checkTokenResult.setErrorDesc(msg);
        complete(checkTokenResult);
    }

    @Override
    public void execute() {
        getLoginApi().requestCheckToken();
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // Any other result type counts as a failure with an empty code and message.
        if (result instanceof URSAccount) {
            ErrorMaps.CheckTokenResult checkTokenResult = new ErrorMaps.CheckTokenResult();
            checkTokenResult.setSuccess(Boolean.TRUE);
            complete(checkTokenResult);
            return;
        }
        onFailure("", "");
    }
}
