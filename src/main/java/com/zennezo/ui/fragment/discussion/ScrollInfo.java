/*
 * Records a scroll target as a page and a position within it, plus two refresh flags, and can be
 * parceled so it survives saved state or passing between components. Page and position are fixed
 * at construction, while the flags are set afterwards; setForceRefresh returns the instance so it
 * can be chained onto the constructor. Equality and hashing cover all four fields.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

import java.util.Objects;

public final class ScrollInfo implements Parcelable {

    public final int page;
    public final int position;
    public boolean refreshRequested;
    public boolean forceRefresh;

    public ScrollInfo(int page, int position) {
        this.page = page;
        this.position = position;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setRefreshRequested(boolean isRefetchRequested) {
        this.refreshRequested = isRefetchRequested;
    }

    public boolean isRefreshRequested() {
        return refreshRequested;
    }

    /**
     * Returns this, unlike setRefreshRequested, allowing new ScrollInfo(p,
     * i).setForceRefresh(true).
     */
    public ScrollInfo setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other would misread every value.
     */
    public ScrollInfo(Parcel in) {
        this.page = in.readInt();
        this.position = in.readInt();
        this.refreshRequested = ParcelCompat.readBoolean(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as page, position, refreshRequested; the Parcel constructor depends on this
        // order.
        dest.writeInt(this.page);
        dest.writeInt(this.position);
        ParcelCompat.writeBoolean(dest, this.refreshRequested);
    }

    public static final Creator<ScrollInfo> CREATOR = new Creator<ScrollInfo>() {
        @Override
        public ScrollInfo createFromParcel(Parcel in) {
            return new ScrollInfo(in);
        }

        @Override
        public ScrollInfo[] newArray(int size) {
            return new ScrollInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScrollInfo that = (ScrollInfo) o;

        if (page != that.page) return false;
        if (position != that.position) return false;
        if (refreshRequested != that.refreshRequested) return false;
        return forceRefresh == that.forceRefresh;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields equals compares, so equal instances hash alike.
        return Objects.hash(page, position, refreshRequested, forceRefresh);
    }
}
