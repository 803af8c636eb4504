/*
 * A ListItem built from two strings or read from a Parcel, with all field handling left to
 * ListItem. Its CREATOR is a MediaDescriptionParcelCreator constructed with 4.
 */
package app.parcel.pair;

import app.parcel.item.ListItem;

import app.media.parcel.MediaDescriptionParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableStringPair extends ListItem {
    public static final Parcelable.Creator<ParcelableStringPair> CREATOR = new MediaDescriptionParcelCreator(4);

    public ParcelableStringPair(Parcel parcel) {
        super(parcel);
    }

    public ParcelableStringPair(String str, String str2) {
        super(str, str2);
    }
}
