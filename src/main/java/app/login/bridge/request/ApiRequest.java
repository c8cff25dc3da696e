package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import f.n.c.g_2;
import f.n.c.h_2;
import f.n.c.j_2;
import f.n.c.l;

/**
 * Base for one login SDK call. start runs execute, and this object is given to the SDK builder as
 * its callback.
 */
public abstract class ApiRequest<Args, Result> implements URSAPICallback, Request {
    public static final f.o.e_2[] $$delegatedProperties;
    public final Args arguments;
    public final f.d_2 loginApiDelegate;
    public f.n.b.a_2<f.l> onFinished;
    public ErrorMaps.Callback<Result> reply;

    static {
        // Property metadata for the lazily built login API.
        f.o.e_2[] properties = new f.o.e_2[1];
        j_2 loginApiProperty = new j_2(l.a(ApiRequest.class), "loginApi", "getLoginApi()Lcom/netease/loginapi/INELoginAPI;");
        l.b(loginApiProperty);
        properties[0] = loginApiProperty;
        $$delegatedProperties = properties;
    }

    @Override
    public abstract void onFailure(String code, String msg);

    public final Args getArguments() {
        return this.arguments;
    }

    public final INELoginAPI getLoginApi() {
        f.d_2 delegate = this.loginApiDelegate;
        f.o.e_2 property = $$delegatedProperties[0];
        return (INELoginAPI) delegate.getValue();
    }

    @Override
    public void start() {
        // Any exception from execute becomes a failure with an empty code, so the caller still
        // gets one reply.
        try {
            execute();
        } catch (Exception e2) {
            e2.printStackTrace();
            onFailure("", "error : " + e2.getMessage());
        }
    }

    public abstract void execute();

    /**
     * If reply.success throws, onFinished does not run and the handlers are not swapped out.
     */
    public void complete(Result result) {
        this.reply.success(result);
        this.onFinished.a();
        // Deliver only once: later results go to no-op handlers.
        this.onFinished = NoOpFinishedAction.INSTANCE;
        this.reply = NoOpObjectReply.INSTANCE;
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object error, Object tag) {
        String code = String.valueOf(errorCode);
        // A null error becomes an empty message, so onFailure always gets a non-null code and
        // message.
        String message = error != null ? error.toString() : null;
        if (message == null) {
            message = "";
        }
        onFailure(code, message);
    }

    public ApiRequest(Args args, ErrorMaps.Callback<Result> callback, f.n.b.a_2<f.l> onFinished) {
        g_2.c(callback, "reply");
        g_2.c(onFinished, "onFinished");
        this.arguments = args;
        this.reply = callback;
        this.onFinished = onFinished;
        final class LoginApiFactory extends h_2 implements f.n.b.a_2<INELoginAPI> {
            public LoginApiFactory() {
                super(0);
            }

            @Override
            public final INELoginAPI a() {
                // Builds the client with this request as its callback.
                return URSdk.customize(ApiRequest.this).build();
            }
        }
        this.loginApiDelegate = f.e_2.a(new LoginApiFactory());
    }
}
