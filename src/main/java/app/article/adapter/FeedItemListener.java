/*
 * Lets a builder receive the article fragment; AdsInjectingAdapter forwards the call to its
 * wrapped builder.
 */
package app.article.adapter;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.NativeArticleFragment;

public interface FeedItemListener {
    void setFragment(@NonNull NativeArticleFragment fragment);
}
