/*
 * Parcelable pairing a list with an int flags value. writeToParcel writes the list with
 * writeTypedList and then the flags. The Parcel constructor reads both back in that order,
 * rebuilding elements with VideoEntry.CREATOR. CREATOR comes from MediaParcelCreator with 7.
 */
package app.loaders;

import android.os.Parcel;
import android.os.Parcelable;

import app.ads2.VideoEntry;
import app.media.parcel.MediaParcelCreator;

import java.util.List;

public final class TypedListParcel implements Parcelable {

    @SuppressWarnings({"rawtypes", "RedundantSuppression"})
    public static final Creator<TypedListParcel> CREATOR = new MediaParcelCreator(7);
    public final List items;
    public final int flags;

    public TypedListParcel(List items, int flags) {
        this.items = items;
        this.flags = flags;
    }

    public TypedListParcel(Parcel in) {
        items = in.createTypedArrayList(VideoEntry.CREATOR);
        flags = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeInt(this.flags);
    }
}
