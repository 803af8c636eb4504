/*
 * Holds ad settings for an article: an optional ad zone, an optional prebid request id and
 * per-index tile on/off flags, and carries them across Android Parcels. writeToParcel and the
 * Parcel constructor must handle the fields in the same order (zone, request id, then tiles), or
 * values land in the wrong fields.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdConfig implements Parcelable {
    @Nullable
    private String adZone;
    @Nullable
    private String prebidRequestId;
    /**
     * Keyed by tile index; only indexes passed to putTile have entries.
     */
    @NonNull
    private final SparseBooleanArray tiles;

    public AdConfig() {
        // The capacity of 3 is only an initial sizing hint, and more tiles can still be added.
        tiles = new SparseBooleanArray(3);
    }

    @Nullable
    public String getAdZone() {
        return adZone;
    }

    @Nullable
    public String getPrebidRequestId() {
        return prebidRequestId;
    }

    public boolean isTileEnabled(int index) {
        // An index that was never put reads as false, so a fresh config reports every tile as
        // disabled.
        return tiles.get(index, false);
    }

    public void putTile(int index, boolean value) {
        // A second put for the same index overwrites the earlier value.
        tiles.put(index, value);
    }

    public void setAdZone(@Nullable String adZone) {
        this.adZone = adZone;
    }

    public void setPrebidRequestId(@Nullable String prebidRequestId) {
        this.prebidRequestId = prebidRequestId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adZone);
        dest.writeString(this.prebidRequestId);
        dest.writeSparseBooleanArray(this.tiles);
    }

    protected AdConfig(Parcel in) {
        this.adZone = in.readString();
        this.prebidRequestId = in.readString();
        this.tiles = in.readSparseBooleanArray();
    }

    public static final Parcelable.Creator<AdConfig> CREATOR = new Parcelable.Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel source) {
            return new AdConfig(source);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };
}
