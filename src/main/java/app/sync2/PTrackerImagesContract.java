/*
 * Builds content URIs for tracker image assets under the shared assets base URI.
 */
package app.sync2;

import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

@SuppressWarnings("UnusedDeclaration")
public abstract class PTrackerImagesContract implements OpenableColumns, MediaStore.MediaColumns {

    public static final Uri ptrackerImagesUri =
            Uri.withAppendedPath(AssetsProviderContract.assetsUri, "images/ptracker");

    public static Uri buildImageUri(String category, String assetFile) {
        // A null or empty category falls back to generic, e.g. (null, "a.png") gives the base path
        // followed by generic/a.png; each part is appended as its own encoded segment.
        if (TextUtils.isEmpty(category)) {
            category = "generic";
        }
        return ptrackerImagesUri.buildUpon().appendPath(category).appendPath(assetFile).build();
    }
}
