/*
 * Reads a JSON array of tag objects from a streaming JsonReader into a list of Tag. A JSON null is
 * consumed and gives an empty list. Fields other than Id and Name are skipped, and objects without
 * a name are dropped.
 */
package com.zennezo.net.commands;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CommunityTagsReader {
    @NonNull
    public static List<Tag> read(@NonNull JsonReader reader) throws IOException {
        List<Tag> tags = new ArrayList<>();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray();
            while (reader.hasNext()) {
                // These defaults are reset for each object, so a tag without an Id keeps 0 and
                // does not inherit the previous tag's id.
                int id = 0;
                String name = null;

                reader.beginObject();
                while (reader.hasNext()) {
                    String n = reader.nextName();
                    switch (n) {
                        case "Id":
                            id = reader.nextInt();
                            break;
                        case "Name":
                            name = ContentUtils.optString(reader, name);
                            break;
                        default:
                            reader.skipValue();
                    }
                }
                reader.endObject();
                // An object such as {"Id":5} with no Name is read fully but not added to the list.
                if (name != null) {
                    tags.add(new Tag(id, name));
                }
            }
            reader.endArray();
        } else {
            // The null token must still be consumed so the reader is left on the next value.
            reader.skipValue();
        }
        return tags;
    }
}
