/*
 * Holds two start options, the UI parameters and the create-profile text, set through a builder;
 * any option left unset stays null.
 */
package com.lansano.otpublishers.headless.Public.DataModel;

/**
 * Stand-in for the consent SDK's start parameters.
 */
public class OTSdkParams {
    private final OTUXParams otuxParams;
    private final String createProfile;

    private OTSdkParams(OTUXParams otuxParams, String createProfile) {
        this.otuxParams = otuxParams;
        this.createProfile = createProfile;
    }

    public OTUXParams getOTUXParams() {
        return otuxParams;
    }

    public String getCreateProfile() {
        return createProfile;
    }

    public static class SdkParamsBuilder {
        private OTUXParams otuxParams;
        private String createProfile;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTUXParams(OTUXParams params) {
            this.otuxParams = params;
            return this;
        }

        public SdkParamsBuilder shouldCreateProfile(String createProfile) {
            this.createProfile = createProfile;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(otuxParams, createProfile);
        }
    }
}
