package com.plugin.sns.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.content.ShareMediaContent;

import com.melrafen.sns.share.Platform;
import com.melrafen.sns.share.ShareHandler;
import com.melrafen.sns.share.SnsConfig;
import com.melrafen.sns.share.util.ImageUtils;
import com.melrafen.sns.share.util.PackageUtils;

import java.io.File;

/**
 * WeChat share handler through Android's share intents: WEIXIN goes to the chat screen,
 * WEIXIN_CIRCLE to moments. The answer comes back through onActivityResult under REQUEST_CODE.
 */
public class WeixinHandler extends ShareHandler {
    public static final int REQUEST_CODE = 10105;
    public Context context;
    public SnsConfig.WeixinConfig config;
    public ShareCallback callback;

    @Override
    public boolean isAvailable() {
        return PackageUtils.isInstalled(context, "com.tencent.mm");
    }

    /**
     * Both WeChat handlers see this request code, so only the one that started the share (and
     * still holds its callback) reports, once.
     */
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
        this.config = (SnsConfig.WeixinConfig) config;
    }

    @Override
    public void share(Activity activity, ShareMedia shareMedia, ShareCallback callback) {
        if (!(shareMedia instanceof ShareMediaContent)) {
            if (callback != null)
                callback.onFailure(config.getPlatform(), "Weixin is not support this shareMedia");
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
                        new File(activity.getExternalFilesDir(""), "weixin_share_img_tmp.jpg").getPath());
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                break;
            case "3": //分享网页
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareMediaContent.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, (shareMediaContent.getDescription().length() > 0
                        ? shareMediaContent.getDescription() + " " : "") + shareMediaContent.getTargetUrl());
                break;
            default:
                if (callback != null)
                    callback.onFailure(config.getPlatform(), "Weixin is not support this shareMedia");
                return;
        }
        intent.setClassName("com.tencent.mm", config.getPlatform() == Platform.WEIXIN_CIRCLE
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");
        this.callback = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
