/*
 * Loads, for one user and one group, the joined-group rows whose guid and item type match and
 * whose state lies in [16, 32). It turns them into an ItemKeySet2 of guid-plus-type strings. The
 * keys are built by the same concatenation as ItemKeySet2.containsKey, so a Group2 can be checked
 * against the result.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.sync2.JoinedGroupsContract;
import com.zennezo.utils.ConvertingCursorLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads an {@link ItemKeySet2} of the items matching the given group.
 */
public final class GuidItemLoader extends ConvertingCursorLoader {
    public static final String[] PROJECTION = {
            "guid",
            "item_type",
    };

    /**
     * Bound in order by the five arguments the first constructor builds: user id, group id,
     * encoded type, and a state range from 16 inclusive to 32 exclusive.
     */
    private static final String WHERE =
            "user_id=? AND guid=? AND item_type=? AND state>=? AND state<?";

    public static final Uri URI = JoinedGroupsContract.contentUri;

    public GuidItemLoader(Context context, long userId, Group2 group) {
        super(context,
                URI,
                PROJECTION,
                WHERE,
                new String[] {
                        String.valueOf(userId),
                        group.groupId,
                        GroupTypeCodec.encode(group.groupType),
                        String.valueOf(16),
                        String.valueOf(32)
                },
                null);
        setUpdateThrottle(500L);
    }

    /**
     * Runs any query unchanged with the default update throttle; the rows must still hold the key
     * parts in columns 0 and 1.
     */
    public GuidItemLoader(Context context, Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public final Object convertCursor(Cursor c) {
        ItemKeySet2 data = ItemKeySet2.EMPTY;
        c.getCount();
        Set keys = new HashSet<>();
        // An empty cursor still yields a new empty set, which equals ItemKeySet2.EMPTY because
        // equality compares the sets.
        data = new ItemKeySet2(keys);
        while (c.moveToNext()) {
            // There is no separator between the parts, matching containsKey, so any guid and type
            // pair that concatenates to the same string gives the same key.
            String key = c.getString(0) + c.getString(1);
            data.keys.add(key);
        }
        return data;
    }
}
