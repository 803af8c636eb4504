/*
 * Parses community users from a streaming JsonReader. readUser turns one JSON object into a
 * CommunityUser, filling only the fields it recognises. It returns null for a JSON null and
 * consumes that token. readUsers reads an array through readUser and drops entries that come back
 * null.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.CommunityUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommunityUserReader {
    @Nullable
    public static CommunityUser readUser(@NonNull JsonReader reader) throws IOException {
        CommunityUser user = null;

        if (reader.peek() != JsonToken.NULL) {
            user = new CommunityUser();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "Id":
                        // -1L is passed to optLong as the fallback id.
                        user.setId(ContentUtils.optLong(reader, -1L));
                        break;
                    case "Role":
                        user.setRole(ContentUtils.optString(reader, null));
                        break;
                    case "Name":
                        user.setName(ContentUtils.optString(reader, null));
                        break;
                    case "AvatarUrl":
                        String avatarUrl = ContentUtils.optString(reader, null);
                        // An empty avatar URL is stored as null, so an empty string and a missing
                        // value end up the same for the caller.
                        user.setAvatarUrl(TextUtils.isEmpty(avatarUrl) ? null : avatarUrl);
                        break;
                    case "Email":
                        user.setEmail(ContentUtils.optString(reader, null));
                        break;
                    case "IsBannedUser":
                        user.setIsBannedUser(ContentUtils.optBoolean(reader, false));
                        break;
                    // Unknown keys are skipped so extra server fields do not derail the stream
                    // position.
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            // The null token is consumed so the reader moves on to the next value.
            reader.skipValue();
        }
        return user;
    }

    @NonNull
    public static List<CommunityUser> readUsers(@NonNull JsonReader reader) throws IOException {
        List<CommunityUser> users = new ArrayList<>();
        // Unlike readUser, this expects an array and does not accept a JSON null at this position;
        // JsonReader.beginArray throws on any other token.
        reader.beginArray();
        while (reader.hasNext()) {
            CommunityUser user = CommunityUserReader.readUser(reader);
            // Null elements are dropped; for example, [{"Id":1}, null] gives a list with a single
            // user.
            if (user != null) {
                users.add(user);
            }
        }
        reader.endArray();
        return users;
    }
}
