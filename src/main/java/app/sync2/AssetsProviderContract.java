/*
 * Holds the base content URI that the image contracts append their asset paths to.
 */
package app.sync2;

import android.net.Uri;

@SuppressWarnings("UnusedDeclaration")
public abstract class AssetsProviderContract {
    public static final Uri assetsUri = Uri.parse("content://com.zennezo.assets");
}
