// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto extends ShareMedia {

    private final Uri imageUrl;
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
        bitmap = builder.bitmap;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        Uri imageUrl;
        Bitmap bitmap;

        public Builder setImageUrl(Uri uri) {
            imageUrl = uri;
            return this;
        }

        public Builder setBitmap(Bitmap b) {
            bitmap = b;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
