/*
 * Parcelable state of a playlist: a selection, a rating, a count, an enabled flag and a fixed-size
 * array of items, written and read back in the same order.
 */
package com.zennezo.ui.video;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

public class PlaylistMetadata implements Parcelable {

    public int selectedIndex = -1;
    public double rating = Double.MIN_VALUE;
    public int count;
    public boolean enabled = true;

    /**
     * Its length is fixed at construction; getItem adds no bounds check, so an index outside
     * 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    public final PlaylistItem2[] items;

    public PlaylistMetadata(int count) {
        // Every slot gets a fresh PlaylistItem2, so items from this constructor are never null;
        // count stays at its default of 0.
        this.items = new PlaylistItem2[count];
        for (int i = 0; i < items.length; i++) {
            items[i] = new PlaylistItem2();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedIndex);
        dest.writeDouble(rating);
        dest.writeInt(count);
        ParcelCompat.writeBoolean(dest, enabled);
        dest.writeParcelableArray(items, flags);
    }

    public PlaylistMetadata(Parcel in) {
        selectedIndex = in.readInt();
        rating = in.readDouble();
        count = in.readInt();
        enabled = ParcelCompat.readBoolean(in);
        // The PlaylistItem2 class loader is passed so the items can be unmarshalled; each element
        // of the returned Parcelable[] is then cast back.
        Parcelable[] ps = in.readParcelableArray(PlaylistItem2.class.getClassLoader());
        items = new PlaylistItem2[ps.length];
        for (int i = 0; i < ps.length; i++) {
            items[i] = (PlaylistItem2) ps[i];
        }
    }

    public static final Creator<PlaylistMetadata> CREATOR = new Creator<PlaylistMetadata>() {
        @Override
        public PlaylistMetadata createFromParcel(Parcel source) {
            return new PlaylistMetadata(source);
        }

        @Override
        public PlaylistMetadata[] newArray(int size) {
            return new PlaylistMetadata[size];
        }
    };

    public PlaylistItem2 getItem(int index) {
        return items[index];
    }
}
