package com.lansano.otpublishers.headless.gcm.consent;

/**
 * Stand-in for the consent SDK's Google consent-mode status (the SDK is outside code under a
 * changed name, not served): the value one consent type has.
 */
public enum OTGCMConsentStatus {
    GRANTED,
    DENIED,
    /** The consent data doesn't name the type's group. */
    UNDEFINED,
    /** The user hasn't answered for the group yet. */
    UNASSIGNED
}
