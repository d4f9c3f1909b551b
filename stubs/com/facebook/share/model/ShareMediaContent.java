// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {

    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        super(builder);
        media = new ArrayList<>(builder.media);
    }

    public List<ShareMedia> getMedia() {
        return media;
    }

    public static class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
        final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        @Override
        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
