/*
 * Holds the settings for native ads: an ad unit id, placement ids, slot positions, a trimester
 * number and an optional location. It travels between components as a Parcelable. The no-argument
 * constructor is private, so instances come from the nested Builder, which copies its fields in
 * through the setters, or from a parcel. The parcel constructor and writeToParcel must handle the
 * five fields in the same order.
 */
package com.zennezo.ad;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class AdConfig implements Parcelable {

    private String nativeAdUnitId;
    private String[] facebookPlacementIds;
    private int[] positions;
    private int trimester;
    private Location location;

    private AdConfig() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other misaligns every later field. Location's class loader is passed so the nested
     * Parcelable can be recreated.
     */
    protected AdConfig(Parcel in) {
        nativeAdUnitId = in.readString();
        facebookPlacementIds = in.createStringArray();
        positions = in.createIntArray();
        trimester = in.readInt();
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public String getNativeAdUnitId() {
        return nativeAdUnitId;
    }

    public void setNativeAdUnitId(String nativeAdUnitId) {
        this.nativeAdUnitId = nativeAdUnitId;
    }

    public String[] getFacebookPlacementIds() {
        return facebookPlacementIds;
    }

    public void setFacebookPlacementIds(String[] facebookPlacementIds) {
        this.facebookPlacementIds = facebookPlacementIds;
    }

    public int[] getPositions() {
        return positions;
    }

    public void setPositions(int[] positions) {
        this.positions = positions;
    }

    /**
     * The count comes from positions when that array is set, otherwise from facebookPlacementIds,
     * otherwise 0. For example, positions {2, 7, 12} gives 3 whatever the ids hold. With positions
     * null and two ids the count is 2. A non-null but empty positions array gives 0 even when ids
     * are present.
     */
    public int getNativeAdsCount() {
        if (positions != null) {
            return positions.length;
        }
        else if (facebookPlacementIds != null) {
            return facebookPlacementIds.length;
        }
        return 0;
    }

    public int getTrimester() {
        return trimester;
    }

    public void setTrimester(int trimester) {
        this.trimester = trimester;
    }

    public Location getLocation() {
        return location;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nativeAdUnitId);
        dest.writeStringArray(facebookPlacementIds);
        dest.writeIntArray(positions);
        dest.writeInt(trimester);
        // A null location is written as a null marker, and the parcel constructor reads it back as
        // null, so hasLocation stays false after the round trip.
        dest.writeParcelable(location, flags);
    }

    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields start as null and 0, and build does no validation. An unconfigured builder therefore
     * yields a config whose getNativeAdsCount is 0.
     */
    public static class Builder {
        private String nativeAdUnitId;
        private String[] facebookPlacementIds;
        private int[] positions;
        private int trimester;
        private Location location;

        public Builder setNativeAdUnitId(String nativeAdUnitId) {
            this.nativeAdUnitId = nativeAdUnitId;
            return this;
        }

        public Builder setFacebookPlacementIds(String[] facebookPlacementIds) {
            this.facebookPlacementIds = facebookPlacementIds;
            return this;
        }

        public Builder setPositions(int[] positions) {
            this.positions = positions;
            return this;
        }

        public Builder setTrimester(int trimester) {
            this.trimester = trimester;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /**
         * The arrays are assigned by reference, not copied. Later changes to an array passed to
         * the builder show up in the built config.
         */
        public AdConfig build() {
            AdConfig adConfig = new AdConfig();
            adConfig.setNativeAdUnitId(nativeAdUnitId);
            adConfig.setFacebookPlacementIds(facebookPlacementIds);
            adConfig.setPositions(positions);
            adConfig.setTrimester(trimester);
            adConfig.setLocation(location);
            return adConfig;
        }
    }
}
