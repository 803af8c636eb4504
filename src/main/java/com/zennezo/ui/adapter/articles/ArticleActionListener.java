/*
 * Callbacks for an article's author links, for collapsing its body and for the sponsored-info
 * control, added to the inherited image and video callbacks.
 */
package com.zennezo.ui.adapter.articles;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.view.ExpandableVerticalContainer;

public interface ArticleActionListener extends ArticleImageListener, ArticleVideoListener {
    void onAuthorClick(View view, @NonNull String url);

    void onBodyCollapsed(View view, @NonNull ExpandableVerticalContainer container);

    void onSponsoredInfoClick(@NonNull View view);
}
