/*
 * Loads a content-provider query off the main thread and turns the cursor into a result through
 * the subclass's convertCursor. loadInBackgroundOutcome runs the query with a CancellationSignal
 * that cancelLoadInBackground can trigger. On success it keeps the cursor open and attaches it to
 * a CursorResult. It reports any failure as a CursorResult with an HTTP 500 code and the
 * exception, and onReleaseResources later calls refresh on the result, which closes the cursor.
 */
package com.zennezo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.core.os.OperationCanceledException;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.util.AbstractEncoder;
import app.cursor.CursorContentObserver;
import app.build.ResultLoader;
import app.log.CrashLog;
import app.sync2.ProviderUtils;

public abstract class ConvertingCursorLoader extends ResultLoader {

    public final CursorContentObserver observer;
    public final Uri uri;
    public final String projection[];
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;
    public CancellationSignal cancellationSignal;

    /**
     * When true, the row count of the URI without its query string, under the same selection, is
     * also computed and passed to convertCursorWithExtras.
     */
    public boolean extendedQuery = false;

    public ConvertingCursorLoader(
            Context context,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.observer = new CursorContentObserver(this);
    }

    @Override
    public final void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        // The lock pairs with the one around creating and clearing the signal, so a cancel either
        // reaches the running query or finds no signal at all.
        synchronized (this) {
            CancellationSignal cs = cancellationSignal;
            if (cs != null) {
                cs.cancel();
            }
        }
    }

    @Override
    public final void onReleaseResources(Object data) {
        Outcome cr = (Outcome) data;
        cr.getValue();
        cr.refresh();
    }

    @Override
    public Object loadInBackground() {
        return loadInBackgroundOutcome();
    }

    public Outcome loadInBackgroundOutcome() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                // Thrown before the try block, so a cancel that came first propagates out instead
                // of becoming an error outcome.
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        Exception ex;
        Cursor c = null;
        Object result;
        try {
            ContentResolver cr = getContext().getContentResolver();
            c = AbstractEncoder.contentResolverQuery(
                    cr,
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder,
                    cancellationSignal);
            if (c != null) {
                try {
                    // Ensure the cursor window is filled.
                    c.getCount();
                    // Registered on the returned cursor so the loader's observer is notified of
                    // content changes while the cursor stays open.
                    c.registerContentObserver(observer);
                    if (extendedQuery) {
                        result = convertCursorWithExtras(
                                c,
                                ProviderUtils.countRows(
                                        cr,
                                        uri.buildUpon().clearQuery().build(),
                                        selection,
                                        selectionArgs));
                    } else {
                        result = convertCursor(c);
                    }
                    ex = null;
                } catch (Exception e) {
                    // The error outcome carries no cursor, so it must be closed here; the rethrow
                    // reaches the outer catch, which builds that outcome.
                    c.close();
                    CrashLog.logErrorWithCause(
                            "CursorConvertLoader",
                            "Cannot convert data from cursor " + c,
                            e);
                    throw e;
                }
            } else {
                result = null;
                // A null cursor counts as a failure, not as an empty result.
                ex = new NullPointerException("Cursor is null");
            }
        } catch (Exception e) {
            ex = e;
            result = null;
        } finally {
            synchronized (this) {
                // Cleared once the query ends so a later cancel has nothing stale to act on.
                cancellationSignal = null;
            }
        }
        Outcome o;
        if (ex == null) {
            // Attaching the cursor lets release close it through refresh; without this it would
            // stay open.
            o = new CursorResult(result);
            ((CursorResult)o).cursor = c;
        } else {
            o = new CursorResult(
                    HttpURLConnection.HTTP_INTERNAL_ERROR,
                    ex,
                    null);
        }
        return o;
    }

    public abstract Object convertCursor(
            Cursor cursor) throws IOException;

    /**
     * Default ignores the count; subclasses that set extendedQuery override this to use it.
     */
    public Object convertCursorWithExtras(
            Cursor cursor,
            int limit) throws IOException {
        return convertCursor(cursor);
    }
}
