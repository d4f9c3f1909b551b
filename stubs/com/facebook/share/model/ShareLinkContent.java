// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {

    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        super(builder);
        contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        Uri contentUrl;

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
