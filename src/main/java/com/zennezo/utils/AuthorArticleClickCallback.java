/*
 * Receives a click on an article's author, with the clicked view and the author's id and name.
 */
package com.zennezo.utils;

import android.view.View;

public interface AuthorArticleClickCallback {
    void onAuthorClick(View view, String authorId, String authorName);
}
