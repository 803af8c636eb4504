/*
 * Callback for a click on a video entry inside an article.
 */
package com.zennezo.ui.adapter.articles;

import android.view.View;

import com.zennezo.content.model.PregnancyFeed;

public interface ArticleVideoListener {
    void onVideoClick(View view, PregnancyFeed.VideoEntry video);
}
