package com.lansano.otpublishers.headless.Public.OTUIDisplayReason;

/**
 * Stand-in for the consent SDK's reason why a banner or preference centre is shown.
 */
public class OTUIDisplayReason {
    /** Shown because the app asked for it. */
    public static final int SHOWN_BY_APP = 210;
    /** Shown because no choice has been saved yet. */
    public static final int NO_CONSENT_SAVED = 101;

    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public static String getResponseMessage(int code) {
        switch (code) {
            case SHOWN_BY_APP:
                return "UI shown on request of the application";
            case NO_CONSENT_SAVED:
                return "No consent has been saved on this device yet";
            default:
                return "UI shown, reason " + code;
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return responseCode + ": " + responseMessage;
    }
}
