/*
 * Shares links, photos and videos through the Facebook share dialog and reports the result to a
 * ShareCallback. configure must run first: it initializes the SDK and creates the CallbackManager
 * that share registers each new dialog with. The host activity must pass its onActivityResult to
 * this class, which hands it to the CallbackManager so the registered FacebookCallback fires. The
 * callback field is overwritten on every share and read when a result arrives, so results go to
 * whichever callback was passed last.
 */
package app.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import com.melrafen.sns.share.ShareHandler;
import com.melrafen.sns.share.SnsConfig;
import com.melrafen.sns.share.util.LogUtils;
import com.melrafen.sns.share.util.PackageUtils;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.content.ShareMediaContent;

import java.io.File;

public class FacebookShare extends ShareHandler {
    public Context context;
    public ShareDialog shareDialog;
    public SnsConfig.FacebookConfig config;
    public CallbackManager callbackManager;
    public ShareCallback callback;
    @Override
    public boolean isAvailable() {
        // Availability means only that the Facebook app package is installed; it uses the context
        // stored by configure.
        return PackageUtils.isInstalled(context, "com.facebook.katana");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the dialog's result never reaches the registered
        // FacebookCallback, so no ShareCallback method is called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void configure(Context context, SnsConfig.PlatformConfig config) {
        this.context = context;
        this.config = (SnsConfig.FacebookConfig) config;
        // Initializes the SDK before any dialog is built; the CallbackManager created next is kept
        // for the handler's lifetime and shared by every dialog.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void share(Activity activity, ShareMedia shareMedia, final ShareCallback callback) {
        this.callback = callback;
        ShareMediaContent shareMediaContent = (ShareMediaContent) shareMedia;
        String shareType = shareMediaContent.getShareType();
            // A new dialog is built on each call, bound to the given activity, and registered with
            // the shared CallbackManager.
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                /**
                 * 分享成功
                 */
                @Override
                public void onSuccess(Sharer.Result result) {
                    // 成功回调
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onSuccess(config.getPlatform());
                }

                /**
                 * 分享取消
                 */
                @Override
                public void onCancel() {
                    // 取消回调
                    Log.e("onCancel", "onCancel");
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onCancel(config.getPlatform());
                }

                /**
                 * 分享失败
                 */
                @Override
                public void onError(FacebookException error) {
                    // 错误回调
                    String errorMsg="errmsg="+error.getMessage();
                    // The error text is logged and passed on with an "errmsg=" prefix, so a
                    // message "timeout" arrives as "errmsg=timeout".
                    LogUtils.logError(errorMsg);
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onFailure(config.getPlatform(),errorMsg);
                }
            });
        // shareType selects the content; when canShow rejects the content class, the method
        // returns without calling any callback.
        switch (shareType) {
            case "3": //分享网页
                if (!ShareDialog.canShow(ShareLinkContent.class))
                    return;
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                linkBuilder.setContentUrl(Uri.parse(shareMediaContent.getTargetUrl()));
                shareDialog.show(linkBuilder.build(), ShareDialog.Mode.AUTOMATIC);
                break;
            // The audio and text types build nothing and call no callback.
            case "5": // 分享音频
                break;
            case "1": //分享文本
                break;
            case "2": //分享图片
                if (!ShareDialog.canShow(SharePhotoContent.class))
                    return;
                // Photo shares need the in-memory bitmap; imagePath and imageUrl are not read
                // here.
                Bitmap image = shareMediaContent.getImage();
                if (image==null)
                {
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onFailure(config.getPlatform(),"image is null");
                    return;
                }
            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                photoBuilder.setBitmap(image);
            SharePhoto photo = photoBuilder.build();
            SharePhotoContent.Builder photoContentBuilder = new SharePhotoContent.Builder();
                photoContentBuilder.addPhoto(photo);
            SharePhotoContent content = photoContentBuilder.build();
                shareDialog.show( content, ShareDialog.Mode.AUTOMATIC);
                break;
            case "6":// 分享视频
                if (!ShareDialog.canShow(ShareLinkContent.class))
                    return;
            // Video shares read only videoPath, turned into a file Uri that points to the local
            // video.
            Uri uri = Uri.fromFile(new File(shareMediaContent.getVideoPath()));
            ShareVideo.Builder videoBuilder = new ShareVideo.Builder();
                videoBuilder.setLocalUrl(uri);
            ShareVideo video = videoBuilder.build();
            ShareVideoContent.Builder videoContentBuilder = new ShareVideoContent.Builder();
                videoContentBuilder.setVideo(video);
            ShareVideoContent videoContent = videoContentBuilder.build();
            shareDialog.show( videoContent);
                break;
            // Any other type, including the empty default, reports failure at once without showing
            // a dialog.
            default:
                if (FacebookShare.this.callback!=null)
                    FacebookShare.this.callback.onFailure(config.getPlatform(),"FaceBook is not support this shareMedia");
                break;
        }
    }

}
