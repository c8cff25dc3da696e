/*
 * Holds one mutable settings object per Platform in a static map, built at class load with an
 * entry for each of the seven constants. Setters write app ids into those shared objects, and
 * ShareManager passes them to a backend's configure through getConfig, so a value set at any time
 * is seen on the next share. Paired platforms get separate objects, but one setter fills both.
 */
package com.melrafen.sns.share;

import java.util.HashMap;
import java.util.Map;

public class SnsConfig {

    public interface PlatformConfig {
        Platform getPlatform();
    };

    public static class WeixinConfig implements PlatformConfig {
        public final Platform platform;
        public String appId = null;

        public WeixinConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }
    }

    public static class QqConfig implements PlatformConfig {
        public final Platform platform;
        public String appId = null;
        public QqConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }
    }

    public static class FacebookConfig implements PlatformConfig {
        public final Platform platform;
        /**
         * This field has no initializer, but like every object field it starts as null, the same
         * as the explicit nulls in the other configs.
         */
        public String appId ;

        public FacebookConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }
    }

    public static class TwitterConfig implements PlatformConfig {
        public final Platform platform;
        public String appId = null;
        public String appSecret = null;

        public TwitterConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }
    }

    public static class SinaWeiboConfig implements PlatformConfig {
        public final Platform platform;
        public String appId = null;

        public SinaWeiboConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }
    }

    /**
     * Each key maps to the config subclass that the setters below cast to; putting another type
     * under a key makes the matching setter throw ClassCastException.
     */
    public static Map<Platform, PlatformConfig> platformConfigs = new HashMap<>();
    static {
        platformConfigs.put(Platform.WEIXIN, new WeixinConfig(Platform.WEIXIN));
        platformConfigs.put(Platform.WEIXIN_CIRCLE, new WeixinConfig(Platform.WEIXIN_CIRCLE));
        platformConfigs.put(Platform.QQ, new QqConfig(Platform.QQ));
        platformConfigs.put(Platform.QZONE, new QqConfig(Platform.QZONE));
        platformConfigs.put(Platform.SINA_WB, new SinaWeiboConfig(Platform.SINA_WB));
        platformConfigs.put(Platform.FACEBOOK, new FacebookConfig(Platform.FACEBOOK));
        platformConfigs.put(Platform.TWITTER, new TwitterConfig(Platform.TWITTER));
    }


    /**
     * Returns the same shared instance each time, so a backend holding it sees later setter
     * changes.
     */
    public static PlatformConfig getConfig(Platform platform) {
        return platformConfigs.get(platform);
    }

    /**
     * WEIXIN and WEIXIN_CIRCLE are separate objects, so both are written to keep their ids equal.
     */
    public static void setWeixinAppId(String appId) {
        ((WeixinConfig) platformConfigs.get(Platform.WEIXIN)).appId = appId;
        ((WeixinConfig)platformConfigs.get(Platform.WEIXIN_CIRCLE)).appId = appId;
    }

    /**
     * Same pairing as Weixin: QQ and QZONE both receive the id.
     */
    public static void setQqAppId(String appId) {
        ((QqConfig) platformConfigs.get(Platform.QQ)).appId = appId;
        ((QqConfig) platformConfigs.get(Platform.QZONE)).appId = appId;
    }

    public static void setSinaAppId(String appId) {
        ((SinaWeiboConfig) platformConfigs.get(Platform.SINA_WB)).appId = appId;
    }

    public static void setFacebookAppId(String appId) {
        ((FacebookConfig) platformConfigs.get(Platform.FACEBOOK)).appId = appId;
    }

    /**
     * Both values are always written together, so passing null for one clears it.
     */
    public static void setTwitterAppIds(String appId, String appSecret) {
        TwitterConfig config = ((TwitterConfig) platformConfigs.get(Platform.TWITTER));
        config.appId = appId;
        config.appSecret = appSecret;
    }

}
