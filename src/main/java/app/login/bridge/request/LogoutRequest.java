package app.login.bridge.request;

import com.netease.loginapi.expose.URSAPI;

import f.l;
import f.n.c.g_2;

/**
 * Neither outcome calls complete, so this request stays current until LoginBridge starts another.
 */
public final class LogoutRequest extends ApiRequest<Void, Void> {
    public LogoutRequest(f.n.b.a_2<l> onFinished) {
        super(null, NoOpVoidReply.INSTANCE, onFinished);
        g_2.c(onFinished, "onFinished");
    }

    @Override
    public void onFailure(String code, String msg) {
        g_2.c(code, "code");
        g_2.c(msg, "msg");
    }

    @Override
    public void execute() {
        getLoginApi().requestLogout();
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
    }
}
