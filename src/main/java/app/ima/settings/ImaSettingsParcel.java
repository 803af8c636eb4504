package app.ima.settings;

import app.helpers.ConfigHelpers;
import app.parcel.TypedParcelCreator;

import media.MediaSource2;

import model.Wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.ArrayList;

/**
 * Holds the IMA SDK settings and an entry list taken from a Wrapper.
 */
public final class ImaSettingsParcel extends MediaSource2 implements Parcelable {
    public final ImaSdkSettings sdkSettings;
    public final ArrayList entries;
    public static final Parcelable.Creator<ImaSettingsParcel> CREATOR = new TypedParcelCreator(9);

    public ImaSettingsParcel(Wrapper wrapper) {
        super(wrapper);
        // Unchecked casts; a Wrapper holding other types throws ClassCastException here. As in
        // DetailPayload, second holds the SDK settings; first holds the ad schedule's entries.
        sdkSettings = (ImaSdkSettings) wrapper.second;
        entries = (ArrayList) wrapper.first;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes only one string derived from this object, not the settings or entries fields
        // directly.
        parcel.writeString(ConfigHelpers.createDefaultSettings().toJson(this).toString());
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
