package app.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import c.e.d_2;
import c.e.e_2;
import c.e.g_2;
import c.e.j_2;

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

/**
 * Facebook share handler. configure must run before share or onActivityResult, because both use
 * the callbackManager created there.
 */
public class FacebookShare extends ShareHandler {
    public Context context;
    public c.e.f0.d.a_2 shareDialog;
    public SnsConfig.FacebookConfig listener;
    public d_2 callbackManager;
    public ShareCallback callback;
    @Override
    public boolean isAvailable() {
        return PackageUtils.isInstalled(context, "com.facebook.katana");
    }


    /**
     * Every activity result goes to callbackManager, which passes it on to the dialog callback
     * registered in share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void configure(Context context, SnsConfig.PlatformConfig shareParams) {
        this.context = context;
        this.listener = (SnsConfig.FacebookConfig) shareParams;
        j_2.A(context);
        callbackManager = d_2.a_2.a();
    }

    /**
     * Each call replaces shareDialog and callback, so the dialog callback always reports to the
     * most recently passed callback.
     */
    @Override
    public void share(Activity activity, ShareMedia shareMedia, final ShareCallback callback) {
        this.callback = callback;
        ShareMediaContent shareMediaContent = (ShareMediaContent) shareMedia;
        // shareType must not be null, because a switch on a null String throws
        // NullPointerException. The default "" falls through to the unsupported branch.
        String shareType = shareMediaContent.getShareType();
            shareDialog = new c.e.f0.d.a_2(activity);
            shareDialog.g(callbackManager, new e_2<c.e.f0.a_2>() {
                /**
                 * 分享成功
                 */
                @Override
                public void a(c.e.f0.a_2 result) {
                    // 成功回调
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onSuccess(listener.getPlatform());
                }

                /**
                 * 分享取消
                 */
                @Override
                public void onCancel() {
                    // 取消回调
                    Log.e("onCancel", "onCancel");
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onStart(listener.getPlatform());
                }

                /**
                 * 分享失败
                 */
                @Override
                public void b(g_2 error) {
                    // 错误回调
                    String errorMsg="errmsg="+error.getMessage();
                    LogUtils.logError(errorMsg);
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onFailure(listener.getPlatform(),errorMsg);
                }
            });
        switch (shareType) {
            case "3": //分享网页
                // If the dialog cannot show this content type, the method returns without calling
                // the callback.
                if (!c.e.f0.d.a_2.r(ShareLinkContent.class))
                    return;
                ShareLinkContent.b_2 linkBuilder = new ShareLinkContent.b_2();
                linkBuilder.h(Uri.parse(shareMediaContent.getTargetUrl()));
                shareDialog.y(linkBuilder.r(), c.e.f0.d.a_2.d_2.AUTOMATIC);
                break;
            case "5": // 分享音频
                break;
            case "1": //分享文本
                break;
            case "2": //分享图片
                if (!c.e.f0.d.a_2.r(SharePhotoContent.class))
                    return;
                Bitmap image = shareMediaContent.getImage();
                // A null image is reported as a failure before any dialog content is built.
                if (image==null)
                {
                    if (FacebookShare.this.callback!=null)
                        FacebookShare.this.callback.onFailure(listener.getPlatform(),"image is null");
                    return;
                }
            SharePhoto.b_2 facesBookPhoto = new SharePhoto.b_2();
                facesBookPhoto.o(image);
            SharePhoto photo = facesBookPhoto.i();
            SharePhotoContent.b_2 dialog = new SharePhotoContent.b_2();
                dialog.o(photo);
            SharePhotoContent content = dialog.q();
                shareDialog.y( content, c.e.f0.d.a_2.d_2.AUTOMATIC);
                break;
            case "6":// 分享视频
                if (!c.e.f0.d.a_2.r(ShareLinkContent.class))
                    return;
            Uri uri = Uri.fromFile(new File(shareMediaContent.getVideoPath()));
            ShareVideo.b_2 facesBookVideo = new ShareVideo.b_2();
                facesBookVideo.i(uri);
            ShareVideo video = facesBookVideo.f();
            ShareVideoContent.b_2 videoDialog = new ShareVideoContent.b_2();
                videoDialog.s(video);
            ShareVideoContent videoContent = videoDialog.r();
            shareDialog.i( videoContent);
                break;
            // Unknown types, including an unset shareType, are reported through onFailure.
            default:
                if (FacebookShare.this.callback!=null)
                    FacebookShare.this.callback.onFailure(listener.getPlatform(),"FaceBook is not support this shareMedia");
                break;
        }
    }

}
