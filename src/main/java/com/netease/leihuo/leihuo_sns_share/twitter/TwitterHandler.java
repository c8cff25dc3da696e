/*
 * Shares to one app through the share intent, addressing it by package alone so the system picks
 * that app's matching activity.
 */
package com.netease.leihuo.leihuo_sns_share.twitter;

import android.content.Intent;

import app.share.content.ShareMediaContent;

import com.melrafen.sns.share.IntentShareHandler;

/**
 * Twitter share handler through Android's share intent to the Twitter app.
 */
public class TwitterHandler extends IntentShareHandler {
    /**
     * Passed up as this handler's request code; results carrying any other code are ignored.
     */
    public static final int REQUEST_CODE = 10106;

    public TwitterHandler() {
        super(REQUEST_CODE, "com.twitter.android", "Twitter", "twitter_share_img_tmp.jpg");
    }

    @Override
    protected void address(Intent intent, ShareMediaContent content) {
        // Setting only the package leaves activity choice to the system within that app.
        intent.setPackage(appPackage);
    }
}
