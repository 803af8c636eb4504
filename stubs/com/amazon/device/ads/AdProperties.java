// Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads, not served): what a
// loaded ad is. The stand-in's ads are plain display banners.
package com.amazon.device.ads;

public final class AdProperties {
    AdProperties() {
    }
}
