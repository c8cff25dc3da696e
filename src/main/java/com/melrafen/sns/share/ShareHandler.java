/*
 * Base type for each platform's share backend: ShareManager calls configure before share or
 * isAvailable and forwards activity results, while the defaults report available and do nothing.
 */
package com.melrafen.sns.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;

public abstract class ShareHandler {


    public boolean isAvailable() {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void configure(Context context, SnsConfig.PlatformConfig config) {
    }

    public void share(Activity activity, ShareMedia shareContent, ShareCallback callback) {
    }

}
