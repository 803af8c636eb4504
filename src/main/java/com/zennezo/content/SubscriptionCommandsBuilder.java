/*
 * Turns local rows that are waiting for a subscribe or unsubscribe request into service commands,
 * and writes each request's outcome back to its row. A caller configures the builder with its
 * setters, then calls buildRequests. That method queries the provider for rows whose column equals
 * the requested state, converts each row through the ConvertCallback and collects the commands the
 * callback returns. Each command carries the resolver, the row URI, the state value and the
 * column. After a successful request, its onPostExecute uses them to mark the row pending or
 * complete, or to delete it.
 */
package com.zennezo.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.util.List;

public class SubscriptionCommandsBuilder<T> {

    /**
     * Converts cursor rows into entries and creates commands for them.
     *
     * @param <T> converted record type.
     */
    public interface ConvertCallback<T> {
        /**
         * Called once per query, before the rows are read; the returned record then converts every
         * row of that cursor.
         */
        RestoreRecord<T> createRestoreRecord(Cursor cursor);

        /**
         * Create command for the subscribe/unsubscribe request.
         *
         * @param state     request state with {@link com.zennezo.content.WTECommunityContract.RequestState#FLAG_SUBSCRIBE} or
         *                  {@link com.zennezo.content.WTECommunityContract.RequestState#FLAG_UNSUBSCRIBE}.
         * @param record    converted record.
         */
        @Nullable
        SubscriptionStateCommandWrapper createCommand(int state, @NonNull T record);
    }

    /**
     * buildRequests sets all four fields before adding the command to the result list, and
     * onPostExecute reads all four, so a wrapper created elsewhere must set them too.
     */
    public static class SubscriptionStateCommandWrapper extends ServiceCommandWrapper {
        public ContentResolver resolver;
        public Uri uri;
        public int state;
        public String column;

        public SubscriptionStateCommandWrapper(ServiceCommand cmd) {
            super(cmd);
        }

        /**
         * Set pending state on {@link #onPostExecute(Bundle)} call if true.
         *
         * @param result result bundle.
         * @return true if the pending state should be set.
         */
        @SuppressWarnings("unused")
        public boolean isPending(@NonNull Bundle result) {
            // Returns false here, so by default a successful request finishes the row; a subclass
            // can return true to leave the row pending, based on the result bundle.
            return false;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setResolver(@NonNull ContentResolver resolver) {
            this.resolver = resolver;
        }

        public void setColumn(@NonNull String column) {
            this.column = column;
        }

        public void setUri(@NonNull Uri uri) {
            this.uri = uri;
        }

        @Override
        public Bundle onPostExecute(Bundle result) {
            if (Status.getStatus(result) == Status.SUCCESS) {
                try {
                    boolean isPending = isPending(result);
                    // The row is matched by its URI and by the state value recorded at build time,
                    // so if the column has changed since the query, nothing matches and the result
                    // becomes an error.
                    String selection = column + "=?";
                    // With the RequestState values, a subscribe state of 17 (FLAG_SUBSCRIBE 16 |
                    // NEW 1) gives requestFlag 16; an unsubscribe state of 33 gives 32.
                    int requestFlag = state & WTECommunityContract.RequestState.MASK_FLAG;
                    String[] filter = new String[]{String.valueOf(state)};
                    boolean updated;
                    if (isPending) {
                        ContentValues cv = new ContentValues(1);
                        // Keeps the request flag and replaces the low state bits, e.g. 16 |
                        // PENDING 3 = 19.
                        cv.put(column, requestFlag | WTECommunityContract.RequestState.PENDING);
                        updated = resolver.update(uri, cv, selection, filter) > 0;
                    } else if (requestFlag != WTECommunityContract.RequestState.FLAG_SUBSCRIBE
                            && requestFlag != WTECommunityContract.RequestState.NONE) {
                        // Any flag other than subscribe or none, such as unsubscribe (32), removes
                        // the row instead of updating it.
                        updated = resolver.delete(uri, selection, filter) > 0;
                    } else {
                        ContentValues cv = new ContentValues(1);
                        // A subscribe finishes as 16 | COMPLETE 4 = 20; flag NONE gives COMPLETE
                        // alone, 4.
                        cv.put(column, requestFlag | WTECommunityContract.RequestState.COMPLETE);
                        updated = resolver.update(uri, cv, selection, filter) > 0;
                    }
                    if (!updated) {
                        // A success reply that matched no local row is reported as an error with
                        // code 500 in the same bundle.
                        Status.ERROR.setStatus(result, 500);
                    }
                } catch (Exception e) {
                    String LOG_TAG = "SubscriptionStateCommandWrapper";
                    Log.crashlytics(LOG_TAG, "Unable to update state, cmd=" + this.getCommand()
                            + ", action=" + this.getAction(), e);
                    // The exception is logged, then rethrown so the caller sees it; a result with
                    // any status other than success skips this block and is returned unchanged.
                    throw e;
                }
            }
            return result;
        }
    }

