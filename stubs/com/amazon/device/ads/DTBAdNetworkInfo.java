// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads, not served): the ad network
// (ad server) that a bid is made for.
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    private final w2.b_2 network;

    public DTBAdNetworkInfo(w2.b_2 network) {
        this.network = network;
    }
}
