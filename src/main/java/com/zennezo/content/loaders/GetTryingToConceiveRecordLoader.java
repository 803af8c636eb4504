/*
 * Loads at most one trying-to-conceive record for a user from the content provider. The query URI
 * carries a row limit of 1, and getRecord builds the user_id selection. convertData turns the
 * first row into the record, or returns null when there are no rows.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;

public class GetTryingToConceiveRecordLoader extends CursorConvertLoader<TryingToConceive> {
    /**
     * The limit is added once, when the class loads, and every instance queries this same limited
     * URI.
     */
    public static final Uri LIMITED_URI = ContractUtils.addQueryLimit(WTEContract.TryingToConceive.CONTENT_URI, 1);

    public static final long THROTTLE_MS = 100L;

    public final long userLocalId;

    public GetTryingToConceiveRecordLoader(@NonNull Context context, long userLocalId,
                                           @NonNull String selection, @NonNull String[] selectionArgs) {
        super(context, LIMITED_URI, TryingToConceiveCursorHelper.PROJECTION,
                selection, selectionArgs, null);
        this.userLocalId = userLocalId;
        // Reloads triggered by content changes are spaced at least 100 ms apart.
        setUpdateThrottle(THROTTLE_MS);
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    @Override
    public TryingToConceive convertData(Cursor data) {
        TryingToConceive ttcRecord = null;

        StoredRecords.TryingToConceiveRows helper = new StoredRecords.TryingToConceiveRows(data);
        // moveToFirst returns false on an empty cursor, which leaves the result null.
        if (data.moveToFirst()) {
            ttcRecord = helper.fromCursorRow(data);
        }
        return ttcRecord;
    }

    public static GetTryingToConceiveRecordLoader getRecord(@NonNull Context context, long userLocalId) {
        return new GetTryingToConceiveRecordLoader(context, userLocalId,
                "user_id=?",
                new String[]{String.valueOf(userLocalId)});
    }
}
