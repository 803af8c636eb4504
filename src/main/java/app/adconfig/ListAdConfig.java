/*
 * Ad config whose payload is a list, kept in items. It writes itself to a Parcel as one JSON
 * string built by ConfigHelpers.createDefaultSettings().toJson from the whole object.
 */
package app.adconfig;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.parcel.TypedParcelCreator;

import app.helpers.ConfigHelpers;

public final class ListAdConfig extends AdConfigBase implements Parcelable
{

    public static final Creator CREATOR = new TypedParcelCreator(5);
    public final ArrayList items;

    public ListAdConfig(AdConfigBuilder adconfigbuilder)
    {
        super(adconfigbuilder);
        // A payload that is not an ArrayList throws ClassCastException here; a null payload leaves
        // items null.
        items = (ArrayList)adconfigbuilder.payload;
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(ConfigHelpers.createDefaultSettings().toJson(this).toString());
    }

}
