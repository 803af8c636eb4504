package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;

import app.sync2.BookmarkedTopicsContract;
import app.feed.model.GroupTypeCodec;

import com.zennezo.utils.ConvertingCursorLoader;

/**
 * A loader which retrieves item keys for the particular user.
 */
public final class ViewedItemsLoader extends ConvertingCursorLoader {

    /**
     * Column order matters: convertCursor reads index 0 as guid and index 1 as item_type.
     */
    public static final String[] PROJECTION = new String[] {
            "guid",
            "item_type"
    };
    public static final Uri CONTENT_URI = BookmarkedTopicsContract.contentUri;

    /**
     * Instantiates a new loader.
     * @param context The context.
     * @param userId The user id.
     */
    public ViewedItemsLoader(Context context, long userId) {
        // State must lie in [16, 32): 16 is included, 32 is excluded.
        super(context, CONTENT_URI, PROJECTION,
                "user_id=? AND state>=? AND state<?",
                new String[] {
                        String.valueOf(userId),
                        String.valueOf(16),
                        String.valueOf(32)
                },
                null);
        // Reloads caused by content changes are throttled to one per 500 ms.
        setUpdateThrottle(500L);
    }

    /**
     * Instantiates a new loader.
     * @param context The context.
     * @param userId The user id.
     * @param itemType The item type,
     * @param itemId The item id.
     */
    public ViewedItemsLoader(Context context, long userId, int itemType,
                             String itemId) {
        // Narrows the query to a single item. itemType is encoded with the same codec that
        // ItemKeySet.containsItem uses.
        super(context, CONTENT_URI, PROJECTION,
                "user_id=? AND guid=? AND item_type=? AND state>=? AND state<?",
                new String[] {
                        String.valueOf(userId),
                        itemId,
                        GroupTypeCodec.encode(itemType),
                        String.valueOf(16),
                        String.valueOf(32)
                },
                null);
        setUpdateThrottle(500L);
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        cursor.getCount();
        HashSet set = new HashSet();
        ItemKeySet ids = new ItemKeySet(set);
        // Each key combines guid and item_type, and duplicates collapse in the set. An empty
        // cursor returns a new empty instance, not EMPTY.
        while (cursor.moveToNext()) {
            String itemKey =
                    cursor.getString(0) + cursor.getString(1);
            ids.keys.add(itemKey);
        }
        return ids;
    }
}
