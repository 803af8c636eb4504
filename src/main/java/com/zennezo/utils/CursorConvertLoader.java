/*
 * Runs a content query off the main thread and turns the resulting Cursor into a typed result that
 * subclasses build in convertData. loadInBackground creates a CancellationSignal under the object
 * lock, runs the query with it, and clears it in the finally block; cancelLoadInBackground takes
 * the same lock to fire it. The open cursor gets mObserver registered, so later changes to the
 * queried data reach the loader, and it is wrapped with the data in a CursorLoaderResponse. Any
 * failure becomes an error response with code 500. onReleaseResources hands the data to
 * onReleaseData before recycling the response.
 */
package com.zennezo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.core.os.OperationCanceledException;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.ContentProviderUtils;
import com.zennezo.utils.log.Log;

public abstract class CursorConvertLoader<D> extends AsyncLoader<LoaderResponse<D>> {

    public static final long DEFAULT_THROTTLE_MS = 500L;

    @NonNull
    public final ForceLoadContentObserver mObserver;
    @NonNull
    public Uri uri;
    @Nullable
    public String[] projection;
    @Nullable
    public String selection;
    @Nullable
    public String[] selectionArguments;
    @Nullable
    public String sortOrder;
    @Nullable
    public CancellationSignal cancellationSignal;
    public boolean loadWithTotalRowsCount = false;

    public CursorConvertLoader(@NonNull Context context, @NonNull Uri uri,
                        @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArguments, @Nullable String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArguments = selectionArguments;
        this.sortOrder = sortOrder;
        mObserver = new ForceLoadContentObserver();
    }

    /**
     * Cancels a query already in progress through the shared signal; if no query is running the
     * signal is null and only the superclass cancellation happens.
     */
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public LoaderResponse<D> loadInBackground() {
        synchronized (this) {
            // Thrown before the try block, so a load cancelled before it starts propagates instead
            // of becoming an error response.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor = null;
        D data = null;
        Exception ex = null;
        try {
            final ContentResolver contentResolver = getContext().getContentResolver();
            cursor = ContentResolverCompat.query(contentResolver, uri, projection,
                    selection, selectionArguments,
                    sortOrder, cancellationSignal);

            if (cursor != null) {
                try {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                    // Registered before conversion, so the observer is attached even if
                    // convertData keeps only values read from the cursor.
                    cursor.registerContentObserver(mObserver);
                    // When the total-rows flag is set, the count comes from the same uri with its
                    // query string removed, so query parameters such as paging do not limit it;
                    // convertData(int, Cursor) then receives both.
                    data = loadWithTotalRowsCount
                            ? convertData(ContentProviderUtils.getRowsCount(contentResolver,
                                    uri.buildUpon()
                                            .clearQuery()
                                            .build()),
                            cursor)
                            : convertData(cursor);
                } catch (Exception e) {
                    // Cannot convert data
                    cursor.close();
                    Log.crashlytics("CursorConvertLoader",
                            "Cannot convert data from cursor " + cursor, e);
                    // Rethrown only after closing the cursor and logging, and then caught just
                    // below, so conversion failures end as the 500 response, not as an exception.
                    throw e;
                }
            } else {
                // A null cursor is treated like any other failure and turned into the 500 response
                // by the catch below.
                throw new NullPointerException("Cursor is null");
            }
        } catch (Exception e) {
            // This also catches an OperationCanceledException raised by the query when the signal
            // fires mid-query, so that case returns the error response too.
            ex = e;
        } finally {
            synchronized (this) {
                // Cleared on every path so a later cancelLoadInBackground does not cancel a signal
                // that belongs to a finished query.
                cancellationSignal = null;
            }
        }
        if (ex == null) {
            return new CursorLoaderResponse<>(cursor, data);
        } else {
            return new CursorLoaderResponse<>(500, null, ex);
        }
    }

    /**
     * Subclasses free data-specific resources in onReleaseData; it is skipped when the response
     * carries no data, as error responses are built with null.
     */
    @Override
    public void onReleaseResources(@NonNull LoaderResponse<D> response) {
        D d = response.getData();
        if (d != null) {
            onReleaseData(d);
        }
        response.recycle();
    }

    public abstract D convertData(Cursor cursor);
    public void onReleaseData(D data) {}

    /**
     * Default ignores the count; subclasses that set loadWithTotalRowsCount override this to use
     * it.
     */
    public D convertData(int count, Cursor cursor) {
        return convertData(cursor);
    }

    @Nullable
    public final String getSelection() {
        return selection;
    }
    @Nullable
    public final String[] getSelectionArguments() {
        return selectionArguments;
    }

    public boolean isLoadWithTotalRowsCount() {
        return loadWithTotalRowsCount;
    }

    public void setLoadWithTotalRowsCount(boolean loadWithTotalRowsCount) {
        this.loadWithTotalRowsCount = loadWithTotalRowsCount;
    }
}
