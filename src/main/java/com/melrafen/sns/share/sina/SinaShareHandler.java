/*
 * Builds a Weibo share message from share content, hands it to the Weibo SDK, and later passes the
 * SDK's result back to the caller's callback. share() stores the activity and callback, creates
 * and registers a fresh SDK instance through initSdk(), marks a share as running, and chooses
 * message parts by the content's share type string. onActivityResult reads the same sharing flag
 * and wbApi field to decide whether a returning result is a share outcome or an authorization
 * result.
 */
package com.melrafen.sns.share.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.content.ShareMediaContent;

import com.melrafen.sns.share.ShareHandler;
import com.melrafen.sns.share.SnsConfig;
import com.melrafen.sns.share.util.PackageUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Shares to Weibo through its SDK. configure() must run before share(), because share() and every
 * result callback read config for the app id and platform.
 */
public class SinaShareHandler extends ShareHandler {
    /**
     * Set by configure(); isAvailable() uses it to reach the package manager, so configure() must
     * run before it.
     */
    public Context context;

    /**
     * Replaced on every share(); initSdk() builds the SDK instance and auth info against this
     * activity.
     */
    public Activity activity;

    /**
     * Null until the first share(), then replaced with a new instance on each later share().
     */
    public IWBAPI wbApi;

    /**
     * Holds the app id for AuthInfo and the platform reported in every callback; a cast in
     * configure() fills it.
     */
    public SnsConfig.SinaWeiboConfig config;

    /**
     * Only share() sets this to true; onActivityResult uses it to route the result.
     */
    public boolean sharing = false;
    /**
     * May be null; every place that reports a result checks it first.
     */
    public ShareCallback shareListener;
    /**
     * Passed to AuthInfo as the redirect URL in initSdk().
     */
    public static String redirectUrl = "http://www.sina.com";

    @Override
    public boolean isAvailable() {
        // True only when the Weibo client package is found on the device.
        return PackageUtils.isInstalled(context, "com.sina.weibo");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while no share is marked go to authorization handling. wbApi is
        // created only by initSdk(), which share() calls, so results before the first share (the
        // handler also exists after isClientInstalled) are not passed on.
        if (wbApi == null) {
            return;
        }
        if (!sharing) {
            wbApi.authorizeCallback(requestCode, resultCode, data);
        } else {
            // Maps the SDK's cancel, complete and error outcomes onto the listener's cancel,
            // success and failure, each tagged with the configured platform.
            wbApi.doResultIntent(data, new WbShareCallback() {
                @Override
                public void onCancel() {
                    if (shareListener != null) {
                        shareListener.onCancel(config.getPlatform());
                    }
                }

                @Override
                public void onComplete() {
                    if (shareListener != null) {
                        shareListener.onSuccess(config.getPlatform());
                    }
                }

                @Override
                public void onError(UiError error) {
                    if (shareListener != null) {
                        // The SDK's error message text becomes the failure reason given to the
                        // caller.
                        shareListener.onFailure(config.getPlatform(), error.errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void configure(Context context, SnsConfig.PlatformConfig config) {
        this.context = context;
        // Throws ClassCastException if a config for another platform is passed.
        this.config = (SnsConfig.SinaWeiboConfig) config;
    }

    @Override
    public void share(Activity activity, ShareMedia shareMedia, ShareCallback shareCallback) {
        this.activity = activity;
        this.shareListener = shareCallback;
        // Runs before the message is built, so the SDK instance exists even when a later check
        // fails and returns early.
        initSdk();
        // Set before any early return below, so the next activity result goes to share handling,
        // not authorization.
        sharing = true;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (shareMedia instanceof ShareMediaContent) {
            ShareMediaContent shareContent = (ShareMediaContent) shareMedia;
            String type = shareContent.getShareType();
            Bitmap image = shareContent.getImage();

            // Applies to every share type; getDescription() must not return null, since length()
            // is called on it.
            if (shareContent.getDescription().length() > 0) {   //文字&单纯文字 均有可能
                TextObject textObject = new TextObject();

                textObject.text = shareContent.getDescription();

                weiboMessage.textObject = textObject;
            }

            // Types "1" and "6" add nothing beyond the text object set above before sending.
            if (type.equals("1")) {    //文字分享

            } else if (type.equals("2")) {   //单纯图片
                // An image share without a bitmap reports failure and never calls the SDK.
                if (image == null) {
                    if (shareListener != null) {
                        shareListener.onFailure(config.getPlatform(), "image is null");
                    }
                    return;
                }
                ImageObject imageObject = new ImageObject();

                imageObject.setImageData(image);

                weiboMessage.imageObject = imageObject;
            } else if (type.equals("3")) { //网页分享

                // Without a link card, the link is sent as plain text: the description followed
                // directly by the target URL, with no separator.
                if (!shareContent.isLinkCard()) {
                    TextObject textObject = new TextObject();

                    // Replaces the text object set above, so the description still appears only
                    // once, now followed by the URL.
                    textObject.text = "";
                    if (shareContent.getDescription().length() > 0)
                        textObject.text += shareContent.getDescription();
                    textObject.text += shareContent.getTargetUrl();

                    weiboMessage.textObject = textObject;
                } else {

                    WebpageObject mediaObject = new WebpageObject();
                    //确保 ID 的唯一性
                    mediaObject.identify = UUID.randomUUID().toString();

                    mediaObject.title = shareContent.getTitle();

                    mediaObject.description = shareContent.getSummary();

                    // The thumbnail is JPEG at quality 85; if compression throws, thumbData stays
                    // unset and the share still goes ahead.
                    if (image != null) {

                        ByteArrayOutputStream baos = null;
                        try {
                            baos = new ByteArrayOutputStream();
                            image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                            mediaObject.thumbData = baos.toByteArray();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (baos != null)
                                    baos.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    mediaObject.actionUrl = shareContent.getTargetUrl();

                    // The description is the fallback text sent with the link card.
                    mediaObject.defaultText = shareContent.getDescription();

                    weiboMessage.mediaObject = mediaObject;
                }
            } else if (type.equals("6")) {

            } else {
                // Any type other than "1", "2", "3" or "6" reports failure without calling the
                // SDK.
                if (shareListener != null) {
                    shareListener.onFailure(config.getPlatform(), "Sina is not support this shareMedia");
                }
                return;
            }
            // Reached only for the supported types after their checks pass.
            wbApi.shareMessage(weiboMessage, true);
        } else {
            // Media that is not ShareMediaContent is rejected with the same failure message.
            if (shareListener != null) {
                shareListener.onFailure(config.getPlatform(), "Sina is not support this shareMedia");
            }
        }
    }

    /**
     * Needs activity and config set first; builds AuthInfo from the app id, redirect URL and a
     * fixed scope list, then registers it with a new SDK instance.
     */
    public final void initSdk() {
        AuthInfo authInfo = new AuthInfo(activity, config.appId, redirectUrl,
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write");

        wbApi = WBAPIFactory.createWBAPI(activity);

        wbApi.registerApp(activity, authInfo);
    }

}
