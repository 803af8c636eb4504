package com.zennezo.content;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Builds the content URIs and MIME types of one provider authority. The contracts call the same
 * builders under several names.
 */
public final class CommunityUris {
    @NonNull
    public final String authority;
    @NonNull
    public final Uri baseUri;

    public CommunityUris(@NonNull String authority) {
        this.authority = authority;
        // Parsed only here; each URI method returns this instance or appends to it.
        this.baseUri = Uri.parse("content://" + authority);
    }

    /**
     * content://AUTHORITY
     */
    @NonNull
    public Uri baseUri() {
        return baseUri;
    }

    @NonNull
    public Uri getBaseUri() {
        return baseUri;
    }

    @NonNull
    public Uri getContentUri() {
        return baseUri;
    }

    /**
     * content://AUTHORITY/PATH
     */
    @NonNull
    public Uri contentUri(@NonNull String path) {
        return Uri.withAppendedPath(baseUri, path);
    }

    @NonNull
    public Uri getContentUri(@NonNull String path) {
        return contentUri(path);
    }

    @NonNull
    public Uri buildContentUri(@NonNull String path) {
        return contentUri(path);
    }

    @NonNull
    public Uri buildUri(@NonNull String path) {
        return contentUri(path);
    }

    /**
     * vnd.android.cursor.dir/vnd.AUTHORITY.PATH
     */
    @NonNull
    public String contentType(@NonNull String path) {
        // The type of a set of rows at that path; the path is used unchanged.
        return "vnd.android.cursor.dir/vnd." + authority + "." + path;
    }

    @NonNull
    public String getContentType(@NonNull String path) {
        return contentType(path);
    }

    /**
     * vnd.android.cursor.item/vnd.AUTHORITY.PATH
     */
    @NonNull
    public String contentItemType(@NonNull String path) {
        // The single-row form of the same type.
        return "vnd.android.cursor.item/vnd." + authority + "." + path;
    }

    @NonNull
    public String getContentItemType(@NonNull String path) {
        return contentItemType(path);
    }
}
