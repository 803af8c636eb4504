/*
 * Parcelable payload holding the Draft's header and a string, serialized as one JSON string.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import app.helpers.ConfigHelpers;
import app.media.parcel.MediaDescriptionParcelCreator;

public final class TextPayload extends Payload implements Parcelable {
    public final String text;

    public TextPayload(Draft draft) {
        super(draft);
        // Throws ClassCastException unless the draft's value is a String or null, as when a list
        // is set on a kind other than 0.
        this.text = (String) draft.value;
    }
    public static final Parcelable.Creator<TextPayload> CREATOR;

    static {
        CREATOR = new MediaDescriptionParcelCreator(26);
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
