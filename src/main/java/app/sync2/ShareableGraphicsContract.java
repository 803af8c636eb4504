package app.sync2;

import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;

/**
 * Example: base "/x" and week 12 give
 * "/x/images/pshare/shareable-pregnancy-graphics-wbw-week-12.jpg" on Android's "/" separator.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class ShareableGraphicsContract implements OpenableColumns, MediaStore.MediaColumns {
    /**
     * Path format of a shareable week graphic: {@code %1$s} is the base directory,
     * {@code %2$d} the week number.
     */
    public static final String shareableImageFormat =
            TextUtils.join(File.separator,
                    new String[]{"%1$s", "images", "pshare", "shareable-pregnancy-graphics-wbw-week-%2$d.jpg"});

    /**
     * Path "images/pshare" is appended to the assets base URI.
     */
    public static final Uri shareableImagesUri =
            Uri.withAppendedPath(AssetsProviderContract.assetsUri, "images/pshare");
}
