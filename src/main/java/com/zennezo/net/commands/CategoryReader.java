/*
 * Builds a community Category from one streamed JSON value and consumes that value whole, whether
 * it is null, invalid or valid, so the caller's reader moves on to the next token. Members may
 * come in any order, and unknown ones are skipped. The category is built only after the object
 * closes.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Category;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;

/**
 * Reads a group category from the server's JSON.
 */
public final class CategoryReader {

    /**
     * Returns null for a JSON null, or without an Id or a Name.
     */
    @Nullable
    public static Category readCategory(@NonNull JsonReader reader) throws IOException {
        // The null is consumed, not just peeked at, so the enclosing array or object stays
        // readable.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String guid = null;
        String title = null;
        String description = null;
        String imageUrl = null;
        String parentId = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Id":
                    guid = ContentUtils.optString(reader, null);
                    break;
                case "Name":
                    title = ContentUtils.optString(reader, null);
                    break;
                case "Description":
                    description = ContentUtils.optString(reader, null);
                    break;
                case "ImageUrl":
                    // The image URL goes through UrlUtils.fixImageUrl before it is stored; the
                    // other strings are kept as read.
                    imageUrl = UrlUtils.fixImageUrl(ContentUtils.optString(reader, null));
                    break;
                case "ParentId":
                    parentId = ContentUtils.optString(reader, null);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // TextUtils.isEmpty treats null and "" alike, so {"Id":"7","Name":""} gives null.
        // Description, ImageUrl and ParentId may all be missing.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(title)) {
            return null;
        }
        return new Category()
                .setGuid(guid)
                .setTitle(title)
                .setDescription(description)
                .setCoverImageUrl(imageUrl)
                .setParentId(parentId);
    }
}
