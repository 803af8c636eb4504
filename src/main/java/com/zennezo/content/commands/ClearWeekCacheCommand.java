/*
 * Deletes the cached per-week JSON files for weeks 1 through 42 from a fixed subdirectory of the
 * app cache. It reports SUCCESS only if every file that existed was removed, and a missing file
 * doesn't count as a failure. The command has no state, so writeToParcel writes nothing.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;
import app.error.MappingUtils;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Removes the cached week JSON files.
 *
 */
public final class ClearWeekCacheCommand extends JobSchedulingCommand {

    public ClearWeekCacheCommand() {
    }

    @Override
    public final Bundle buildResult() {
        final Bundle result = new Bundle(3);

        boolean isDeleted = true;
        StringBuilder path = new StringBuilder();
        for (int weekIndex = 1; weekIndex < 43; ++weekIndex) {
            // The reused builder is cleared on each pass and rebuilt from the cache path, so each
            // week's name starts from the same base.
            path.delete(0, path.length());
            path.append(context.getCacheDir().getPath());
            MappingUtils.appendAll(path,
                    File.separator, "amazonprime",
                    File.separator, "week");
            final File file = new File(
                    MappingUtils.appendIntAndString(path, weekIndex, ".json"));
            if (file.exists()) {
                // &= keeps the loop going after a failed delete, so later weeks are still
                // attempted while the overall result stays false.
                isDeleted &= file.delete();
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
    }

    public static final Parcelable.Creator<ClearWeekCacheCommand> CREATOR = new androidx.fragment.app.d_2(20);

}
