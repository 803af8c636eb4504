/*
 * Fetches the "pregnancyadditionalnotifications" configuration through ConfigBaseCommand and
 * parses it with PregnancyAdditionalNotificationsReader. A non-empty list is stored by
 * SavePregnancyAdditionalNotificationsConfigCommand, and that command's result bundle is merged
 * into this one. The whole run holds the save command's static lock, taken before super.run() and
 * released in a finally block. The nested save therefore runs inside the same locked section as
 * the fetch. A null or empty list sets an error status with HTTP 500 instead of saving.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.commands.SavePregnancyAdditionalNotificationsConfigCommand;
import com.zennezo.content.model.PregnancyAdditionalNotification;
import com.zennezo.net.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class SavePregnancyAdditionalNotificationsServerConfigCommand
        extends ConfigBaseCommand<List<PregnancyAdditionalNotification>>  {

    public SavePregnancyAdditionalNotificationsServerConfigCommand(
            @Nullable Account account
    ) {
        super(account, "pregnancyadditionalnotifications");
    }

    @NonNull
    @Override
    public Bundle run() {
        try {
            // Released in the finally block below whether super.run() returns or throws.
            SavePregnancyAdditionalNotificationsConfigCommand.lock();
            return super.run();
        } finally {
            SavePregnancyAdditionalNotificationsConfigCommand.unlock();
        }
    }

    @Override
    public void onConfig(
            List<PregnancyAdditionalNotification> data,
            int configVersion,
            Bundle result
    ) {
        // A null parse result and an empty list are both reported as failure, and nothing is
        // saved.
        if (data == null || data.isEmpty()) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            // The save runs synchronously with this command's context, while the lock from run is
            // still held.
            Bundle saveCmdResult = new SavePregnancyAdditionalNotificationsConfigCommand(data)
                    .call(getContext());
            // putAll copies every entry of the nested result and overwrites matching keys already
            // in result, including the status.
            result.putAll(saveCmdResult);
        }
    }

    @Override
    public List<PregnancyAdditionalNotification> onReadConfig(JsonReader reader)
            throws IOException {
        // Parsing is delegated entirely to PregnancyAdditionalNotificationsReader.
        return PregnancyAdditionalNotificationsReader.read(reader);
    }

    public static final Parcelable.Creator<SavePregnancyAdditionalNotificationsServerConfigCommand> CREATOR
            = new Parcelable.Creator<SavePregnancyAdditionalNotificationsServerConfigCommand>() {
        @Override
        public SavePregnancyAdditionalNotificationsServerConfigCommand createFromParcel(Parcel in) {
            // Restores only the superclass state, because this class adds no fields of its own.
            return new SavePregnancyAdditionalNotificationsServerConfigCommand(in);
        }

        @Override
        public SavePregnancyAdditionalNotificationsServerConfigCommand[] newArray(int size) {
            return new SavePregnancyAdditionalNotificationsServerConfigCommand[size];
        }
    };

    public SavePregnancyAdditionalNotificationsServerConfigCommand(Parcel in) {
        super(in);
    }
}
