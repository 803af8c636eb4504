/*
 * Two image-click callbacks, each with a view, a bookmark id and a url: one carries a single data
 * string, the other an array of data strings plus an origin bookmark id.
 */
package com.zennezo.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

public interface OnImageClickListener {
    void onClick(@NonNull View v,
                 @NonNull String bookmarkId,
                 @NonNull String url,
                 @NonNull String data);

    void onClick(@NonNull View v,
                 @NonNull String bookmarkId,
                 @NonNull String url,
                 @NonNull String data[],
                 @NonNull String originBookmarkId);
}
