// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {

    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        super(builder);
        video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        ShareVideo video;

        public Builder setVideo(ShareVideo shareVideo) {
            video = shareVideo;
            return this;
        }

        @Override
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
