/*
 * Queries a content provider for rows matching an optional caller-set selection combined with
 * idColumn = rowId. It turns each row into a SubscriptionStateCommandWrapper added to the caller's
 * list. The public fields are configuration that must be set before loadRecords runs. factory
 * supplies both the row mapper and the command, and each wrapper also receives the resolver, rowId
 * as its state, the row's own URI and idColumn.
 */
package app.sync2;

import androidx.core.content.ContentResolverCompat;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.LinkedList;

import data.CursorMapper;
import app.log.CrashLog;
import app.util2.AppUtils;

public final class RecordListLoader {

    public final Context context;
    public RecordListLoader(Context context) {
        this.context = context;
    }

    public Uri uri;

    public String[] projection;

    public String selection;

    public String[] selectionArgs;

    public String idColumn;

    public RowMapper factory;

    public int rowId = -1;

    public final void loadRecords(LinkedList list) {
        String[] columns = new String[projection.length + 1];
        columns[0] = BaseColumns._ID;
        System.arraycopy(projection, 0, columns, 1, projection.length);
        // The id condition always applies. With selection "state=?" and selectionArgs ["1"],
        // idColumn "user_id" and rowId 5, the query becomes "(state=?) AND (user_id=?)" with args
        // ["1","5"]. The caller's clause comes first, so its arguments must come first too.
        String selection = new StringBuilder().append(idColumn).append("=?").toString();
        String[] selectionArgs = new String[]{String.valueOf(rowId)};
        if (!TextUtils.isEmpty(this.selection)) {
            selection = DatabaseUtils.concatenateWhere(this.selection, selection);
            selectionArgs = DatabaseUtils.appendSelectionArgs(this.selectionArgs, selectionArgs);
        }
        Uri uri = AppUtils.appendCissParam(this.uri);
        ContentResolver resolver = context.getContentResolver();
        try {
            Cursor cursor = ContentResolverCompat.query(
                    resolver,
                    uri,
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null
                    );
            if (cursor != null) {
                try {
                    // The mapper is built once from the cursor before iteration and then reused
                    // for every row.
                    CursorMapper mapper = factory.readRow(cursor);
                    while (cursor.moveToNext()) {
                        Object record = mapper.mapRow(cursor);
                        SubscriptionStateCommandWrapper wrapper =
                                factory.createCommand(rowId, record);
                        wrapper.cr = resolver;
                        wrapper.state = rowId;
                        // Each wrapper targets its single row by appending that row's _id to the
                        // query URI.
                        wrapper.uri = Uri.withAppendedPath(uri, String.valueOf(cursor.getLong(0)));
                        wrapper.column = idColumn;
                        list.add(wrapper);
                    }
                } catch (Exception e) {
                    CrashLog.logErrorWithCause("t6.o",
                            "Cannot convert data from cursor " + cursor,
                            e);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // bits 0x30 of the state tell the request kind; 16 is a subscribe request
            CrashLog.logError("t6.o", "Unable to build " +
                    ((rowId & 0x30) == 16 ? " subscribe requests" : " unsubscribe requests"));
        }
    }


}
