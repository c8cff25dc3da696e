// Stand-in for the URS login SDK's request callback: one answer per request.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI ursapi, Object result, Object tag);

    void onError(URSAPI ursapi, int errorType, int errorCode, Object error, Object tag);
}
