// Stand-in for the Tencent QQ SDK's IUiListener: how a QQ or QZone share's outcome is reported.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
