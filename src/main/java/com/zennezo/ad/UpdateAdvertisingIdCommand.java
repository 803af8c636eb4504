/*
 * Reads the device advertising id and saves it in the default shared preferences when it differs
 * from the saved value. It reports success only when a non-empty id was obtained. The command
 * carries no fields, so writeToParcel writes nothing and the creator returns a fresh instance.
 */
package com.zennezo.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

import java.net.HttpURLConnection;

public class UpdateAdvertisingIdCommand extends ServiceCommand {

    @Override
    public Bundle run() {
        final Bundle result = new Bundle();
        final Context context = getContext();
        final String adId = AdUtils.getAdvertisingIdInternal(context);
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        final String key = "ad_advertising_id";
        // TextUtils.equals treats two nulls as equal, so a missing id with nothing saved skips the
        // write. commit() writes synchronously before the status is set. Putting a null string
        // removes the key.
        if (!TextUtils.equals(sharedPreferences.getString(key, null), adId)) {
            sharedPreferences.edit().putString(key, adId).commit();
        }
        // A null or empty id yields ERROR with 500 even though the preference write above has
        // already run.
        if (!TextUtils.isEmpty(adId)) {
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<UpdateAdvertisingIdCommand> CREATOR =
            new Parcelable.Creator<UpdateAdvertisingIdCommand>() {
        @Override
        public UpdateAdvertisingIdCommand createFromParcel(Parcel in) {
            return new UpdateAdvertisingIdCommand();
        }

        @Override
        public UpdateAdvertisingIdCommand[] newArray(int size) {
            return new UpdateAdvertisingIdCommand[size];
        }
    };
}
