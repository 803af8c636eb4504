/*
 * Fetches the "parentingnotifications" configuration through ConfigBaseCommand and parses it into
 * a list of ParentingNotification with ParentingNotificationsReader. A non-empty list is passed to
 * SaveParentingNotificationsConfigCommand, whose result bundle is merged into this command's
 * result. The whole run is wrapped in that save command's static lock and unlock, so the fetch and
 * the nested save both run while the lock is held. A null or empty list is reported as an error
 * with HTTP 500.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.commands.SaveParentingNotificationsConfigCommand;
import com.zennezo.content.model.ParentingNotification;
import com.zennezo.net.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class SaveParentingNotificationsServerConfigCommand
        extends ConfigBaseCommand<List<ParentingNotification>> {

    public SaveParentingNotificationsServerConfigCommand(
            @Nullable Account account
    ) {
        super(account, "parentingnotifications");
    }

    @NonNull
    @Override
    public Bundle run() {
        try {
            // The finally block releases the lock whether super.run() returns normally or throws.
            SaveParentingNotificationsConfigCommand.lock();
            return super.run();
        } finally {
            SaveParentingNotificationsConfigCommand.unlock();
        }
    }

    @Override
    public void onConfig(List<ParentingNotification> notifications, int configVersion, Bundle result) {
        // A null list from the reader and an empty list are both treated as failure, and nothing
        // is saved.
        if (notifications == null || notifications.isEmpty()) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            // The nested save runs synchronously with this command's context, while the lock taken
            // in run is still held.
            Bundle saveCmdResult = new SaveParentingNotificationsConfigCommand(notifications)
                    .call(getContext());
            // putAll overwrites keys already in result, so the nested command's status replaces
            // any set earlier.
            result.putAll(saveCmdResult);
        }
    }

    @Override
    public List<ParentingNotification> onReadConfig(JsonReader reader) throws IOException {
        // Parsing is delegated entirely to ParentingNotificationsReader.
        return ParentingNotificationsReader.read(reader);
    }

    public static final Parcelable.Creator<SaveParentingNotificationsServerConfigCommand> CREATOR
            = new Parcelable.Creator<SaveParentingNotificationsServerConfigCommand>() {
        @Override
        public SaveParentingNotificationsServerConfigCommand createFromParcel(Parcel in) {
            return new SaveParentingNotificationsServerConfigCommand(in);
        }

        @Override
        public SaveParentingNotificationsServerConfigCommand[] newArray(int size) {
            return new SaveParentingNotificationsServerConfigCommand[size];
        }
    };

    public SaveParentingNotificationsServerConfigCommand(Parcel in) {
        super(in);
    }
}
