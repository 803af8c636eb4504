/*
 * Stand-in for the ad mediation SDK's list of ad networks (only the one the code names). The SDK is
 * defunct and not served; see AdMarvelView.
 */
package com.admarvel.android.ads;

public enum SDKAdNetwork {
    PRISADEX
}
