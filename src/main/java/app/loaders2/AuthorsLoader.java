/*
 * Cursor loader whose query is chosen entirely by the caller, with PROJECTION and CONTENT_URI
 * exposed as public constants for that. convertCursor turns each row into an author object through
 * AuthorCursorHelper and collects them into an AuthorSet.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zennezo.utils.restorerecords.AuthorCursorHelper;

import java.util.HashSet;

import app.sync2.IgnoredUsersContract;

import com.zennezo.utils.ConvertingCursorLoader;

public final class AuthorsLoader extends ConvertingCursorLoader {

    public static final String[] PROJECTION = new String[] {
            "author_guid",
            "author_name",
            "author_avatar_url"
    };

    public static final Uri CONTENT_URI = IgnoredUsersContract.contentUri;

    public AuthorsLoader(Context context, Uri uri,
                         String[] projection, String selection,
                         String[] selectionArgs,
                         String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        cursor.getCount();
        HashSet set = new HashSet();
        AuthorSet ids = new AuthorSet(set);
        Context context = getContext();
        AuthorCursorHelper helper = new AuthorCursorHelper(context, cursor);
        // Reading starts at the cursor's current position. Author objects that compare equal
        // collapse into one set entry.
        while (cursor.moveToNext()) {
            ids.authors.add(helper.read(cursor));
        }
        return ids;
    }


}
