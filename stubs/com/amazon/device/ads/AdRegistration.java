// Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads, not served): the app's
// registration with the ad service. The service is not part of this project: requests are
// answered on the device with plain ads and bids made from them, unless a test's own call to
// setNoFill(true) makes them end in "no fill".
package com.amazon.device.ads;

public final class AdRegistration {
    private static volatile String appKey;
    private static volatile boolean noFill;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** For tests only: true makes every following banner load and bid end in "no fill". */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    static boolean isNoFill() {
        return noFill;
    }
}
