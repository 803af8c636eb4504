// Stand-in for the JW Player SDK's IMA ad configuration (com.jwplayer; the SDK is not served): the IMA SDK
// settings (from the served interactivemedia jar) the ad requests go with.
package com.jwplayer.pub.api.configuration.ads.ima;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

public final class ImaAdvertisingConfig {

    private final ImaSdkSettings imaSdkSettings;

    private ImaAdvertisingConfig(ImaSdkSettings imaSdkSettings) {
        this.imaSdkSettings = imaSdkSettings;
    }

    public ImaSdkSettings getImaSdkSettings() {
        return imaSdkSettings;
    }

    public static final class Builder {
        private ImaSdkSettings imaSdkSettings;

        public Builder imaSdkSettings(ImaSdkSettings settings) {
            this.imaSdkSettings = settings;
            return this;
        }

        public ImaAdvertisingConfig build() {
            return new ImaAdvertisingConfig(imaSdkSettings);
        }
    }
}
