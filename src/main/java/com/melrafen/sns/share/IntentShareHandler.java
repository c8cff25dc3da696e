/*
 * Shares through an intent to one app and reports the outcome later. configure must run first,
 * since isAvailable and every callback read the context and config it stores. share builds an
 * ACTION_SEND intent for the content's type, lets the subclass address it, keeps the callback and
 * starts the intent under the handler's request code. onActivityResult matches that code and hands
 * the result to the kept callback a single time.
 */
package com.melrafen.sns.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.content.ShareMediaContent;

import com.melrafen.sns.share.util.ImageUtils;
import com.melrafen.sns.share.util.PackageUtils;

import java.io.File;

/**
 * Shares through Android's share intent to one platform app. The answer comes back through
 * onActivityResult under the handler's request code.
 */
public abstract class IntentShareHandler extends ShareHandler {
    /**
     * Each subclass passes its own value; onActivityResult drops results under any other code.
     */
    public final int requestCode;
    /**
     * Used both for the installed-app check and, in subclasses, to address the intent.
     */
    public final String appPackage;
    /**
     * Used only in failure messages, for example "<name> is not support this shareMedia".
     */
    public final String name;
    /**
     * File name under the activity's external files folder where an image share is written; the
     * same name is reused on each share.
     */
    public final String imageName;
    public Context context;
    public SnsConfig.PlatformConfig config;
    /**
     * Set only after an intent is sent and cleared when its result arrives, so a non-null value
     * means a share is still waiting.
     */
    public ShareCallback callback;

    protected IntentShareHandler(int requestCode, String appPackage, String name, String imageName) {
        this.requestCode = requestCode;
        this.appPackage = appPackage;
        this.name = name;
        this.imageName = imageName;
    }

    /** Sends the built intent to the platform's app. */
    protected abstract void address(Intent intent, ShareMediaContent content);

    @Override
    public boolean isAvailable() {
        // Needs configure first, since context starts out null.
        return PackageUtils.isInstalled(context, appPackage);
    }

    /**
     * Handlers that share a request code all see it, so only the one that started the share (and
     * still holds its callback) reports, once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        // The callback is taken and cleared before it is called, so a second result under the same
        // code finds null and is ignored.
        ShareCallback shareCallback = callback;
        callback = null;
        // Any code but RESULT_OK, including RESULT_CANCELED, is reported as a cancel; this path
        // never reports a failure.
        if (resultCode == Activity.RESULT_OK) {
            shareCallback.onSuccess(config.getPlatform());
        } else {
            shareCallback.onCancel(config.getPlatform());
        }
    }

    @Override
    public void configure(Context context, SnsConfig.PlatformConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void share(Activity activity, ShareMedia shareMedia, ShareCallback callback) {
        // A null callback is allowed: failures are then dropped without a report.
        if (!(shareMedia instanceof ShareMediaContent)) {
            if (callback != null)
                callback.onFailure(config.getPlatform(), name + " is not support this shareMedia");
            return;
        }
        ShareMediaContent shareMediaContent = (ShareMediaContent) shareMedia;
        Intent intent = new Intent(Intent.ACTION_SEND);
        switch (shareMediaContent.getShareType()) {
            // The share type is a string code: "1" text, "2" image, "3" web page; anything else
            // fails.
            case "1": //分享文本
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareMediaContent.getDescription());
                break;
            case "2": //分享图片
                if (shareMediaContent.getImage() == null) {
                    if (callback != null)
                        callback.onFailure(config.getPlatform(), "image is null");
                    return;
                }
                // The bitmap is written to a file and shared as a file Uri, since the intent
                // carries a reference and not the pixels.
                File imageFile = ImageUtils.saveBitmap(shareMediaContent.getImage(),
                        new File(activity.getExternalFilesDir(""), imageName).getPath());
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                break;
            case "3": //分享网页
                intent.setType("text/plain");
                // An empty description sends the URL alone; description "Hi" with URL "u" gives
                // "Hi u".
                intent.putExtra(Intent.EXTRA_TEXT, (shareMediaContent.getDescription().length() > 0
                        ? shareMediaContent.getDescription() + " " : "") + shareMediaContent.getTargetUrl());
                break;
            default:
                if (callback != null)
                    callback.onFailure(config.getPlatform(), name + " is not support this shareMedia");
                return;
        }
        // The subclass addresses the intent before it is sent; failures before this point return
        // without keeping a callback.
        address(intent, shareMediaContent);
        // Stored just before the start, so only a share that actually sent an intent waits for a
        // result.
        this.callback = callback;
        activity.startActivityForResult(intent, requestCode);
    }
}
