/*
 * Reads an Author from the current JSON value, which may be an object or a JSON null. The id, name
 * and avatar URL are optional strings, and the avatar is passed through UrlUtils.fixImageUrl. The
 * role id is mapped through UserRoleUtil.toInternalRoleId. An author is built only when both the
 * id and the name are non-empty.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Author;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.community.UserRoleUtil;

import java.io.IOException;

import org.json.JSONException;

public final class AuthorReader {

    @Nullable
    public static Author read(JsonReader reader) throws JSONException, IOException {
        String guid = null;
        String name = null;
        String avatarUrl = null;
        // Stays 0, without going through toInternalRoleId, when the object has no "RoleId" key.
        int roleId = 0;
        // A JSON null is consumed with skipValue, so the reader still moves past the value and the
        // method then returns null.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (key) {
                    case "Id":
                        guid = ContentUtils.optString(reader, null);
                        break;
                    case "Name":
                        name = ContentUtils.optString(reader, null);
                        break;
                    case "AvatarUrl":
                        avatarUrl = UrlUtils.fixImageUrl(ContentUtils.optString(reader, null));
                        break;
                    case "RoleId":
                        roleId = UserRoleUtil.toInternalRoleId(ContentUtils.optInt(reader, 0));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        // Returns null when the value was null or when either "Id" or "Name" is missing or empty.
        // An object with a name but no id is dropped.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(name)) {
            return null;
        }
        return new Author()
                .setName(name)
                .setGuid(guid)
                .setAvatarUrl(avatarUrl)
                .setRoleId(roleId);
    }
}
