package com.lansano.otpublishers.headless.gcm.consent;

/**
 * Stand-in for the consent SDK's consent-mode state (the SDK is outside code under a changed name,
 * not served): whether consent-mode data was stored at all, and whether the user consented.
 */
public enum OTSDKStatus {
    NOT_INITIALIZED,
    CONSENT_GIVEN,
    NOT_CONSENTED
}
