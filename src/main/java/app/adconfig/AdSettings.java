package app.adconfig;

import app.consent2.IabConsentParser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.parcel.RecapParcelCreator;

/**
 * Travels across a Parcel as one JSON string instead of typed fields.
 */
public final class AdSettings implements Parcelable
{

    public static final Creator CREATOR
        = new RecapParcelCreator(5);
    public final Integer startOn;
    public final Integer frequency;
    public final Integer timeBetweenAds;
    public final String startOnSeek;

    /**
     * Casts the builder's fields unchecked, so a value of the wrong type throws ClassCastException
     * here. The builder holds the values in its four-argument constructor's order (startOn,
     * frequency, timeBetweenAds, startOnSeek), as AppHelper.parseAdConfig fills it.
     */
    public AdSettings(IabConsentParser builder)
    {
        startOn = (Integer)builder.holder;
        frequency = (Integer)builder.host;
        timeBetweenAds = (Integer)builder.store;
        startOnSeek = (String)builder.source;
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flag)
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            // putOpt skips null values, so unset settings are absent from the JSON rather than
            // written as null.
            jsonobject.putOpt("startOn", startOn);
            jsonobject.putOpt("frequency", frequency);
            jsonobject.putOpt("timeBetweenAds", timeBetweenAds);
            jsonobject.putOpt("startOnSeek", startOnSeek);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        parcel.writeString(jsonobject.toString());
    }

}
