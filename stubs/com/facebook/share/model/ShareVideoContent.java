// Stand-in for the Facebook SDK's ShareVideoContent: a video handed to the Facebook app by its
// local URL.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    @Override
    public void writeTo(Bundle extras) {
        extras.putString("video_url", String.valueOf(video.getLocalUrl()));
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
