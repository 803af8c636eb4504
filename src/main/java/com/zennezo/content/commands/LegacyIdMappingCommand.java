/*
 * Loads a semicolon-separated asset into a map from legacy IDs to new IDs. buildResult reads the
 * whole asset as UTF-8 and passes the first line to readHeader, which creates idMap and finds the
 * "legacyId" and "newId" columns. Each later line goes to readRow. The result reports SUCCESS only
 * if at least one pair was stored, and the command can't be parceled.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import app.bridge.status.ResultStatus;

import com.zennezo.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public final class LegacyIdMappingCommand extends JobSchedulingCommand {

    public final String assetName;
    /**
     * Used only to presize idMap; a value of zero or less gives the default capacity.
     */
    public final int expectedSize;

    /**
     * Created and indexed by readHeader, so readHeader must run before any readRow call.
     */
    public HashMap idMap;
    public int legacyIdIndex;
    public int newIdIndex;

    public LegacyIdMappingCommand(String assetName, int expectedSize) {
        this.assetName = assetName;
        this.expectedSize = expectedSize;
    }

    @Override
    public final Bundle buildResult() {
        String asset = this.assetName;
        BufferedReader br = null;

        final Bundle result = new Bundle(1);

        try {
            AssetManager am = context.getAssets();

            InputStream is = am.open(asset, AssetManager.ACCESS_BUFFER);

            String content = CommonUtils.readStream(is, StandardCharsets.UTF_8.name());
            br = new BufferedReader(new StringReader(content));
            String line = br.readLine();
            String[] header = line.split(";");
            int columnsCount = header.length;

            readHeader(header);

            while ((line = br.readLine()) != null) {
                String[] columns = line.split(";");
                // Short rows are padded with empty strings up to the header width so readRow can
                // index any header column; with three header columns, "a;b" becomes {"a", "b",
                // ""}. split drops trailing empty strings, so "a;b;" also gives two entries and is
                // padded the same way.
                if (columns.length < columnsCount) {
                    int filled = columns.length;
                    columns = Arrays.copyOf(columns, columnsCount);
                    Arrays.fill(columns, filled, columnsCount, "");
                }
                readRow(columns);
            }

            if ((this.idMap != null) && !this.idMap.isEmpty()) {
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            }

        } catch (IOException e) {
            // On IOException the failure is logged, and the bundle is returned without any status
            // written.
            logFailure("Unable to parse " + asset, e);
        } finally {
            CommonUtils.closeQuietly(br);
        }

        return result;
    }

    public final void readHeader(final String[] header) {
        int expectedSize = this.expectedSize;
        // Requesting expectedSize / 0.75 + 1 keeps the map under the default load factor; 300
        // expected entries request a capacity of 401.
        this.idMap = (expectedSize > 0) ? new HashMap((int)(expectedSize / .75f) + 1) : new HashMap();
        final int[] out = new int[2];
        // Both indexes start at -1 and are replaced by the position of the matching header name;
        // if a name appears twice, the later column wins.
        for (int i = 0; i < 2; ++i) {
            out[i] = -1;
        }
        int colIdx = 0;
        for (String item : header) {
            if ("legacyId".equals(item)) {
                out[0] = colIdx;
            } else if ("newId".equals(item)) {
                out[1] = colIdx;
            }
            ++colIdx;
        }
        this.legacyIdIndex = out[0];
        this.newIdIndex = out[1];
    }

    public final void readRow(final String[] columns) {
        String legacyId = columns[this.legacyIdIndex].trim();
        String newId = columns[this.newIdIndex].trim();
        // Rows where either ID is blank after trimming are skipped; a repeated legacy ID keeps the
        // last new ID seen.
        if (!TextUtils.isEmpty(legacyId) && !TextUtils.isEmpty(newId)) {
            this.idMap.put(legacyId, newId);
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        throw new UnsupportedOperationException();
    }
}
