/*
 * Fetches the server configuration stored under "pregnancytonepicker" and parses it into a
 * TonePicker. onReadConfig turns the JSON into the model, and onConfig stores it in the result
 * Bundle together with a status. getData lets a receiver read the model back out of that Bundle.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.Nullable;

import com.zennezo.content.model.skintone.TonePicker;
import com.zennezo.net.Status;

import java.io.IOException;

public class SkinTonePickerServerConfigCommand extends ConfigBaseCommand<TonePicker> {
    public static final String SIMPLE_NAME = SkinTonePickerServerConfigCommand.class.getSimpleName();
    /**
     * Bundle key under which onConfig stores the parsed TonePicker and getData reads it back.
     */
    public static final String DATA_KEY = SIMPLE_NAME + ".DATA";

    public SkinTonePickerServerConfigCommand(@Nullable Account account) {
        super(account, "pregnancytonepicker");
    }

    public SkinTonePickerServerConfigCommand(Parcel in) {
        super(in);
    }

    @Nullable
    public static TonePicker getData(@Nullable Bundle resultData) {
        // A null Bundle, or one without DATA_KEY, yields null.
        return resultData == null ? null : ((TonePicker) resultData.getParcelable(DATA_KEY));
    }

    @Override
    public void onConfig(TonePicker result, int httpStatus, Bundle outBundle) {
        // The status comes only from whether parsing produced a model: 500 with ERROR when it is
        // null, otherwise 200 with SUCCESS. The httpStatus parameter does not affect it.
        if (result == null) {
            Status.ERROR.setStatus(outBundle, 500);
        } else {
            outBundle.putParcelable(DATA_KEY, result);
            Status.SUCCESS.setStatus(outBundle, 200);
        }
    }

    @Override
    public com.zennezo.content.model.skintone.TonePicker onReadConfig(JsonReader reader) throws IOException {
        return PregnancySkinToneReader.read(reader);
    }


    public static final Parcelable.Creator<SkinTonePickerServerConfigCommand> CREATOR =
            new Parcelable.Creator<SkinTonePickerServerConfigCommand>() {
        @Override
        public SkinTonePickerServerConfigCommand createFromParcel(Parcel source) {
            return new SkinTonePickerServerConfigCommand(source);
        }

        @Override
        public SkinTonePickerServerConfigCommand[] newArray(int size) {
            return new SkinTonePickerServerConfigCommand[size];
        }
    };
}
