/*
 * Runs one ContentResolver insert of the given values into the given URI on the loader's
 * background thread. It delivers the URI the provider returns for the new row, which can be null
 * when the provider inserts nothing.
 */
package com.zennezo.content.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zennezo.commons.utils.AsyncLoader;

public class InsertLoader extends AsyncLoader<Uri> {

    public final Uri uri;
    public final ContentValues values;

    public InsertLoader(Context context, Uri uri, ContentValues values) {
        super(context);
        this.uri = uri;
        this.values = values;
    }

    @Override
    public Uri loadInBackground() {
        return getContext().getContentResolver().insert(uri, values);
    }

    public Uri getUri() {
        return uri;
    }

    public ContentValues getValues() {
        return values;
    }
}
