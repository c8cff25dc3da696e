// Stand-in for the Facebook SDK's ShareDialog: hands a share to the Facebook app
// (com.facebook.katana) with startActivityForResult, the content's fields as extras, and has the
// registered callback told the app's answer through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public enum Mode {
        /**
         * Only AUTOMATIC here; the Facebook SDK's ShareDialog.Mode also has NATIVE, WEB and FEED.
         */
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** True for the content types this dialog knows, once the SDK is initialised and the Facebook app is installed. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null || !(contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class)) {
            return false;
        }
        // Requires the Facebook app for every content type, unlike the Facebook SDK's dialog,
        // which can show link content through its web fallback without the app.
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        Bundle extras = new Bundle();
        extras.putString("app_id", FacebookSdk.getApplicationId());
        extras.putString("mode", mode.name());
        content.writeTo(extras);
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).putExtras(extras), REQUEST_CODE);
    }
}
