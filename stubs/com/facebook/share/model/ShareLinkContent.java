// Stand-in for the Facebook SDK's ShareLinkContent: a web page shared by its URL.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareContent {
    /**
     * Unlike the Facebook SDK, no getContentUrl; only writeTo reads the URL.
     */
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    @Override
    public void writeTo(Bundle extras) {
        extras.putString("content_url", String.valueOf(contentUrl));
    }

    public static final class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
