/*
 * Parent Uri for the testsscreenings paths, plus a helper that marks a Uri with
 * rm_duplicates=true.
 */
package app.sync2;

import android.net.Uri;

public abstract class TestsScreeningsUris {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri, "testsscreenings");

    private static final String PARAM_KEY_RM_DUPLICATES = "rm_duplicates";

    /**
     * Keeps the Uri's existing path and query and adds rm_duplicates=true; calling it twice adds
     * the parameter twice.
     */
    public static Uri withDuplicatesRemoved(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(PARAM_KEY_RM_DUPLICATES, Boolean.TRUE.toString())
                .build();
    }
}
