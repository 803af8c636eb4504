/*
 * Fetches the "weekbyweek" configuration through ConfigBaseCommand and parses it into BabySizes
 * with BabySizesReader. A non-empty result is handed to SaveBabySizesConfigCommand for storage,
 * and its result bundle is merged into this command's result. The whole run holds that save
 * command's static lock, so the fetch and the nested save both happen while it is held. Missing or
 * empty data is reported as an error with HTTP 500.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.commands.SaveBabySizesConfigCommand;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.net.Status;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SaveBabySizesServerConfigCommand extends ConfigBaseCommand<BabySizes> {

    public SaveBabySizesServerConfigCommand(@Nullable Account account) {
        super(account, "weekbyweek");
    }

    @NonNull
    @Override
    public Bundle run() {
        try {
            // The finally block releases the lock whether super.run() returns or throws.
            SaveBabySizesConfigCommand.lock();
            return super.run();
        } finally {
            SaveBabySizesConfigCommand.unlock();
        }
    }

    @Override
    public void onConfig(BabySizes data, int configVersion, Bundle result) {
        // Both a null parse result and an empty size list count as failure, and nothing is saved.
        if (data == null || data.getBabySizes().isEmpty()) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            // putAll copies every entry of the nested result, overwriting keys this result already
            // holds, such as the status.
            Bundle saveCmdResult = new SaveBabySizesConfigCommand(data, true).call(getContext());
            result.putAll(saveCmdResult);
        }
    }

    @Override
    public BabySizes onReadConfig(JsonReader reader) throws IOException {
        // Parsing is delegated entirely to BabySizesReader.
        return BabySizesReader.readBabySizes(reader);
    }

    public static final Parcelable.Creator<SaveBabySizesServerConfigCommand> CREATOR = new Parcelable.Creator<SaveBabySizesServerConfigCommand>() {
        @Override
        public SaveBabySizesServerConfigCommand createFromParcel(Parcel in) {
            return new SaveBabySizesServerConfigCommand(in);
        }

        @Override
        public SaveBabySizesServerConfigCommand[] newArray(int size) {
            return new SaveBabySizesServerConfigCommand[size];
        }
    };

    public SaveBabySizesServerConfigCommand(Parcel in) {
        super(in);
    }
}
