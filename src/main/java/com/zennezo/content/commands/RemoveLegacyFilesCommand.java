/*
 * Deletes obsolete files from the app's internal files directory and reports SUCCESS or ERROR in a
 * bundle. Only the first entry of legacyFiles is processed. deleteRecursively treats a missing
 * path as already deleted. The command has no state, so writeToParcel writes nothing.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.bridge.status.ResultStatus;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Remove legacy files.
 *
 */
public final class RemoveLegacyFilesCommand extends JobSchedulingCommand {

    /**
     * Paths are relative to the app's files directory.
     */
    public static final String[] legacyFiles = new String[] {
            "csv/insurer.csv"
    };

    public RemoveLegacyFilesCommand() {
    }

    @Override
    public final Bundle buildResult() {
        final Bundle result = new Bundle(3);

        boolean isDeleted = deleteRecursively(legacyFiles[0]);

        if (isDeleted) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }

        return result;
    }

    /**
     * Resolves path under getFilesDir on each call. A directory's children are deleted first by
     * recursing on the extended relative path, and then the directory itself, because File.delete
     * fails on a non-empty directory. Only the final delete's result is returned, so a child that
     * couldn't be removed shows up as the directory delete failing.
     */
    public final boolean deleteRecursively(final String path) {
        final File root = context.getFilesDir();
        File file = new File(root, path);
        try {
                if (!file.exists()) {
                    return true;
                } else if (file.isDirectory()) {
                        for (File child : file.listFiles()) {
                            deleteRecursively(path + File.separator + child.getName());
                        }
                        return file.delete();
                } else {
                        return file.delete();
                }
        } catch (SecurityException se) {
                // A SecurityException from the existence check, the listing or the delete is
                // logged and reported as false.
                final String errorText = "Cannot delete file: " + path;
                Log.e("RemoveLegacyFilesCommand", errorText, se);
                return false;
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<RemoveLegacyFilesCommand> CREATOR = new androidx.fragment.app.b_2(21);

}
