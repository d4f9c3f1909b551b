// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

public abstract class ShareContent<P extends ShareContent<P, E>, E extends ShareContent.Builder<P, E>> {

    private final ShareHashtag hashtag;

    protected ShareContent(Builder<P, E> builder) {
        hashtag = builder.hashtag;
    }

    public ShareHashtag getShareHashtag() {
        return hashtag;
    }

    public abstract static class Builder<P extends ShareContent<P, E>, E extends Builder<P, E>> {
        ShareHashtag hashtag;

        @SuppressWarnings("unchecked")
        public E setShareHashtag(ShareHashtag shareHashtag) {
            hashtag = shareHashtag;
            return (E) this;
        }

        public abstract P build();
    }
}
