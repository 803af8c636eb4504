package com.lansano.otpublishers.headless.gcm.consent;

/**
 * Stand-in for the consent SDK's Google consent-mode data (the SDK is outside code under a changed
 * name, not served): the SDK state and one status per consent type. Until data is read it says
 * NOT_INITIALIZED and every type is UNDEFINED.
 */
public final class OTGoogleConsentModeData {

    public OTSDKStatus sdkStatus = OTSDKStatus.NOT_INITIALIZED;
    public final ConsentType consentType = new ConsentType();

    /** The consent-mode types, each with its status. */
    public static final class ConsentType {
        public OTGCMConsentStatus adStorage = OTGCMConsentStatus.UNDEFINED;
        public OTGCMConsentStatus adUserData = OTGCMConsentStatus.UNDEFINED;
        public OTGCMConsentStatus adPersonalization = OTGCMConsentStatus.UNDEFINED;
        public OTGCMConsentStatus functionalityStorage = OTGCMConsentStatus.UNDEFINED;
        public OTGCMConsentStatus personalizationStorage = OTGCMConsentStatus.UNDEFINED;
        public OTGCMConsentStatus securityStorage = OTGCMConsentStatus.UNDEFINED;
        public OTGCMConsentStatus analyticsStorage = OTGCMConsentStatus.UNDEFINED;
    }
}
