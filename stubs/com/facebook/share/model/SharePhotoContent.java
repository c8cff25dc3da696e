// Stand-in for the Facebook SDK's SharePhotoContent: photos handed to the Facebook app, each as
// JPEG bytes.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
    }

    @Override
    public void writeTo(Bundle extras) {
        for (int i = 0; i < photos.size(); i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photos.get(i).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            extras.putByteArray("photo" + i, bytes.toByteArray());
        }
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is added here, unlike the Facebook SDK, which skips it; writeTo then
            // throws.
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
