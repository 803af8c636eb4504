/*
 * Callback for a request to expand an article image, given its URL.
 */
package com.zennezo.ui.adapter.articles;

import android.view.View;

import androidx.annotation.NonNull;

public interface ArticleImageListener {
    void onExpandImage(@NonNull View view, @NonNull String imageUrl);
}
