/*
 * Fetches the "pregnancyweeklynotifications" configuration through ConfigBaseCommand and parses it
 * with PregnancyWeekNotificationsReader. A non-empty list is stored by
 * SavePregnancyWeeklyNotificationsConfigCommand, and that command's result bundle is merged into
 * this one. The whole run holds the save command's static lock, taken before super.run() and
 * released in a finally block. The nested save therefore runs inside the same locked section as
 * the fetch. A null or empty list sets an error status with HTTP 500.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.commands.SavePregnancyWeeklyNotificationsConfigCommand;
import com.zennezo.content.model.PregnancyWeekNotification;
import com.zennezo.net.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class SavePregnancyWeeklyNotificationsServerConfigCommand
        extends ConfigBaseCommand<List<PregnancyWeekNotification>>  {

    public SavePregnancyWeeklyNotificationsServerConfigCommand(
            @Nullable Account account
    ) {
        super(account, "pregnancyweeklynotifications");
    }

    @NonNull
    @Override
    public Bundle run() {
        try {
            // Released in the finally block below whether super.run() returns or throws.
            SavePregnancyWeeklyNotificationsConfigCommand.lock();
            return super.run();
        } finally {
            SavePregnancyWeeklyNotificationsConfigCommand.unlock();
        }
    }

    @Override
    public void onConfig(List<PregnancyWeekNotification> data, int configVersion, Bundle result) {
        // A null parse result and an empty list are both treated as failure, and nothing is saved.
        if (data == null || data.isEmpty()) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            // The save runs synchronously with this command's context, while the lock from run is
            // still held.
            Bundle saveCmdResult = new SavePregnancyWeeklyNotificationsConfigCommand(data)
                    .call(getContext());
            // putAll overwrites matching keys already in result, so the nested command's status
            // takes effect.
            result.putAll(saveCmdResult);
        }
    }

    @Override
    public List<PregnancyWeekNotification> onReadConfig(JsonReader reader) throws IOException {
        // Parsing is delegated entirely to PregnancyWeekNotificationsReader.
        return PregnancyWeekNotificationsReader.read(reader);
    }

    public static final Parcelable.Creator<SavePregnancyWeeklyNotificationsServerConfigCommand> CREATOR
            = new Parcelable.Creator<SavePregnancyWeeklyNotificationsServerConfigCommand>() {
        @Override
        public SavePregnancyWeeklyNotificationsServerConfigCommand createFromParcel(Parcel in) {
            // Restores only the superclass state, because this class adds no fields of its own.
            return new SavePregnancyWeeklyNotificationsServerConfigCommand(in);
        }

        @Override
        public SavePregnancyWeeklyNotificationsServerConfigCommand[] newArray(int size) {
            return new SavePregnancyWeeklyNotificationsServerConfigCommand[size];
        }
    };

    public SavePregnancyWeeklyNotificationsServerConfigCommand(Parcel in) {
        super(in);
    }
}
