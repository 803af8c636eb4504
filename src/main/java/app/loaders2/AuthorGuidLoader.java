/*
 * Loads one user's author guids from the IgnoredUsersContract URI for rows whose state is at least
 * 16 and below 32. The guids are returned wrapped in an IdSetFilter. Reloads caused by content
 * changes are throttled to one per 500 ms.
 */
package app.loaders2;

import app.sync2.IgnoredUsersContract;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zennezo.utils.ConvertingCursorLoader;

import java.util.HashSet;
import java.util.Set;

public final class AuthorGuidLoader extends ConvertingCursorLoader {
    public static final String[] AUTHOR_PROJECTION = {
            "author_guid"
    };
    public static final Uri CONTENT_URI = IgnoredUsersContract.contentUri;

    public AuthorGuidLoader(Context context, long userId) {
        super(
            context,
            CONTENT_URI,
            AUTHOR_PROJECTION,
            "user_id=? AND state>=? AND state<?",
            new String[]{String.valueOf(userId), String.valueOf(16),
                    String.valueOf(32)},
            null
        );
        setUpdateThrottle(500L);
    }

    @Override
    public Object convertCursor(Cursor c) {
        c.getCount();
        final Set<String> guids = new HashSet<>();
        IdSetFilter entry = new IdSetFilter(guids);
        // Duplicate guids collapse in the set, and the filter sees each added guid because it
        // holds the same set object.
        while (c.moveToNext()) {
            String guid = c.getString(0);
            guids.add(guid);
        }
        return entry;
    }
}
