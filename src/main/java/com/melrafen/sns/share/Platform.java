/*
 * Lists the share targets that ShareManager and SnsConfig key their maps by.
 */
package com.melrafen.sns.share;

public enum Platform {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA_WB, FACEBOOK, TWITTER
}
