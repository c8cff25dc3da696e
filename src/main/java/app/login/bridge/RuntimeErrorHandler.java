package app.login.bridge;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;

import f.l;
import f.n.c.g_2;

/**
 * Turns SDK runtime errors into a text code and message for onError, and always reports them as
 * handled.
 */
public final class RuntimeErrorHandler implements URSErrorHandler {
    public final int errorType;
    public final f.n.b.b_2<String, String, l> onError;

    @Override
    public int getErrorType() {
        return this.errorType;
    }

    @Override
    public boolean handle(Context context, URSAPI ursapi, int type, int code, Object error) {
        f.n.b.b_2<String, String, l> handler = this.onError;
        String codeText = String.valueOf(code);
        // Example: type 2, code 500 gives code "500" and a message ending "Runtime Error: 2, "
        // plus the error.
        handler.b(codeText, ursapi + " Runtime Error: " + type + ", " + error);
        return true;
    }

    public RuntimeErrorHandler(int errorType, f.n.b.b_2<? super String, ? super String, l> onError) {
        g_2.c(onError, "onError");
        this.errorType = errorType;
        this.onError = (f.n.b.b_2<String, String, l>) onError;
    }
}
