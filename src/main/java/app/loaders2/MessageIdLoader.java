/*
 * Loads every message id stored under the MessagesReported URI for one user and returns them
 * inside a MessageIdSetFilter. A user with no rows gets a filter with an empty set.
 */
package app.loaders2;

import app.sync2.MessagesReported;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zennezo.utils.ConvertingCursorLoader;

import java.util.HashSet;
import java.util.Set;

public final class MessageIdLoader extends ConvertingCursorLoader {
    public static final String[] MESSAGE_PROJECTION = {
            "message_id"
    };
    public static final Uri CONTENT_URI = MessagesReported.CONTENT_URI;

    public MessageIdLoader(Context context, long userId) {
        super(
            context,
            CONTENT_URI,
            MESSAGE_PROJECTION,
            "user_id=?",
            new String[]{String.valueOf(userId)},
            null
        );
    }

    @Override
    public Object convertCursor(Cursor c) {
        // Presized from the row count; the filter shares this set, so the ids added in the loop
        // are visible through it.
        final Set<String> ids = new HashSet<>(c.getCount());
        MessageIdSetFilter entry = new MessageIdSetFilter(ids);
        while (c.moveToNext()) {
            String messageId = c.getString(0);
            ids.add(messageId);
        }
        return entry;
    }
}
