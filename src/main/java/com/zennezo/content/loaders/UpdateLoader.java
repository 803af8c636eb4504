/*
 * Runs a single ContentResolver.update on the loader's background thread and delivers the number
 * of rows changed. The URI, values and selection are kept in public fields with getters, so
 * callers and subclasses can inspect what a loader will write.
 */
package com.zennezo.content.loaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zennezo.commons.utils.AsyncLoader;

public class UpdateLoader extends AsyncLoader<Integer> {

    public final Uri uri;
    public final ContentValues values;
    public final String selection;
    public final String[] selectionArgs;

    public UpdateLoader(Context context, Uri uri, ContentValues values, String selection,
                        String[] selectionArgs) {
        super(context);
        this.uri = uri;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public Uri getUri() {
        return uri;
    }

    public ContentValues getValues() {
        return values;
    }

    /**
     * Returns the selection string under the name getWhere.
     */
    public String getWhere() {
        return selection;
    }

    @Override
    public Integer loadInBackground() {
        ContentResolver cr = getContext().getContentResolver();
        // The result is the row count that ContentResolver.update returns; zero means no row
        // matched the selection.
        return cr.update(uri, values, selection, selectionArgs);
    }
}
