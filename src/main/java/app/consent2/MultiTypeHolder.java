package app.consent2;

import android.net.Uri;

/**
 * Holds the objects that one piece of the app hands around together. Built from a provider
 * authority, it holds that authority's content Uri and builds the MIME types of its tables.
 */
public final class MultiTypeHolder {
    public final String authority;
    public final Object baseUri;
    public final Object extra;

    public MultiTypeHolder(String authority) {
        this.authority = authority;
        this.baseUri = Uri.parse("content://" + authority);
        this.extra = this.baseUri;
    }

    /**
     * The MIME type of a table of this authority, e.g. vnd.android.cursor.dir/vnd.AUTHORITY.TABLE.
     */
    public String mimeType(String prefix, String table) {
        return prefix + "." + authority + "." + table;
    }

    public String joinWithDot(String prefix, String table) {
        return mimeType(prefix, table);
    }
}
