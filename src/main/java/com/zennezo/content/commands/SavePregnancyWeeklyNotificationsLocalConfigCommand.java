/*
 * Seeds the pregnancy weekly notifications table from the bundled JSON asset, but only when that
 * table is empty. run() holds SavePregnancyWeeklyNotificationsConfigCommand's LOCK while it counts
 * rows, parses the asset and runs that command on the parsed list. It then copies the command's
 * result bundle into its own. The finally block releases the lock and closes both streams on every
 * path. The command has no fields, so it parcels to nothing and all instances are equal.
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
import com.zennezo.content.model.PregnancyWeekNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.PregnancyWeekNotificationsReader;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SavePregnancyWeeklyNotificationsLocalConfigCommand extends ServiceCommand {

    public static final String TAG = SavePregnancyWeeklyNotificationsLocalConfigCommand.class.getName();

    public SavePregnancyWeeklyNotificationsLocalConfigCommand() {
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
            // Acquired inside the try, so the finally block always releases it, even when the
            // table is already filled.
            SavePregnancyWeeklyNotificationsConfigCommand.lock();
            final Context context = getContext();
            ContentResolver contentResolver = context.getContentResolver();
            // Check if there is some data inside the table already.
            final long rowsCount = ContentProviderUtils.getRowsCount(
                    contentResolver,
                    WTEContentContract.PregnancyWeeklyNotifications.CONTENT_URI
            );
            // If insert operation has already been done then exit.
            if (rowsCount == 0) {
                assetInputStream = context.getAssets().open(
                        "json/pregnancy_weekly_notifications.json", AssetManager.ACCESS_STREAMING
                );
                jsonReader = new JsonReader(new InputStreamReader(assetInputStream, StandardCharsets.UTF_8));
                final List<PregnancyWeekNotification> list = PregnancyWeekNotificationsReader.read(jsonReader);
                // A parsed list with no entries saves nothing and still counts as success.
                if (!list.isEmpty()) {
                    SavePregnancyWeeklyNotificationsConfigCommand command = new SavePregnancyWeeklyNotificationsConfigCommand(list);
                    // Try to insert data.
                    final Bundle savingBundle = command.call(getContext());
                    result.putAll(savingBundle);
                    // The copied status is replaced below by SUCCESS 200 or ERROR 500 according to
                    // this flag.
                    success = Status.getStatus(savingBundle) == Status.SUCCESS;
                }
            }
        } catch (IOException e) {
            success = false;
            logException("Cannot read local config", e);
            Status.ERROR.setStatus(result, 500);
        } finally {
            SavePregnancyWeeklyNotificationsConfigCommand.unlock();
            // Either reference can be null here, for example when the table was not empty.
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
     * Submits under the saving command's ACTION, not under an action of this class.
     */
    public void submit(@NonNull Context context) {
        submit(context, SavePregnancyWeeklyNotificationsConfigCommand.ACTION);
    }

    /**
     * Without state, every instance of this exact class equals every other, and hashCode hashes
     * the class to match.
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
     * Intentionally empty, matching the Parcel constructor, which reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SavePregnancyWeeklyNotificationsLocalConfigCommand> CREATOR =
            new Parcelable.Creator<SavePregnancyWeeklyNotificationsLocalConfigCommand>() {
                public SavePregnancyWeeklyNotificationsLocalConfigCommand createFromParcel(Parcel source) {
                    return new SavePregnancyWeeklyNotificationsLocalConfigCommand(source);
                }

                public SavePregnancyWeeklyNotificationsLocalConfigCommand[] newArray(int size) {
                    return new SavePregnancyWeeklyNotificationsLocalConfigCommand[size];
                }
            };

    public SavePregnancyWeeklyNotificationsLocalConfigCommand(Parcel in) {
    }
}
