/*
 * Parcelable payload built from a Wrapper, carrying its video source and ad parameters and written
 * to a parcel as one JSON string.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import media.MediaSource2;
import app.helpers.ConfigHelpers;
import app.media.parcel.MediaDescriptionParcelCreator;
import app.playback.VideoSource;

public final class DetailPayload extends MediaSource2 implements Parcelable {
    public final ParcelableAdParams header;
    public final VideoSource image;

    public DetailPayload(Wrapper wrapper) {
        super(wrapper);
        // first must hold a VideoSource and second a ParcelableAdParams, or null; swapping them
        // throws ClassCastException.
        this.image = (VideoSource) wrapper.first;
        this.header = (ParcelableAdParams) wrapper.second;
    }

    public static final Parcelable.Creator<DetailPayload> CREATOR;

    static {
        CREATOR = new MediaDescriptionParcelCreator(25);
    }

    @Override
    public final int describeContents() {
        // No CONTENTS_FILE_DESCRIPTOR flag.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes only the JSON text of this object and ignores flags, so CREATOR has to read back
        // exactly one string.
        parcel.writeString(ConfigHelpers.createDefaultSettings().toJson(this).toString());
    }
}
