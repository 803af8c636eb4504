/*
 * Ad config whose payload is a single string, kept in text. It writes itself to a Parcel as one
 * JSON string made by ConfigHelpers.createDefaultSettings().toJson.
 */
package app.adconfig;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import app.helpers.ConfigHelpers;

public final class StringAdConfig extends AdConfigBase implements Parcelable
{

    public static final Creator CREATOR = new RecapParcelCreator(6);
    public final String text;

    public StringAdConfig(AdConfigBuilder builder)
    {
        super(builder);
        // A non-String payload throws ClassCastException; a null payload leaves text null.
        text = (String)builder.payload;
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
