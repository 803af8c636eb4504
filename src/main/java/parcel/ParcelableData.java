/*
 * Marker interface that adds no members to Parcelable, so implementers follow Parcelable's
 * contract alone.
 */
package parcel;

import android.os.Parcelable;

public interface ParcelableData extends Parcelable {
}
