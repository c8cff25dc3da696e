/*
 * Shares text, images, web pages and audio to QQ or QZone through the Tencent SDK, choosing the
 * target from the configured platform. configure creates the Tencent instance, so it must run
 * before isAvailable or share. share writes any image it needs to a fixed temp file and fills a
 * Bundle of SDK parameters. Results come back through the shared uiListener, which reports to the
 * last callback passed to share and then deletes the temp file. onActivityResult routes the QQ and
 * QZone request codes back into the SDK.
 */
package app.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.melrafen.sns.share.Platform;
import com.melrafen.sns.share.ShareHandler;
import com.melrafen.sns.share.SnsConfig;
import com.melrafen.sns.share.util.ImageUtils;
import com.melrafen.sns.share.util.LogUtils;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.content.ShareMediaContent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class QqShare extends ShareHandler {
    public Context context;
    public SnsConfig.QqConfig config;
    public Tencent tencent;
    public Activity activity;
    public ShareCallback callback;
    /**
     * Path of the temporary PNG; share sets it, and uiListener deletes it when a completion,
     * cancel or error arrives.
     */
    public File tempImageFile=null;
    /**
     * One listener serves every share and reads callback and tempImageFile at result time, so a
     * second share started before the first finishes redirects the first one's result.
     */
    public IUiListener uiListener=new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (QqShare.this.callback != null)
                QqShare.this.callback.onSuccess(config.getPlatform());
            if (QqShare.this.tempImageFile != null && QqShare.this.tempImageFile.exists())
                QqShare.this.tempImageFile.delete();
        }

        @Override
        public void onCancel() {
            if (QqShare.this.callback != null)
                QqShare.this.callback.onCancel(config.getPlatform());
            if (QqShare.this.tempImageFile != null && QqShare.this.tempImageFile.exists())
                QqShare.this.tempImageFile.delete();
        }

        @Override
        public void onError(UiError uiError) {
            // Joins code, message and detail into one string; for example, code 5 with message "x"
            // gives "errcode=5 errmsg=x errdetail=" followed by the detail.
            String errorMsg="errcode=" + uiError.errorCode + " errmsg=" + uiError.errorMessage + " errdetail=" + uiError.errorDetail;
            LogUtils.logError(errorMsg);
            if (QqShare.this.callback != null)
                QqShare.this.callback.onFailure(config.getPlatform(),errorMsg);
            if (QqShare.this.tempImageFile != null && QqShare.this.tempImageFile.exists())
                QqShare.this.tempImageFile.delete();
        }

        @Override
        public void onWarning(int i) {
        }
    };

    @Override
    public boolean isAvailable() {
        // Asks the SDK whether QQ is installed; tencent stays null until configure has succeeded.
        return tencent.isQQInstalled(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of a QQ share
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        // request code of a QZone share
        } else if (requestCode == 10104) {
            // QZone results reach uiListener only when the platform is QZONE and the activity
            // returned RESULT_OK; any other result code calls no callback.
            if (config.getPlatform() == Platform.QZONE && resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, uiListener);
            }
        }
    }

    @Override
    public void configure(Context context, SnsConfig.PlatformConfig config) {
        this.context = context;
        this.config = (SnsConfig.QqConfig) config;
        PackageManager packageManager = this.context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // Reads manifest meta-data. The authority passed to the SDK joins APP_PKGNAME,
            // qq_app_id and ".snsfileprovider" with no separator, so "com.x" and "123" give
            // "com.x123.snsfileprovider".
            applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            tencent = Tencent.createInstance(this.config.appId,
                    this.context,  applicationInfo.metaData.get("APP_PKGNAME").toString()+applicationInfo.metaData.get("qq_app_id").toString()+".snsfileprovider");
            LogUtils.logError(applicationInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only prints the stack trace, which leaves tencent null.
            e.printStackTrace();
        }
    }

    @Override
    public void share(final Activity activity, ShareMedia shareMedia, ShareCallback callback) {
        this.activity = activity;
        this.callback =callback;
        // Creating the app's external files directory also creates the package folder that
        // imagePath below points into.
        activity.getExternalFilesDir("");
        // The temp image has a fixed name in the app's folder under external storage, so each
        // share replaces the previous file.
        String uploadDirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/";
        String imagePath = uploadDirPath + "socail_share_img_tmp.png";
        tempImageFile=new File(imagePath);
        if (this.tempImageFile.exists()) {
            this.tempImageFile.delete();
        }
        Bundle params = new Bundle();
        // QZone and QQ take different parameter sets; both branches reject content that is not
        // ShareMediaContent with a failure callback.
        if (config.getPlatform() == Platform.QZONE) {
            if (!(shareMedia instanceof ShareMediaContent)) {
                if (QqShare.this.callback!=null)
                    QqShare.this.callback.onFailure(config.getPlatform(),"QZone is not support this shareMedia");
                return;
            }
            ShareMediaContent shareMediaContent = (ShareMediaContent) shareMedia;
            String shareType = shareMediaContent.getShareType();
            switch (shareType) {
                case "1": //分享文本
                case "2": //分享图片
                    // Text and image both go to publishToQzone with req_type 3; text sends
                    // description as the summary, and image sends the saved file path in a
                    // one-element list.
                    params.putInt("req_type", 3);
                    if (shareType.equals("1")) {
                        params.putString("summary", shareMediaContent.getDescription());
                    } else {
                        if (shareMediaContent.getImage() == null) {
                            if (QqShare.this.callback!=null)
                                QqShare.this.callback.onFailure(config.getPlatform(),"image is null");
                            return;
                        }
                        ImageUtils.saveBitmap(shareMediaContent.getImage(), imagePath);
                        ArrayList<String> localImage = new ArrayList<>();
                        localImage.add(imagePath);
                        params.putStringArrayList("imageUrl", localImage);
                    }
                    this.tencent.publishToQzone(activity, params, uiListener);
                    break;
                case "3": //分享网页
                    params.putInt("req_type", 1);
                    params.putString("title", shareMediaContent.getTitle());
                    params.putString("summary", shareMediaContent.getSummary());
                    params.putString("targetUrl", shareMediaContent.getTargetUrl());
                    // The image is optional for a web share; without a bitmap, no imageUrl key is
                    // added.
                    if (shareMediaContent.getImage() != null) {
                        ImageUtils.saveBitmap(shareMediaContent.getImage(), imagePath);
                        ArrayList<String> localImage = new ArrayList<>();
                        localImage.add(imagePath);
                        params.putStringArrayList("imageUrl", localImage);
                    }
                    this.tencent.shareToQzone(activity, params, null);
                    break;
                // Other types, including the empty default, return with no callback and no SDK
                // call.
                default:
                    break;
            }
        } else {
            if (!(shareMedia instanceof ShareMediaContent)) {
                if (QqShare.this.callback!=null)
                    QqShare.this.callback.onFailure(config.getPlatform(),"QQ is not support this shareMedia");
                return;
            }
            ShareMediaContent shareMediaContent = (ShareMediaContent) shareMedia;
            String shareType = shareMediaContent.getShareType();
            switch (shareType) {
                case "5": //分享音频
                    // A later put of the same key replaces this one, so targetUrl carries the
                    // audio URL rather than getTargetUrl.
                    params.putString("targetUrl", shareMediaContent.getTargetUrl());
                    params.putInt("req_type", 2);
                    params.putString("title", shareMediaContent.getTitle());
                    params.putString("summary",  shareMediaContent.getDescription());
                    params.putString("targetUrl", shareMediaContent.getAudioUrl());
                    params.putString("audio_url", shareMediaContent.getAudioUrl());
                    break;
                case "2": //分享图片
                case "3": //分享网页
                    if (shareType.equals("2")) {
                        if (shareMediaContent.getImage() == null) {
                            if (QqShare.this.callback!=null)
                                QqShare.this.callback.onFailure(config.getPlatform(),"image is null");
                            return;
                        }
                        // Image shares send the saved local file path with req_type 5; web shares
                        // send the remote imageUrl and the link fields with req_type 1.
                        ImageUtils.saveBitmap(shareMediaContent.getImage(), imagePath);
                        params.putString("imageLocalUrl", imagePath);
                        params.putInt("req_type", 5);
                    } else {
                        params.putString("imageUrl", shareMediaContent.getImageUrl());
                        params.putInt("req_type", 1);
                        params.putString("title", shareMediaContent.getTitle());
                        params.putString("summary",  shareMediaContent.getSummary());
                        params.putString("targetUrl", shareMediaContent.getTargetUrl());
                    }
                    break;
                default:
                    // Unsupported types, text included, fail and return before shareToQQ, so only
                    // audio, image and web shares reach it.
                    if (QqShare.this.callback!=null)
                        QqShare.this.callback.onFailure(config.getPlatform(),"QQ is not support this shareMedia");
                    return;
            }
            this.tencent.shareToQQ(activity, params, uiListener);
        }
    }
}
