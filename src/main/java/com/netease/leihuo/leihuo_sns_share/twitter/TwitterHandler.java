package com.netease.leihuo.leihuo_sns_share.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.content.ShareMediaContent;

import com.melrafen.sns.share.ShareHandler;
import com.melrafen.sns.share.SnsConfig;
import com.melrafen.sns.share.util.ImageUtils;
import com.melrafen.sns.share.util.PackageUtils;

import java.io.File;

/**
 * Twitter share handler through Android's share intent to the Twitter app. The answer comes back
 * through onActivityResult under REQUEST_CODE.
 */
public class TwitterHandler extends ShareHandler {
    public static final int REQUEST_CODE = 10106;
    public Context context;
    public SnsConfig.TwitterConfig config;
    public ShareCallback callback;

    @Override
    public boolean isAvailable() {
        return PackageUtils.isInstalled(context, "com.twitter.android");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        ShareCallback shareCallback = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK) {
            shareCallback.onSuccess(config.getPlatform());
        } else {
            shareCallback.onStart(config.getPlatform());
        }
    }

    @Override
    public void configure(Context context, SnsConfig.PlatformConfig config) {
        this.context = context;
        this.config = (SnsConfig.TwitterConfig) config;
    }

    @Override
    public void share(Activity activity, ShareMedia shareMedia, ShareCallback callback) {
        if (!(shareMedia instanceof ShareMediaContent)) {
            if (callback != null)
                callback.onFailure(config.getPlatform(), "Twitter is not support this shareMedia");
            return;
        }
        ShareMediaContent shareMediaContent = (ShareMediaContent) shareMedia;
        Intent intent = new Intent(Intent.ACTION_SEND);
        switch (shareMediaContent.getShareType()) {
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
                File imageFile = ImageUtils.saveBitmap(shareMediaContent.getImage(),
                        new File(activity.getExternalFilesDir(""), "twitter_share_img_tmp.jpg").getPath());
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                break;
            case "3": //分享网页
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, (shareMediaContent.getDescription().length() > 0
                        ? shareMediaContent.getDescription() + " " : "") + shareMediaContent.getTargetUrl());
                break;
            default:
                if (callback != null)
                    callback.onFailure(config.getPlatform(), "Twitter is not support this shareMedia");
                return;
        }
        intent.setPackage("com.twitter.android");
        this.callback = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
