/*
 * Holds only the SDK theme, set through a builder; if it is never set, it stays null.
 */
package com.lansano.otpublishers.headless.Public.DataModel;

/**
 * Stand-in for the consent SDK's UI parameters: the theme the SDK's screens use.
 */
public class OTUXParams {
    private final String otSdkTheme;

    private OTUXParams(String otSdkTheme) {
        this.otSdkTheme = otSdkTheme;
    }

    public String getOTSDKTheme() {
        return otSdkTheme;
    }

    public static class OTUXParamsBuilder {
        private String theme;

        public static OTUXParamsBuilder newInstance() {
            return new OTUXParamsBuilder();
        }

        public OTUXParamsBuilder setOTSDKTheme(String theme) {
            this.theme = theme;
            return this;
        }

        public OTUXParams build() {
            return new OTUXParams(theme);
        }
    }
}
