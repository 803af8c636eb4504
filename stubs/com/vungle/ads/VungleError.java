// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): why an ad failed
// to load or play.
package com.vungle.ads;

public class VungleError extends Exception {
    public static final int NO_SERVE = 10001;

    private final int code;

    public VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    static VungleError noServe() {
        return new VungleError(NO_SERVE, "No ad to serve.");
    }
}
