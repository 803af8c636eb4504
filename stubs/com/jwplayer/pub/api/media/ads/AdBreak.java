// Stand-in for the JW Player SDK's ad break (com.jwplayer; the SDK is not served): one ad tag to ask
// before an item plays.
package com.jwplayer.pub.api.media.ads;

public final class AdBreak {

    private final String tag;

    private AdBreak(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private String tag;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public AdBreak build() {
            return new AdBreak(tag);
        }
    }
}
