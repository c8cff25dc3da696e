// Stand-in for the Weibo SDK's WbShareCallback: how a Weibo share's outcome is reported.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
