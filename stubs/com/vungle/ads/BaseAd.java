// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): an ad of any
// format, as its listener is told about it.
package com.vungle.ads;

public interface BaseAd {
}
