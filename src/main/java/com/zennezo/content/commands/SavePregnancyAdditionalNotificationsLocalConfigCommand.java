/*
 * Seeds the pregnancy additional notifications table from the bundled JSON asset, but only when
 * the table is empty. run() takes the lock owned by
 * SavePregnancyAdditionalNotificationsConfigCommand, counts existing rows, and if there are none
 * parses the asset and hands the list to that command, which does the actual saving. It then
 * copies that command's result bundle into its own. The lock is released and the streams closed in
 * finally, whatever path was taken. The command carries no state, so its parcel form is empty and
 * all instances compare equal.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.PregnancyAdditionalNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.PregnancyAdditionalNotificationsReader;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Command to insert/update pregnancy additional config from JSON asset file.
 */
public class SavePregnancyAdditionalNotificationsLocalConfigCommand extends ServiceCommand {

    public static final String TAG = SavePregnancyAdditionalNotificationsLocalConfigCommand.class.getName();

    public SavePregnancyAdditionalNotificationsLocalConfigCommand() {
    }

    @NonNull
    @Override
    public Bundle run() {
        final Bundle result = new Bundle();
        // Init status.
        boolean success = true;
        InputStream assetInputStream = null;
        JsonReader jsonReader = null;
        try {
            // Taken inside the try so that the finally below always releases it; holding it across
            // the row count and the save keeps the empty check and the insert together.
            SavePregnancyAdditionalNotificationsConfigCommand.lock();
            final Context context = getContext();
            ContentResolver contentResolver = context.getContentResolver();
            // Check if there is some data inside the table already.
            final long rowsCount = ContentProviderUtils.getRowsCount(
                    contentResolver,
                    WTEContentContract.PregnancyAdditionalNotifications.CONTENT_URI
            );
            // If insert operation has already been done then exit.
            if (rowsCount == 0) {
                assetInputStream = context.getAssets()
                        .open("json/pregnancy_additional_notifications.json", AssetManager.ACCESS_STREAMING);
                jsonReader = new JsonReader(new InputStreamReader(assetInputStream, StandardCharsets.UTF_8));
                final List<PregnancyAdditionalNotification> list =
                        PregnancyAdditionalNotificationsReader.read(jsonReader);
                // An empty parsed list also leaves success true, so nothing is saved and the
                // result is SUCCESS.
                if (!list.isEmpty()) {
                    SavePregnancyAdditionalNotificationsConfigCommand command =
                            new SavePregnancyAdditionalNotificationsConfigCommand(list);
                    // Try to insert data.
                    final Bundle savingBundle = command.call(getContext());
                    result.putAll(savingBundle);
                    // The copied status is overwritten below with SUCCESS 200 or ERROR 500, so
                    // only its success or failure carries through.
                    success = Status.getStatus(savingBundle) == Status.SUCCESS;
                }
            }
        } catch (IOException e) {
            success = false;
            logException("Cannot read local config", e);
            Status.ERROR.setStatus(result, 500);
        } finally {
            SavePregnancyAdditionalNotificationsConfigCommand.unlock();
            // Either argument may still be null if the table was not empty or opening the asset
            // failed.
            IOUtils.closeQuietly(jsonReader, assetInputStream);
        }

        if (success) {
            Status.SUCCESS.setStatus(result, 200);
        } else {
            Status.ERROR.setStatus(result, 500);
        }

        return result;
    }

    /**
     * Uses the saving command's ACTION rather than an action of its own.
     */
    public void submit(@NonNull Context context) {
        submit(context, SavePregnancyAdditionalNotificationsConfigCommand.ACTION);
    }

    /**
     * There are no fields, so any two instances of this exact class are equal; hashCode matches by
     * hashing the class.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    /**
     * Writes nothing, matching the Parcel constructor below, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SavePregnancyAdditionalNotificationsLocalConfigCommand> CREATOR =
            new Parcelable.Creator<SavePregnancyAdditionalNotificationsLocalConfigCommand>() {
        public SavePregnancyAdditionalNotificationsLocalConfigCommand createFromParcel(Parcel source) {
            return new SavePregnancyAdditionalNotificationsLocalConfigCommand(source);
        }

        public SavePregnancyAdditionalNotificationsLocalConfigCommand[] newArray(int size) {
            return new SavePregnancyAdditionalNotificationsLocalConfigCommand[size];
        }
    };

    public SavePregnancyAdditionalNotificationsLocalConfigCommand(Parcel in) {
    }
}
