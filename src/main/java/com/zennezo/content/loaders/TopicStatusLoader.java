/*
 * Loads a user's bookmarked topics into a TopicStatus. One constructor loads all bookmarks for the
 * user, and the other checks a single object id and group type. Both keep only rows whose state
 * lies in the half-open range from 16 up to but not including 32. Both limit reloads to once per
 * 500 ms.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.utils.CursorConvertLoader;

public class TopicStatusLoader extends CursorConvertLoader<TopicStatus> {

    public long userLocalId;

    /**
     * The column order guid, then item_type, matches the key order used by
     * TopicStatus.addBookmark.
     */
    public static final String[] PROJECTION = {"guid", "item_type"};

    public static final Uri CONTENT_URI = WTECommunityContract.BookmarkedTopics.CONTENT_URI;

    public TopicStatusLoader(@NonNull Context context,
                             long userLocalId) {
        super(context,
                CONTENT_URI,
                PROJECTION,
                "user_id=? AND state>=? AND state<?",
                new String[]{String.valueOf(userLocalId),
                        String.valueOf(16),
                        String.valueOf(32)},
                null);
        this.userLocalId = userLocalId;
        // Reloads triggered by content changes are spaced at least 500 ms apart.
        setUpdateThrottle(500L);
    }

    public TopicStatusLoader(@NonNull Context context,
                             long userLocalId,
                             @NonNull GroupType groupType,
                             @NonNull String objectId) {
        // Narrows the same query to one guid and one item_type, given as the GroupType name, so
        // the result holds at most the bookmarks for that one object.
        super(context,
                CONTENT_URI,
                PROJECTION,
                "user_id=? AND guid=? AND item_type=? AND state>=? AND state<?",
                new String[]{String.valueOf(userLocalId),
                        objectId,
                        groupType.name(),
                        String.valueOf(16),
                        String.valueOf(32)},
                null);
        this.userLocalId = userLocalId;
        setUpdateThrottle(500L);
    }

    @Override
    public TopicStatus convertData(Cursor cursor) {
        // Each row adds guid+item_type, which is the same key isBookmarked builds from a guid and
        // an enum name.
        TopicStatus status = new TopicStatus(cursor.getCount());
        while (cursor.moveToNext()) {
            status.addBookmark(cursor.getString(0), cursor.getString(1));
        }
        return status;
    }

    public long getUserLocalId() {
        return userLocalId;
    }
}
