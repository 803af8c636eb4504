/*
 * Reads one newsletter object into a Newsletter, or returns null for a JSON null or when GroupId
 * or GroupTitle is empty. Fields are gathered into locals, names it doesn't know are skipped, and
 * the object is built only after endObject, so the reader always ends past the object.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Newsletter;

import java.io.IOException;

/**
 * Reads one newsletter (a community group's e-mail digest) and whether the user gets it.
 */
public final class NewsletterParser {

    /**
     * Only the static parse is meant to be used.
     */
    private NewsletterParser() {
    }

    /**
     * Reads {"GroupId", "GroupTitle", "GroupType", "IsSubscribed"}.
     *
     * @return null for a JSON null or a newsletter without id or title.
     */
    @Nullable
    public static Newsletter parse(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String groupId = null;
        String title = null;
        // GROUP is the type when GroupType is absent, and it is also the fallback passed to
        // getType.
        GroupType type = GroupType.GROUP;
        boolean subscribed = false;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "GroupId":
                    groupId = ContentUtils.optString(reader, null);
                    break;
                case "GroupTitle":
                    title = ContentUtils.optString(reader, null);
                    break;
                case "GroupType":
                    type = GroupTypeUtils.getType(ContentUtils.optString(reader, null), GroupType.GROUP);
                    break;
                case "IsSubscribed":
                    subscribed = ContentUtils.optBoolean(reader, false);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // The check comes after endObject, so a rejected newsletter still leaves the reader
        // aligned for the next one.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(title)) {
            return null;
        }
        return new Newsletter(type)
                .setGroupGuid(groupId)
                .setTitle(title)
                .setSubscribed(subscribed);
    }
}
