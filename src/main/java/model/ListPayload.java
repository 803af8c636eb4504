/*
 * Parcelable payload holding the Draft's header and a raw list, written to a parcel as one JSON
 * string.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.helpers.ConfigHelpers;
import app.media.parcel.MediaParcelCreator;

public final class ListPayload extends Payload implements Parcelable {
    public final ArrayList items;

    public ListPayload(Draft draft) {
        super(draft);
        // Throws ClassCastException if the draft's value is not an ArrayList; null passes through.
        this.items = (ArrayList) draft.value;
    }

    public static final Parcelable.Creator<ListPayload> CREATOR;

    static {
        CREATOR = new MediaParcelCreator(25);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(ConfigHelpers.createDefaultSettings().toJson(this).toString());
    }
}
