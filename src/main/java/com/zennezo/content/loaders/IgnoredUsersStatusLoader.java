/*
 * Queries the ignored-users table for rows owned by one local user whose state is at least 16 and
 * below 32. The second constructor also narrows the query to one author's GUID. convertData folds
 * the author_guid column of every returned row into an IgnoredUserStatus. Both constructors set a
 * 500 ms update throttle.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Author;
import com.zennezo.utils.CursorConvertLoader;

public class IgnoredUsersStatusLoader extends CursorConvertLoader<IgnoredUserStatus> {
    public static final Uri CONTENT_URI = WTECommunityContract.IgnoredUsers.CONTENT_URI;

    public static final String[] PROJECTION = {
            "author_guid"
    };

    /**
     * The local user id that both forms of the query filter on; callers read it back through
     * getUserLocalId.
     */
    public long userLocalId;

    /**
     * Set only by the per-author constructor; it stays null when the loader covers every author of
     * the user.
     */
    @Nullable
    public Author entry;

    public IgnoredUsersStatusLoader(@NonNull Context context,
                                    long userLocalId) {
        // The selection args fill the placeholders in order: the user id, the lower state bound 16
        // and the exclusive upper bound 32. A row with state 31 matches and a row with state 32
        // does not.
        super(context,
                CONTENT_URI,
                PROJECTION,
                "user_id=? AND state>=? AND state<?",
                new String[] {String.valueOf(userLocalId),
                        String.valueOf(16),
                        String.valueOf(32)},
                null);

        this.userLocalId = userLocalId;

        setUpdateThrottle(500L);
    }

    public IgnoredUsersStatusLoader(@NonNull Context context,
                                    long userLocalId,
                                    @NonNull Author entry) {
        super(context,
                CONTENT_URI,
                PROJECTION,
                "user_id=? AND author_guid=? AND state>=? AND state<?",
                new String[] {
                        String.valueOf(userLocalId),
                        entry.getGuid(),
                        String.valueOf(16),
                        String.valueOf(32)},
                null);

        this.entry = entry;
        this.userLocalId = userLocalId;

        setUpdateThrottle(500L);
    }

    @Nullable
    public Author getEntry() {
        return this.entry;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    @Override
    public IgnoredUserStatus convertData(Cursor cursor) {
        // Rows are read with moveToNext from the cursor's current position onward. Column 0 is
        // author_guid, the only projected column, and a GUID that appears twice ends up as one set
        // entry.
        IgnoredUserStatus result = new IgnoredUserStatus(cursor.getCount());
        while (cursor.moveToNext()) {
            result.addGuid(cursor.getString(0));
        }
        return result;
    }
}
