/*
 * Deletes per-week JSON files left in a subfolder of the app cache directory for weeks 1 through
 * 42. It reports ERROR with 500 if any existing file fails to delete, otherwise SUCCESS with 200.
 * The command carries no state, so it parcels as nothing and CREATOR builds a fresh instance.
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
import java.net.HttpURLConnection;

public class RemoveLegacyAmazonPrimeDataCommand extends ServiceCommand {

    @NonNull
    public static String buildWeekFilePath(@NonNull Context context,
                                           @NonNull StringBuilder sb,
                                           int week) {
        // Clears the caller's builder first so one builder can be reused across calls; week 7
        // yields the cache path, a separator, the subfolder, a separator, then week7.json.
        sb.delete(0, sb.length());
        sb.append(context.getCacheDir().getPath());
        final String sep = File.separator;
        sb.append(sep);
        sb.append("amazonprime");
        sb.append(sep);
        sb.append("week");
        sb.append(week);
        sb.append(".json");
        return sb.toString();
    }

    @NonNull
    @Override
    public Bundle run() {
        final Bundle outData = new Bundle(3);
        boolean success = true;
        Context context = getContext();
        StringBuilder sb = new StringBuilder();
        // The loop runs w from 1 to 42 inclusive.
        for (int w = 1; w < 43; w++) {
            final String name = buildWeekFilePath(context, sb, w);
            final File file = new File(name);
            if (file.exists()) {
                // &= does not short-circuit, so every remaining file is still deleted after a
                // failure; files that don't exist leave success unchanged.
                success &= file.delete();
            }
        }
        if (success) {
            Status.SUCCESS.setStatus(outData, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(outData, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return outData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<RemoveLegacyAmazonPrimeDataCommand> CREATOR =
            new Parcelable.Creator<RemoveLegacyAmazonPrimeDataCommand>() {
        @Override
        public RemoveLegacyAmazonPrimeDataCommand createFromParcel(Parcel source) {
            return new RemoveLegacyAmazonPrimeDataCommand();
        }

        @Override
        public RemoveLegacyAmazonPrimeDataCommand[] newArray(int size) {
            return new RemoveLegacyAmazonPrimeDataCommand[size];
        }
    };
}
