// Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads, not served): why an ad
// request failed.
package com.amazon.device.ads;

public final class AdError {
    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR,
        REQUEST_ERROR,
        NETWORK_ERROR,
        NETWORK_TIMEOUT
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The answer when a test has switched fill off. */
    static AdError noFill() {
        return new AdError(ErrorCode.NO_FILL, "No ad was returned for the request.");
    }
}
