// Stand-in for the URS login SDK's global error handler: gets the errors of its type before the
// request's callback; true when it handled the error.
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    int getErrorType();

    boolean handle(Context context, URSAPI ursapi, int type, int code, Object error);
}
