/*
 * Loads every reported-message row of one local user, with no state filter. convertData gathers
 * the message_id column into a ReportedMessagesStatus whose set is sized from the cursor's row
 * count.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zennezo.content.WTECommunityContract;
import com.zennezo.utils.CursorConvertLoader;

public class ReportedMessagesStatusLoader extends CursorConvertLoader<ReportedMessagesStatus> {
    public static final Uri CONTENT_URI = WTECommunityContract.ReportedMessages.CONTENT_URI;

    public static final String[] PROJECTION = {
            "message_id"
    };

    public ReportedMessagesStatusLoader(@NonNull Context context,
                                        long userLocalId) {
        super(context,
                CONTENT_URI,
                PROJECTION,
                "user_id=?",
                new String[] {String.valueOf(userLocalId)},
                null);
    }

    @Override
    public ReportedMessagesStatus convertData(Cursor cursor) {
        // Column 0 is message_id, and because the result is a set, a message reported twice
        // appears once.
        ReportedMessagesStatus result = new ReportedMessagesStatus(cursor.getCount());
        while (cursor.moveToNext()) {
            result.addMessageGuid(cursor.getString(0));
        }
        return result;
    }
}
