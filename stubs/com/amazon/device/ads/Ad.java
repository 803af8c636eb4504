// Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads, not served): an ad
// that a listener is told about.
package com.amazon.device.ads;

public interface Ad {
}
