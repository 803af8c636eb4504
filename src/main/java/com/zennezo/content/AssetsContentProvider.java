/*
 * Serves two kinds of image URIs under the "com.zennezo.assets" authority. Packaged assets are
 * addressed by two trailing path segments, and cached shareable images by a numeric ID. Every
 * entry point first calls matchUri, which throws on any other URI. query builds a one-row
 * MatrixCursor through buildCursor, which may call back into openAssetFile to learn a size, and
 * takes the MIME column from getType. Asset bytes come from openAssetFile through the
 * AssetManager, and shareable images from openFile on a cache file; insert, update and delete
 * throw.
 */
package com.zennezo.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.log.CrashLog;
import app.sync2.CursorRowData;
import app.sync2.PTrackerImagesContract;
import app.sync2.ProviderUtils;
import app.sync2.ShareableGraphicsContract;

import com.zennezo.R;
import com.zennezo.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The provider used to access assets.
 */
public final class AssetsContentProvider extends ContentProvider {

    /**
     * Match codes registered with uriMatcher; matchUri accepts only these two.
     */
    private final static int IMAGE_ASSET_CODE = 268435517;
    private final static int IMAGE_SHAREABLE_CODE = 268435527;

    /**
     * Shared source of row IDs for asset query results; query advances it atomically, so
     * concurrent queries get distinct IDs.
     */
    public static final AtomicLong idCounter = new AtomicLong(1);

