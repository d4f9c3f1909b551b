// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo extends ShareMedia {

    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        localUrl = builder.localUrl;
    }

    public Uri getLocalUrl() {
        return localUrl;
    }

    public static class Builder {
        Uri localUrl;

        public Builder setLocalUrl(Uri uri) {
            localUrl = uri;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
