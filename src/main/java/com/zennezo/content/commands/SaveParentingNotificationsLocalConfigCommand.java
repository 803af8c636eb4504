/*
 * Seeds the parenting notifications table from a bundled JSON asset when the table is found empty.
 * run() counts the rows while holding the shared lock of SaveParentingNotificationsConfigCommand.
 * Only when the count is zero does it parse json/parenting_notifications.json and run a
 * SaveParentingNotificationsConfigCommand synchronously through call(), merging that command's
 * result Bundle into its own. A non-empty table, or an asset with no entries, counts as success.
 * The command carries no state, so all instances are equal and nothing is parcelled.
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
import com.zennezo.content.model.ParentingNotification;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ParentingNotificationsReader;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SaveParentingNotificationsLocalConfigCommand extends ServiceCommand {
    public static final String TAG = SaveParentingNotificationsLocalConfigCommand.class.getName();

    public SaveParentingNotificationsLocalConfigCommand() {
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle bundle = new Bundle();
        boolean success = false;
        try {
            // Taken before the count check so that the check and the seeding happen under the same
            // lock. The outer finally releases it on every path, including exceptions.
            SaveParentingNotificationsConfigCommand.lock();

            Context context = getContext();
            ContentResolver resolver = context.getContentResolver();
            int count = ContentProviderUtils.getRowsCount(
                    resolver, WTEContentContract.ParentingNotifications.CONTENT_URI);
            if (count == 0) {
                try {
                    AssetManager assetManager = context.getAssets();
                    InputStream is = assetManager.open("json/parenting_notifications.json",
                            AssetManager.ACCESS_STREAMING);
                    JsonReader jsonReader = new JsonReader(
                            new InputStreamReader(is, StandardCharsets.UTF_8));
                    try {
                        List<ParentingNotification> list = ParentingNotificationsReader.read(jsonReader);
                        if (!list.isEmpty()) {
                            SaveParentingNotificationsConfigCommand command =
                                    new SaveParentingNotificationsConfigCommand(list);
                            // Runs the nested command on the same thread, so it executes while
                            // this command still holds the lock. Its Bundle contents are then
                            // merged into this one.
                            Bundle result = command.call(getContext());
                            bundle.putAll(result);
                            success = Status.getStatus(result) == Status.SUCCESS;
                        } else {
                            success = true;
                        }
                    } finally {
                        // Closes both the reader and the stream, whether parsing succeeded or
                        // threw.
                        IOUtils.closeQuietly(jsonReader, is);
                    }
                } catch (IOException ex) {
                    logException("Cannot read local config", ex);
                    Status.ERROR.setStatus(bundle, 500);
                }
            } else {
                success = true;
            }
            // This final status overwrites any status copied from the nested command's Bundle.
            if (success) {
                Status.SUCCESS.setStatus(bundle, 200);
            } else {
                Status.ERROR.setStatus(bundle, 500);
            }
            return bundle;
        } finally {
            SaveParentingNotificationsConfigCommand.unlock();
        }
    }

    public void submit(@NonNull Context context) {
        // Submits under the config command's ACTION rather than an action of its own.
        submit(context, SaveParentingNotificationsConfigCommand.ACTION);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The class has no fields, so any two instances of exactly this class are equal, and
        // hashCode uses the class alone to stay consistent with that.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public SaveParentingNotificationsLocalConfigCommand(Parcel in) {
    }

    public static final Parcelable.Creator<SaveParentingNotificationsLocalConfigCommand> CREATOR = new Parcelable.Creator<SaveParentingNotificationsLocalConfigCommand>() {
        @Override
        public SaveParentingNotificationsLocalConfigCommand createFromParcel(Parcel source) {
            return new SaveParentingNotificationsLocalConfigCommand(source);
        }

        @Override
        public SaveParentingNotificationsLocalConfigCommand[] newArray(int size) {
            return new SaveParentingNotificationsLocalConfigCommand[size];
        }
    };
}
