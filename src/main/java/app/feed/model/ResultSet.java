/*
 * Bundles an array of ContactInfo items with an array of related Topic2 entries, both kept
 * non-null and parcelled as typed arrays, items first.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.ads2.ContactInfo;
import content.articles.ParcelableFactory2;

public final class ResultSet implements Parcelable {

    @NonNull
    public final ContactInfo[] items;

    @NonNull
    public final Topic2[] related;

    public ResultSet(@NonNull ContactInfo[] items,
                     @NonNull Topic2[] related) {
        // Stores the given arrays themselves, so later changes by the caller show through.
        this.items = items;
        this.related = related;
    }

    public ResultSet(@NonNull Parcel in) {
        ContactInfo[] items = in.createTypedArray(ContactInfo.CREATOR);
        // createTypedArray gives null for a null array written out; an empty array replaces it to
        // keep the @NonNull contract.
        this.items = items != null ? items : new ContactInfo[0];
        Topic2[] related = in.createTypedArray(Topic2.CREATOR);
        this.related = related != null ? related : new Topic2[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeTypedArray(items, flags);
        dest.writeTypedArray(related, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ResultSet> CREATOR = new ParcelableFactory2(16);
}
