// Stand-in for the Weibo SDK's WBAPIFactory: its IWBAPI hands a share to the Weibo app
// (com.sina.weibo) with startActivityForResult, the message's fields as extras, and reads the app's
// answer from the result's extras ("result": ok, cancel or error with "message").
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_SHARE = 10107;

    public static IWBAPI createWBAPI(Activity activity) {
        return new WeiboApi(activity);
    }

    private static class WeiboApi implements IWBAPI {
        private final Activity activity;
        private AuthInfo authInfo;
        /** True from shareMessage until the Weibo app's answer has been read. */
        private boolean sharePending;

        WeiboApi(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        /**
         * clientOnly is ignored here and the Weibo app is always launched, whereas the Weibo SDK
         * can fall back to a web share when it is false.
         */
        @Override
        public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
            intent.putExtra("app_key", authInfo == null ? null : authInfo.getAppKey());
            if (message.textObject != null) {
                intent.putExtra("text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("image", message.imageObject.imageData);
            }
            if (message.mediaObject != null) {
                intent.putExtra("web_title", message.mediaObject.title);
                intent.putExtra("web_description", message.mediaObject.description);
                intent.putExtra("web_url", message.mediaObject.actionUrl);
                intent.putExtra("web_text", message.mediaObject.defaultText);
                intent.putExtra("web_thumb", message.mediaObject.thumbData);
            }
            sharePending = true;
            activity.startActivityForResult(intent, REQUEST_SHARE);
        }

        /** Reads the answer of the share in flight; results with no share in flight are not Weibo's. */
        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (!sharePending) {
                return;
            }
            sharePending = false;
            String result = data == null || !data.hasExtra("result") ? "cancel" : data.getStringExtra("result");
            if ("ok".equals(result)) {
                callback.onComplete();
            } else if ("error".equals(result)) {
                callback.onError(new UiError(data.getIntExtra("code", -1), data.getStringExtra("message")));
            } else {
                callback.onCancel();
            }
        }

        /** This stand-in starts no authorization, so no result belongs to one. */
        @Override
        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        }
    }
}
