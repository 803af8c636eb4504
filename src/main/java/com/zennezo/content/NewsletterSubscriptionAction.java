package com.zennezo.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

/**
 * Sends one subscribe or unsubscribe request for the row at uri. Once the server accepts it, a
 * subscribed row is marked complete and an unsubscribed one is deleted, but only while the row
 * still holds the state it had when the request was read; a row changed meanwhile turns the success
 * into an error (500) so the sync tries again.
 */
public class NewsletterSubscriptionAction extends ServiceCommandWrapper {
    public static final String TAG = "NewsletterSubscriptionAction";

    @NonNull
    public final ContentResolver resolver;
    @NonNull
    public final Uri uri;
    public final String column;

    public NewsletterSubscriptionAction(@NonNull ServiceCommand command,
                                        @NonNull ContentResolver resolver,
                                        @NonNull Uri uri) {
        this(command, resolver, uri, WTEContract.NewsletterSubscriptions.STATE);
    }

    public NewsletterSubscriptionAction(@NonNull ServiceCommand command,
                                        @NonNull ContentResolver resolver,
                                        @NonNull Uri uri,
                                        @NonNull String column) {
        super(command);
        this.resolver = resolver;
        this.uri = uri;
        this.column = column;
    }

    @Override
    public Bundle onPostExecute(Bundle result) {
        if (Status.getStatus(result) != Status.SUCCESS) {
            return result;
        }
        try {
            int state = -1;
            try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    state = c.getInt(0);
                }
            }
            boolean updated = false;
            if (state != -1) {
                int flag = state & WTECommunityContract.RequestState.MASK_FLAG;
                String selection = column + "=?";
                String[] args = {String.valueOf(state)};
                if (flag == WTECommunityContract.RequestState.FLAG_SUBSCRIBE
                        || flag == WTECommunityContract.RequestState.NONE) {
                    ContentValues cv = new ContentValues(1);
                    cv.put(column, flag | WTECommunityContract.RequestState.COMPLETE);
                    updated = resolver.update(uri, cv, selection, args) > 0;
                } else {
                    updated = resolver.delete(uri, selection, args) > 0;
                }
            }
            if (!updated) {
                Status.ERROR.setStatus(result, 500);
            }
        } catch (RuntimeException e) {
            Log.crashlytics(TAG, "Unable to update state, cmd=" + getCommand(), e);
            throw e;
        }
        return result;
    }
}
