// Stand-in for the Google Mobile Ads SDK's MediationAdRequest: the request a mediated network
// receives. The stand-in SDK mediates nothing.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
