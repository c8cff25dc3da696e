/*
 * Adapts the login SDK's error-handler interface to a two-argument Kotlin callback. It reports the
 * error type it was built with and forwards each error as a code and a message.
 */
package app.login.bridge;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class RuntimeErrorHandler implements URSErrorHandler {
    public final int errorType;
    public final kotlin.jvm.functions.Function2<String, String, Unit> onError;

    @Override
    public int getErrorType() {
        return this.errorType;
    }

    @Override
    public boolean handle(Context context, URSAPI ursapi, int type, int code, Object error) {
        // For type 2 and code 404, the callback gets "404" and "<api> Runtime Error: 2, <error>",
        // built from the string forms of the api and error objects, with null becoming "null".
        this.onError.invoke(String.valueOf(code), ursapi + " Runtime Error: " + type + ", " + error);
        return true;
    }

    public RuntimeErrorHandler(int errorType, kotlin.jvm.functions.Function2<? super String, ? super String, Unit> onError) {
        Intrinsics.checkNotNullParameter(onError, "onError");
        this.errorType = errorType;
        this.onError = (kotlin.jvm.functions.Function2<String, String, Unit>) onError;
    }
}
