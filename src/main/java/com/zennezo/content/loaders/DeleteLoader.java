/*
 * Deletes the rows matching a selection from a content URI on a background thread and returns the
 * number of deleted rows as the loader result. Every load runs the same delete that was given to
 * the constructor.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.net.Uri;

import com.zennezo.commons.utils.AsyncLoader;

public class DeleteLoader extends AsyncLoader<Integer> {
    public final Uri uri;
    public final String selection;
    public final String[] selectionArgs;

    public DeleteLoader(Context context, Uri uri, String selection, String[] selectionArgs) {
        super(context);
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public Integer loadInBackground() {
        // The result is the row count returned by the provider for this delete.
        return getContext().getContentResolver().delete(uri, selection, selectionArgs);
    }
}
