/*
 * Points a share intent at WeChat by explicit component, choosing the timeline or the chat
 * activity from the configured platform.
 */
package com.plugin.sns.share.weixin;

import android.content.Intent;

import app.share.content.ShareMediaContent;

import com.melrafen.sns.share.IntentShareHandler;
import com.melrafen.sns.share.Platform;

/**
 * WeChat share handler through Android's share intents: WEIXIN goes to the chat screen,
 * WEIXIN_CIRCLE to moments. A webpage also carries its title as the subject.
 */
public class WeixinHandler extends IntentShareHandler {
    public static final int REQUEST_CODE = 10105;

    public WeixinHandler() {
        // The last argument names the temporary image file; image shares to WeChat carry a stream
        // whose path contains it.
        super(REQUEST_CODE, "com.tencent.mm", "Weixin", "weixin_share_img_tmp.jpg");
    }

    @Override
    protected void address(Intent intent, ShareMediaContent content) {
        // Type "3" is the webpage share, the only type given a subject.
        if (content.getShareType().equals("3")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        intent.setClassName("com.tencent.mm", config.getPlatform() == Platform.WEIXIN_CIRCLE
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");
    }
}
