/*
 * Removes a named shared-preferences file and its backup by building their paths next to the app's
 * files directory. prefsExist checks the same paths without deleting anything. The result reports
 * SUCCESS when every existing file was deleted, so files that are already absent count as success.
 * Only the name is parceled.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Remove user preferences file.
 *
 */
public final class RemovePrefsCommand extends JobSchedulingCommand {

    /**
     * Each suffix is appended to the base path, giving one file per suffix to check or delete.
     */
    public static final String[] prefsSuffixes = new String[] {
            ".xml",
            ".bak"
        };

    public final String prefsName;

    public RemovePrefsCommand(String prefsName) {
        this.prefsName = prefsName;
    }

    public static String getPrefsPath(final Context ctx, String prefsName) {
        // The data directory is taken as the parent of getFilesDir, so the name "user" gives
        // "<data>/shared_prefs/user", to which the suffixes add ".xml" or ".bak".
        return ctx.getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator + prefsName;
    }

    public static boolean prefsExist(final Context ctx, String prefsName) {
        String path = getPrefsPath(ctx, prefsName);
        for (String suffix: prefsSuffixes) {
            File file = new File(path + suffix);
            if (file.exists()) {
                // Returns true as soon as either file exists.
                return true;
            }
        }
        return false;
    }

    @Override
    public final Bundle buildResult() {
        final Bundle result = new Bundle(3);

        boolean isDeleted = true;
        String path = getPrefsPath(context, prefsName);
        for (String suffix: prefsSuffixes) {
            File f = new File(path + suffix);
            if (f.exists()) {
                // &= keeps trying the second suffix even if the first delete fails.
                isDeleted &= f.delete();
            }
        }

        if (isDeleted) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }

        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prefsName);
    }

    public static final Parcelable.Creator<RemovePrefsCommand> CREATOR = new androidx.fragment.app.d_2(21);

}
