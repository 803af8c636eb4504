/*
 * Reads a CSV asset whose header names legacyId and newId columns into a map from each legacy id
 * to its new id. onFileStart allocates the map and finds both columns in the header, and onRow
 * adds trimmed pairs using those indexes. onFileEnd marks the output SUCCESS with 200 only if at
 * least one pair was kept, otherwise ERROR with 500. loadMapping builds the command, runs it with
 * call and returns its map or an empty immutable one. writeToParcel throws, so the command cannot
 * be written to a Parcel.
 */
package com.zennezo.content.commands;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.Status;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ParcelCreator")
public class ParseVideoIdsMappingCommand extends CSVParserCommand {

    public Map<String,String> result;
    public int legacyIdIndex;
    public int newIdIndex;
    public final int expectedSize;

    public ParseVideoIdsMappingCommand(@NonNull String assetFileName, int expectedSize) {
        super(assetFileName);
        this.expectedSize = expectedSize;
    }

    @NonNull
    public static Map<String,String> loadMapping(@NonNull Context context, @NonNull String csvFilePath, int expectedSize) {
        ParseVideoIdsMappingCommand command = new ParseVideoIdsMappingCommand(csvFilePath, expectedSize);
        command.call(context);
        Map<String,String> mapping = command.getResult();
        if (mapping == null) {
            mapping = Collections.emptyMap();
        }
        return mapping;
    }

    @Override
    public InputStream openInputStream(@NonNull Context context, @NonNull String uri) throws IOException {
        return context.getAssets().open(uri, AssetManager.ACCESS_STREAMING);
    }

    @Override
    public void onFileEnd(@NonNull Bundle outData) {
        if (result != null && !result.isEmpty()) {
            Status.SUCCESS.setStatus(outData, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(outData, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    @Override
    public void onFileStart(@NonNull String[] columns) {
        // Sizing to expectedSize / 0.75 + 1 fits every entry under the default load factor without
        // rehashing: 41 gives 55 and 591 gives 789. Zero or less uses the default capacity.
        result = expectedSize > 0
                ? new HashMap<>((int)(expectedSize / 0.75F) + 1)
                : new HashMap<>();
        // Both indexes stay -1 if the header lacks that column name, and onRow then throws
        // ArrayIndexOutOfBoundsException, so both names must be present.
        int nidx = -1;
        int oidx = -1;
        for (int i = 0, mi = columns.length; i < mi; i++) {
            String name = columns[i];
            if (TextUtils.equals("legacyId", name)) {
                oidx = i;
            } else if (TextUtils.equals("newId", name)) {
                nidx = i;
            }
        }
        this.newIdIndex = nidx;
        this.legacyIdIndex = oidx;
    }

    @Override
    public void onRow(@NonNull String[] row) {
        String id = row[legacyIdIndex].trim();
        String newId = row[newIdIndex].trim();
        // A row with either id blank after trimming is skipped; a repeated legacy id keeps the new
        // id from the last such row.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(newId)) {
            result.put(id, newId);
        }
    }

    @NonNull
    public static Map<String,String> getBrightcoveJwInstance(@NonNull Context context) {
        return loadMapping(context, "csv/video_ids_brightcove_jw.csv", 41);
    }

    @NonNull
    public static Map<String,String> getIgnJwInstance(@NonNull Context context) {
        return loadMapping(context, "csv/video_ids_ing_jw.csv", 591);
    }

    @Nullable
    public Map<String, String> getResult() {
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        throw new UnsupportedOperationException();
    }
}
