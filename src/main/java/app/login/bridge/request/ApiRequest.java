/*
 * Base for the SDK-backed requests. It holds the arguments, the caller's reply and a finish
 * action, and it builds the SDK login API lazily with itself registered as the SDK callback. start
 * runs the subclass's execute and turns any thrown exception into onFailure. Subclasses answer SDK
 * results by building a result and calling complete, which replies and then swaps in no-op
 * handlers.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class ApiRequest<Args, Result> implements URSAPICallback, Request {
    public final Args arguments;
    /**
     * Built on the first getLoginApi call, so a request that fails validation in execute never
     * creates the SDK client.
     */
    public final kotlin.Lazy loginApiDelegate;
    public kotlin.jvm.functions.Function0<kotlin.Unit> onFinished;
    public ErrorMaps.Callback<Result> reply;

    @Override
    public abstract void onFailure(String code, String msg);

    public final Args getArguments() {
        return this.arguments;
    }

    public final INELoginAPI getLoginApi() {
        return (INELoginAPI) this.loginApiDelegate.getValue();
    }

    @Override
    public void start() {
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
            // The code is empty and the message is prefixed. An exception with message "x" becomes
            // ("", "error : x").
            onFailure("", "error : " + e.getMessage());
        }
    }

    public abstract void execute();

    public void complete(Result result) {
        this.reply.success(result);
        this.onFinished.invoke();
        // Deliver only once: later results go to no-op handlers.
        this.onFinished = NoOpFinishedAction.INSTANCE;
        this.reply = NoOpObjectReply.INSTANCE;
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object error, Object tag) {
        String code = String.valueOf(errorCode);
        // A null error object gives an empty message, which keeps onFailure's message non-null.
        // Code 7 with a null error becomes ("7", "").
        String message = error != null ? error.toString() : null;
        if (message == null) {
            message = "";
        }
        onFailure(code, message);
    }

    public ApiRequest(Args args, ErrorMaps.Callback<Result> callback, kotlin.jvm.functions.Function0<kotlin.Unit> onFinished) {
        Intrinsics.checkNotNullParameter(callback, "reply");
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
        this.arguments = args;
        this.reply = callback;
        this.onFinished = onFinished;
        final class LoginApiFactory extends Lambda<INELoginAPI> implements kotlin.jvm.functions.Function0<INELoginAPI> {
            public LoginApiFactory() {
                super(0);
            }

            @Override
            public final INELoginAPI invoke() {
                return URSdk.customize(ApiRequest.this).build();
            }
        }
        this.loginApiDelegate = kotlin.LazyKt.lazy(new LoginApiFactory());
    }
}