    public static final String LOG_TAG = SubscriptionCommandsBuilder.class.getName();

    public final Context context;
    /**
     * Stays -1 until setRequestState is called, in which case the query filters on the string
     * "-1".
     */
    public int requestState = -1;
    public Uri uri;
    public String[] projection;
    public String where;
    public String[] selectionArgs;
    public String idColumn;
    public ConvertCallback<T> callback;

    public SubscriptionCommandsBuilder(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Appends one command per matching row to result. On a failure it logs and returns, and any
     * commands added before the failure stay in the list.
     */
    public void buildRequests(List<ServiceCommandWrapper> result) {
        String[] pj = ContentProviderUtils.addBaseColumnId(projection);
        String where = this.where;
        String selection = idColumn + "=?";
        // Example with where "user_id=?", selectionArgs {"5"} and idColumn "state": the selection
        // becomes (user_id=?) AND (state=?) with args {"5", "17"}; the where args come first so
        // they line up with their placeholders.
        String[] filter = new String[]{String.valueOf(requestState)};
        if (!TextUtils.isEmpty(where)) {
            selection = DatabaseUtils.concatenateWhere(where, selection);
            filter = DatabaseUtils.appendSelectionArgs(selectionArgs, filter);
        }
        // Each row URI is built from this URI, so the later update or delete carries the
        // sync-adapter parameter too.
        Uri uri = ContractUtils.addCallerIsSyncAdapterParameter(this.uri);
        ContentResolver resolver = context.getContentResolver();
        try {
            Cursor cursor = ContentResolverCompat.query(resolver, uri, pj, selection, filter, null, null);
            if (cursor != null) {
                try {
                    // A conversion failure on any row ends the loop; the catch logs it and the
                    // finally still closes the cursor.
                    RestoreRecord<T> restoreRecord = callback.createRestoreRecord(cursor);
                    while (cursor.moveToNext()) {
                        T entry = restoreRecord.fromCursorRow(cursor);
                        final SubscriptionStateCommandWrapper cmd = callback.createCommand(requestState, entry);
                        if (cmd != null) {
                            cmd.setResolver(resolver);
                            cmd.setState(requestState);
                            // Column 0 of the cursor is appended to the URI as the row id.
                            cmd.setUri(Uri.withAppendedPath(uri, String.valueOf(cursor.getLong(0))));
                            cmd.setColumn(idColumn);
                            result.add(cmd);
                        }
                    }
                } catch (Exception e) {
                    Log.crashlytics(LOG_TAG, "Cannot convert data from cursor " + cursor, e);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A query failure is logged without the exception; the message reads subscribe or
            // unsubscribe according to the flag bits.
            Log.crashlytics(LOG_TAG, "Unable to build "
                    + ((requestState & WTECommunityContract.RequestState.MASK_FLAG)
                    == WTECommunityContract.RequestState.FLAG_SUBSCRIBE
                    ? " subscribe requests"
                    : " unsubscribe requests"));
        }
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setUri(@NonNull Uri uri) {
        this.uri = uri;
        return this;
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setProjection(@NonNull String[] projection) {
        this.projection = projection;
        return this;
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setSelectionArgs(@Nullable String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
        return this;
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setWhere(@Nullable String where) {
        this.where = where;
        return this;
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setIdColumn(@NonNull String idColumn) {
        this.idColumn = idColumn;
        return this;
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setRequestState(int requestState) {
        // NEW is OR-ed in, so setRequestState(FLAG_SUBSCRIBE) stores 17 and the query selects only
        // rows holding that combined value.
        this.requestState = requestState | WTECommunityContract.RequestState.NEW;
        return this;
    }

    @NonNull
    public SubscriptionCommandsBuilder<T> setCallback(ConvertCallback<T> callback) {
        this.callback = callback;
        return this;
    }
}
