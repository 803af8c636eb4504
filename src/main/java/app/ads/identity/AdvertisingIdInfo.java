/*
 * Mutable holder for an advertising identifier and a flag for whether ad tracking is limited.
 * Until a setter runs, the ID is null and the flag is false.
 */
package app.ads.identity;

/**
 * An object describing attributes of an advertising ID.
 */
public final class AdvertisingIdInfo {
    private String advertisingId;
    private boolean limitAdTracking;

    public final String getAdvertisingId() {
        return this.advertisingId;
    }

    public final boolean getLimitAdTracking() {
        return limitAdTracking;
    }

    public final void setAdvertisingId(String adId) {
        this.advertisingId = adId;
    }

    public final void setLimitAdTracking(boolean isLimit) {
        this.limitAdTracking = isLimit;
    }
}
