// Stand-in for the legacy Google AdMob SDK's MediationAdRequest (com.google.ads.mediation).
package com.google.ads.mediation;

public interface MediationAdRequest {
}
