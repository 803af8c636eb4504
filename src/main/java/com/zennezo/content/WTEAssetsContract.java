/*
 * Defines content URIs for image assets served under the com.zennezo.assets authority and maps
 * them to file names, labels and cache file paths. PregnancyTracker builds category and file-name
 * URIs under images/ptracker, and derives a display label from a URI's last two path segments.
 * PregnancyShare builds per-week URIs under images/pshare, and turns a week number, or a URI
 * ending in one, into a path in the app's cache directory.
 */
package com.zennezo.content;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.FileUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.qualalia.view.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class WTEAssetsContract {
    public static class PregnancyTracker implements OpenableColumns, MediaStore.MediaColumns {
        public static final Uri CONTENT_URI;

        /**
         * Default Pregnancy Tracker item category.
         */
        public static final String CATEGORY_GENERIC = "generic";

        /**
         * Key to the file that shows updated baby sizes for your pregnancy
         */
        public static final String FILE_NAME_BABY_SIZE = "baby_size.png";
        /**
         * Key to the file that shows the science of your development week
         */
        public static final String FILE_NAME_BABY_SCIENCE = "baby_science.png";

        /**
         * Key to the file that shows growing baby graphics
         */
        public static final String FILE_NAME_YOUR_BABY = "your_baby.png";
        /**
         * Key to the file that shows your body graphics
         */
        public static final String FILE_NAME_YOUR_BODY = "your_body.png";

        /**
         * Key to the file with fruit baby sizes for your pregnancy
         */
        public static final String FILE_NAME_FRUIT_BABY_SIZE_FMT = "%d.png";

        static {
            CONTENT_URI = Uri.withAppendedPath(WTEAssetsContract.CONTENT_URI, "images/ptracker");
        }

        @NonNull
        public static Uri buildUri(@Nullable String category, @NonNull String fileName) {
            // A null or empty category falls back to "generic", e.g. buildUri(null,
            // "your_baby.png") gives .../images/ptracker/generic/your_baby.png.
            if (TextUtils.isEmpty(category)) {
                category = CATEGORY_GENERIC;
            }
            return CONTENT_URI.buildUpon().appendPath(category).appendPath(fileName).build();
        }

        @Nullable
        public static String getFileExtension(@NonNull Uri imagePath) {
            return FileUtils.getFileExtension(imagePath.getLastPathSegment());
        }

        public static Uri buildFruitUri(int week) {
            // Locale.US keeps the digits ASCII; week 12 gives .../images/ptracker/fruits/12.png.
            return buildUri("fruits", String.format(Locale.US, FILE_NAME_FRUIT_BABY_SIZE_FMT, week));
        }

        @Nullable
        public static String getBabySizeLabel(@NonNull Resources res, @NonNull Uri image) {
            List<String> segments = image.getPathSegments();
            int size = segments.size();
            String label = null;
            // Needs at least two segments: for .../fruits/12.png the label is formatted with
            // category "fruits" and file name "12.png"; with fewer segments the method returns
            // null.
            if (size > 1) {
                String category = segments.get(size - 2);
                String fileName = segments.get(size - 1);
                label = String.format(Locale.US,
                        res.getString(R.string.baby_sizes_img_external_fmt), category, fileName);
            }
            return label;
        }
    }

    public static class PregnancyShare implements OpenableColumns, MediaStore.MediaColumns {
        public static final Uri CONTENT_URI;

        public static final String filePathFormat;

        static {
            CONTENT_URI = Uri.withAppendedPath(WTEAssetsContract.CONTENT_URI, "images/pshare");
            // Built once when the class loads, so the extension from WeekByWeekUtils is fixed at
            // that point; %1$s takes the cache directory and %2$d takes the week.
            filePathFormat = "%1$s"
                    + File.separator + "images"
                    + File.separator + "pshare"
                    + File.separator + "shareable-pregnancy-graphics-wbw-week-%2$d"
                    + "." + getImageExtension();
        }

        @NonNull
        public static String getImageExtension() {
            return WeekByWeekUtils.getPregnancyShareImageExtension();
        }

        @NonNull
        public static String getFilePathForUri(Context context, @NonNull Uri uri) {
            // The last segment must be a decimal integer; otherwise Integer.parseInt throws
            // NumberFormatException.
            return getFilePath(context, Integer.parseInt(uri.getLastPathSegment()));
        }

        @NonNull
        public static String getFilePath(Context context, int week) {
            // Week 7 gives <cacheDir>/images/pshare/shareable-pregnancy-graphics-wbw-week-7.<ext>,
            // where <cacheDir> is the absolute cache path.
            return String.format(Locale.US, filePathFormat, context.getCacheDir().getAbsolutePath(), week);
        }

        public static Uri buildUri(int week) {
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(week));
        }

        public static String getUrl(int week) {
            return WeekByWeekUtils.getPregnancyShareImageUrl(week);
        }
    }

    public static final String AUTHORITY = "com.zennezo.assets";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
