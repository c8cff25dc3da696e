/*
 * Picks, caches and drives one share backend per platform. A caller asks share or
 * checkClientInstalled with a Platform. getHandler lazily builds the backend, configure hands it
 * the platform's entry from SnsConfig, and then the backend shares or reports availability.
 * Activity results are fanned out to every backend built so far.
 */
package com.melrafen.sns.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.leihuo.leihuo_sns_share.twitter.TwitterHandler;
import app.share.callback.ShareCallback;
import app.share.content.ShareMedia;
import app.share.facebook.FacebookShare;
import app.share.qq.QqShare;
import com.melrafen.sns.share.sina.SinaShareHandler;
import com.plugin.sns.share.weixin.WeixinHandler;

import java.util.HashMap;
import java.util.Map;

public class ShareManager {

    /**
     * Filled only by getHandler, with one entry per platform asked for; WEIXIN and WEIXIN_CIRCLE
     * get separate WeixinHandler instances, and so do QQ and QZONE.
     */
    public final Map<Platform, ShareHandler> handlers = new HashMap<>();
    public static Context appContext;
    public static ShareManager instance;

    public ShareManager(Context context) {
        appContext = context;
    }

    /**
     * Only the context of the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static ShareManager getInstance( Context context){
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    public void share(Activity activity, Platform platform, ShareMedia shareContent, ShareCallback callback) {
        ShareHandler handler = getHandler(platform);
        // Configuring on every call, not just at creation, lets app ids set in SnsConfig after the
        // handler was built still take effect.
        handler.configure(appContext, SnsConfig.getConfig(platform));
        handler.share(activity, shareContent, callback);
    }

    public ShareHandler getHandler(Platform platform) {
        if (handlers.get(platform) == null) {
            switch (platform) {
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    handlers.put(platform, new WeixinHandler());
                    break;
                case QQ:
                case QZONE:
                    handlers.put(platform, new QqShare());
                    break;
                case SINA_WB:
                    handlers.put(platform, new SinaShareHandler());
                    break;
                case FACEBOOK:
                    handlers.put(platform, new FacebookShare());
                    break;
                case TWITTER:
                    handlers.put(platform, new TwitterHandler());
                    break;
            }
        }
        return handlers.get(platform);
    }

    public boolean checkClientInstalled(Activity activity, Platform platform) {
        ShareHandler handler = getHandler(platform);
        handler.configure(appContext, SnsConfig.getConfig(platform));
        return handler.isAvailable();
    }

    /**
     * Backends that getHandler never built miss these results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<Platform, ShareHandler> entry : handlers.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }
}
