/*
 * Deletes the .xml and .bak files behind a named shared-preferences store and reports the outcome
 * in a status bundle. Both run and isCleanupRequired build their paths from getPrefsPath plus each
 * SUFFIXES entry, so a caller can check isCleanupRequired before queuing the command.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

import java.io.File;

public class RemoveLegacyPreferenceFileCommand extends ServiceCommand {
    public static final String[] SUFFIXES = {".xml", ".bak"};

    public static final Parcelable.Creator<RemoveLegacyPreferenceFileCommand> CREATOR =
            new Parcelable.Creator<RemoveLegacyPreferenceFileCommand>() {
        @Override
        public RemoveLegacyPreferenceFileCommand createFromParcel(Parcel source) {
            String preferenceName = source.readString();
            return new RemoveLegacyPreferenceFileCommand(preferenceName);
        }

        @Override
        public RemoveLegacyPreferenceFileCommand[] newArray(int size) {
            return new RemoveLegacyPreferenceFileCommand[size];
        }
    };

    public final String preferenceName;

    public RemoveLegacyPreferenceFileCommand(@NonNull String preferenceName) {
        this.preferenceName = preferenceName;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle status = new Bundle(3);
        final String prefsFile = getPrefsPath(getContext(), this.preferenceName);
        boolean success = true;
        for (String suffix : SUFFIXES) {
            File f = new File(prefsFile + suffix);
            if (f.exists()) {
                // A file that does not exist is skipped and counts as success. The &= operator
                // still evaluates delete() for every present file, so a failed .xml delete does
                // not stop the .bak attempt, but any single failure yields status 500.
                success &= f.delete();
            }
        }
        if (success) {
            Status.SUCCESS.setStatus(status, 200);
        } else {
            Status.ERROR.setStatus(status, 500);
        }
        return status;
    }

    /**
     * Takes the parent of getFilesDir() and appends shared_prefs and the name: a files dir of
     * /data/data/app/files and name settings give /data/data/app/shared_prefs/settings, to which
     * callers add each suffix.
     */
    @NonNull
    public static String getPrefsPath(Context context, String prefsName) {
        File dataDir = context.getFilesDir();
        String parent = dataDir.getParent();
        return parent + File.separator
                + "shared_prefs"
                + File.separator + prefsName;
    }

    /**
     * Returns true as soon as either suffixed file exists, so false means run would have nothing
     * to delete.
     */
    public static boolean isCleanupRequired(@NonNull Context context, @NonNull String prefsName) {
        final String prefsFile = getPrefsPath(context, prefsName);
        for (String suffix : SUFFIXES) {
            File f = new File(prefsFile + suffix);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the name, which CREATOR reads back as its single field.
        dest.writeString(preferenceName);
    }
}
