/*
 * Turns one JSON object into an AdConfig by streaming through its keys. The request id and zone
 * are read as optional strings. The Tiles array is handed to readTiles, which calls readTile for
 * each element, and each tile is reduced to an id and an allowed flag. Unknown keys at both levels
 * are skipped.
 */
package com.zennezo.net.commands;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.articles.AdConfig;

import java.io.IOException;

public class AdConfigReader {

    /**
     * The reader must be positioned at the start of an object, and it is left just past that
     * object's end.
     */
    @NonNull
    public static AdConfig read(@NonNull JsonReader reader) throws IOException {
        AdConfig adConfig = new AdConfig();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "PrebidRequestId":
                    adConfig.setPrebidRequestId(ContentUtils.optString(reader, null));
                    break;
                case "Zone":
                    adConfig.setAdZone(ContentUtils.optString(reader, null));
                    break;
                case "Tiles":
                    readTiles(reader, adConfig);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return adConfig;
    }

    /**
     * Expects a JSON array, not null, at the current position.
     */
    public static void readTiles(JsonReader reader, AdConfig adConfig) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readTile(reader, adConfig);
        }
        reader.endArray();
    }

    public static void readTile(JsonReader reader, AdConfig adConfig) throws IOException {
        reader.beginObject();
        // A tile without a "Disabled" key counts as disabled.
        boolean disabled = true;
        boolean allow = true;
        int id = -1;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Id":
                    id = reader.nextInt();
                    break;
                case "Disabled":
                    disabled = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // Only ids 1 to 3 are stored, so a tile with no "Id" (left at -1) or with id 5 is dropped.
        // Only tile 3 can be disallowed. {"Id":3} and {"Id":3,"Disabled":true} give putTile(3,
        // false), {"Id":3,"Disabled":false} gives putTile(3, true), and {"Id":2,"Disabled":true}
        // still gives putTile(2, true).
        if (id >= 1 && id <= 3) {
            if (id == 3 && disabled) {
                allow = false;
            }
            adConfig.putTile(id, allow);
        }
    }
}
