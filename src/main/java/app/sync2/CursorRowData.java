package app.sync2;

import android.content.ContentProvider;
import android.net.Uri;

/**
 * The values of the single row a provider returns for one file: id, title format, MIME type,
 * and the size, looked up lazily (-1 until known).
 */
public final class CursorRowData {
    public final ContentProvider provider;
    public final Uri uri;
    public final long id;
    public final String titleFormat;
    public final String mimeType;
    public long size = -1L;

    public CursorRowData(ContentProvider provider, Uri uri, long id, String titleFormat, String mimeType) {
        this.provider = provider;
        this.uri = uri;
        this.id = id;
        this.titleFormat = titleFormat;
        this.mimeType = mimeType;
    }
}
