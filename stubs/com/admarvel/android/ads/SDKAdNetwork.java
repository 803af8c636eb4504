// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, defunct, not served): the ad networks
// that AdMarvel mediates, keyed to the publisher ids the app registers.
package com.admarvel.android.ads;

public enum SDKAdNetwork {
    PRISADEX
}