    public final static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The asset pattern needs two segments after the images path, which openAssetFile reads as
        // the two format arguments; the shareable pattern needs one numeric segment.
        uriMatcher.addURI("com.zennezo.assets",
                PTrackerImagesContract.ptrackerImagesUri.getPath() + "/*/*",
                IMAGE_ASSET_CODE);
        uriMatcher.addURI("com.zennezo.assets",
                ShareableGraphicsContract.shareableImagesUri.getPath() + "/#",
                IMAGE_SHAREABLE_CODE);
    }

    /**
     * Builds a single-row cursor whose columns follow the projection order, filling each column
     * from rowData by its name and leaving unknown columns null; for example, projection {_id,
     * _size} yields one row {id, size}.
     */
    public static MatrixCursor buildCursor(String[] projection, CursorRowData rowData) {
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        final Object[] values = new Object[projection.length];
        int index = 0;
        for (String col : projection) {
            final Object value;
            if (MediaStore.MediaColumns._ID.equals(col)) {
                value = rowData.id;
            } else if (MediaStore.MediaColumns.DISPLAY_NAME.equals(col)) {
                // The title format receives the row ID as its argument, so a format with %d shows
                // the ID, while an asset name whose percent signs were doubled prints unchanged.
                value = String.format(Locale.US, rowData.titleFormat, rowData.id);
            } else if (MediaStore.MediaColumns.TITLE.equals(col)) {
                value = String.format(Locale.US, rowData.titleFormat, rowData.id);
            } else if (MediaStore.MediaColumns.SIZE.equals(col)) {
                // The size is resolved lazily, -1 means not yet known
                if (rowData.size == -1L) {
                    long size = -1L;
                    AssetFileDescriptor descriptor = null;
                    try {
                        // The provider opens the asset only to read its length, and finally closes
                        // the descriptor; if opening fails or returns null, the size stays -1 and
                        // the cursor reports -1.
                        descriptor = rowData.provider.openAssetFile(rowData.uri, "r");
                        if (descriptor != null) {
                            size = descriptor.getLength();
                        }
                    } catch (FileNotFoundException e) {
                        CrashLog.logErrorWithCause("com.zennezo.content.AssetsContentProvider",
                                "Failed to get file size for " + rowData.uri, e);
                    } finally {
                        if (descriptor != null) {
                            try {
                                descriptor.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // Storing the size in rowData means a projection that names the size column
                    // twice opens the file only once.
                    rowData.size = size;
                }
                value = rowData.size;
            } else if (BaseColumns._COUNT.equals(col)) {
                // Each cursor built here holds exactly one row.
                value = 1;
            } else if (MediaStore.MediaColumns.MIME_TYPE.equals(col)) {
                value = rowData.mimeType;
            } else {
                value = null;
            }
            values[index++] = value;
        }
        cursor.addRow(values);
        return cursor;
    }

    /**
     * Returns the match code or throws UnsupportedOperationException, so every caller rejects an
     * unknown URI before doing any work.
     */
    public static int matchUri(Uri uri) {
        int code = uriMatcher.match(uri);
        if ((code == IMAGE_ASSET_CODE) || (code == IMAGE_SHAREABLE_CODE)) {
            return code;
        }
        throw new UnsupportedOperationException("Invalid Uri: " + uri);
    }

    public AssetsContentProvider() {
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows can't be removed; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * The type of a file extension: the platform's mapping first, then the subtitle formats, else
     * a generic binary type.
     */
    public static String getMimeType(String ext) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType != null) {
            return mimeType;
        }
        // Lowercasing is null-safe and makes the subtitle checks case-insensitive, so "SRT" maps
        // the same as "srt".
        String lowerExt = ext != null ? ext.toLowerCase(Locale.US) : null;
        if ("srt".equals(lowerExt)) {
            return "application/x-subrip";
        } else if ("vtt".equals(lowerExt)) {
            return "text/vtt";
        }
        return "application/octet-stream";
    }

    @Override
    public final String getType(Uri uri) {
        // matchUri throws for unknown URIs, so only the two known codes arrive at the cases below.
        switch (matchUri(uri)) {
            case IMAGE_ASSET_CODE:
                // The type comes from the last segment's extension, using the same chain as
                // getMimeType: the platform mapping first, then srt and vtt, and otherwise
                // application/octet-stream.
                String assetName = uri.getLastPathSegment();
                String ext  = FileUtils.getFileExtension(assetName);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mimeType != null) {
                    return mimeType;
                }
                String lowerExt = ext != null ? ext.toLowerCase(Locale.US) : null;
                if (lowerExt != null) {
                    if (lowerExt.equals("srt")) {
                        return "application/x-subrip";
                    } else if (lowerExt.equals("vtt")) {
                        return "text/vtt";
                    }
                }
                return "application/octet-stream";
            case IMAGE_SHAREABLE_CODE:
                // Shareable images are treated as JPEG, so their type is the platform's mapping
                // for "jpg", with the generic binary type as fallback.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
                if (mimeType != null) {
                    return mimeType;
                }
                lowerExt = "jpg".toLowerCase(Locale.US);
                if (lowerExt != null) {
                    if (lowerExt.equals("srt")) {
                        return "application/x-subrip";
                    } else if (lowerExt.equals("vtt")) {
                        return "text/vtt";
                    }
                }
                return "application/octet-stream";
            default:
                return null;
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean onCreate() {
        // Nothing is prepared up front; the context, resources and assets are looked up on each
        // call.
        return true;
    }

    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI is matched first, so an unknown URI throws before the base class is consulted.
        final int code = matchUri(uri);
        // The base ContentProvider implementation goes through openFile, so shareable images are
        // served from there; assets get null from openFile and are opened directly below.
        AssetFileDescriptor result = super.openAssetFile(uri, mode);
        if (result != null) {
            return result;
        }
        final Context context = getContext();
        final Resources resources = context.getResources();
        final AssetManager am = context.getAssets();
        switch (code) {
            case IMAGE_ASSET_CODE:
                List<String> segments = uri.getPathSegments();
                int size = segments.size();
                String assetName = null;
                // The second-to-last and last path segments fill the asset_image_format string
                // resource; with fewer than two segments, assetName stays null.
                if (size > 1) {
                    assetName = String.format(Locale.US,
                            resources.getString(R.string.asset_image_format),
                            segments.get(size - 2),
                            segments.get(size - 1));
                }
                final AssetFileDescriptor fd;
                try {
                    fd = am.openFd(assetName);
                } catch (IOException e) {
                    // A missing or unreadable asset is logged, and result stays null instead of an
                    // exception reaching the caller.
                    CrashLog.logErrorWithCause("com.zennezo.content.AssetsContentProvider",
                            "Can't get file descriptor: " + assetName, e);
                    break;
                }
                result = fd;
                break;
        }
        return result;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) {
        final int code = matchUri(uri);
        switch (code) {
            case IMAGE_SHAREABLE_CODE:
                Context context = getContext();
                String imageId = uri.getLastPathSegment();
                // The last segment is parsed as an int for the cache file name; the "#" pattern
                // guarantees digits, but a number beyond int range throws NumberFormatException.
                String fileName = String.format(Locale.US,
                        ShareableGraphicsContract.shareableImageFormat,
                        context.getCacheDir().getAbsolutePath(), Integer.parseInt(imageId));
                // parseMode turns a mode string such as "r" or "rw" into the flags that open
                // needs, and throws IllegalArgumentException for an unknown string.
                int m = ParcelFileDescriptor.parseMode(mode);
                try {
                    return !TextUtils.isEmpty(fileName) ? ParcelFileDescriptor.open(new File(fileName), m) : null;
                } catch (IOException e) {
                    CrashLog.logErrorWithCause("com.zennezo.content.AssetsContentProvider",
                            "Can't get file descriptor: " + uri, e);
                    return null;
                }
            default:
                // Asset URIs have no plain file, so openFile returns null and openAssetFile serves
                // them instead.
                return null;
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int code = matchUri(uri);
        if (projection == null) {
            // A null projection is replaced by the default media columns, so buildCursor always
            // has a column list.
            projection = ProviderUtils.MEDIA_PROJECTION;
        }
        Cursor c = null;
        switch (code) {
            case IMAGE_ASSET_CODE: {
                long id = 0L;
                // Compare-and-set loop that retries if another thread moved the counter between
                // get and set. This query takes the value before the increment, so a counter at 5
                // gives ID 5 and leaves 6. Once next reaches the fixed upper bound, the counter
                // restarts at 1, which keeps IDs positive.
                for (;;) {
                    long current = idCounter.get();
                    long next = current + 1;
                    if (next >= 0xFFFFFFFFFFFFFFL) {
                        next = 1L;
                    }
                    if (idCounter.compareAndSet(current, next)) {
                        id = current;
                        break;
                    }
                }

                // The file name becomes the title format; its percent signs are doubled so that
                // String.format shows the name as it is.
                final String visualName = uri.getLastPathSegment().replace("%", "%%");
                // getType matches the URI again, and its result becomes the cursor's MIME column.
                String type = getType(uri);

                c = buildCursor(projection, new CursorRowData(this,
                        uri,
                        id,
                        visualName,
                        type));
                break;
            }
            case IMAGE_SHAREABLE_CODE: {
                // A fixed title format whose %d buildCursor fills with the image's number.
                String visualName = "pregnancy_week_%d.jpg";
                // The number from the URI serves both as the row ID and as the title format
                // argument.
                long numberId = Integer.parseInt(uri.getLastPathSegment());
                String type = getType(uri);
                c = buildCursor(projection, new CursorRowData(this,
                        uri,
                        numberId,
                        visualName,
                        type));
                break;
            }
        }

        // Callers get an empty cursor with the requested columns instead of null.
        if (c == null) {
            return new MatrixCursor(projection, 0);
        } else {
            return c;
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
