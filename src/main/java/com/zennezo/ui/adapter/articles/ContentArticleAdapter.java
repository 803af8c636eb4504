package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import com.zennezo.utils.ClickableSpanCallback;

import java.util.List;

/**
 * Adapter of body paragraphs that come without a native article (a daily tip, an expandable
 * body, the your-baby / your-body pages): it lays out the paragraphs, image and video taps
 * go to the given listeners, and tracking follows the flag it is given.
 */
public class ContentArticleAdapter extends SimpleArticleAdapter {

    public ContentArticleAdapter(@NonNull Context context,
                                 @NonNull Spannable[] paragraphs,
                                 @Nullable ClickableSpanCallback linkCallback,
                                 @Nullable ArticleImageListener imageListener,
                                 @Nullable ArticleVideoListener videoListener,
                                 @Nullable NativeProductsCallback productsCallback,
                                 @Nullable AdsTrackingInfoProvider trackingInfoProvider,
                                 @Nullable ViewLifecycleProvider lifecycleProvider,
                                 boolean trackingAllowed) {
        super(context, newContentArticle(trackingAllowed), paragraphs, linkCallback,
                new ContentActionListener(imageListener, videoListener), lifecycleProvider,
                productsCallback, trackingInfoProvider, null);
    }

    /**
     * The article the base adapter reads: empty, with the given tracking flag.
     */
    @NonNull
    public static NativeArticle newContentArticle(boolean trackingAllowed) {
        NativeArticle article = new NativeArticle(0);
        article.trackingAllowed = trackingAllowed;
        return article;
    }

    /**
     * A title row only when the content article was given a title (a daily tip's), then the
     * paragraphs.
     */
    @Override
    public void onPrepareItems(List<ArticleViewTypeDataBlock> items) {
        prepareTitle(items, getArticle());
        prepareParagraphs(items, getParagraphs());
    }

    @Nullable
    public final PregnancyFeed.VideoEntry getVideo(int idx) {
        return getResolvedVideo(idx);
    }

    /**
     * The flag stored with the video by {@link #setResolvedVideo}; the content pages pass whether
     * the video failed to load.
     */
    public final boolean getVideoError(int idx) {
        return isResolvedVideoAutoplay(idx);
    }

    /**
     * Passes image and video taps to the content's listeners; the article-only actions have no
     * target here.
     */
    public static class ContentActionListener implements ArticleActionListener {
        @Nullable
        public final ArticleImageListener imageListener;
        @Nullable
        public final ArticleVideoListener videoListener;

        public ContentActionListener(@Nullable ArticleImageListener imageListener,
                                     @Nullable ArticleVideoListener videoListener) {
            this.imageListener = imageListener;
            this.videoListener = videoListener;
        }

        @Override
        public void onExpandImage(@NonNull View view, @NonNull String imageUrl) {
            if (imageListener != null) {
                imageListener.onExpandImage(view, imageUrl);
            }
        }

        @Override
        public void onVideoClick(View view, PregnancyFeed.VideoEntry video) {
            if (videoListener != null) {
                videoListener.onVideoClick(view, video);
            }
        }

        @Override
        public void onAuthorClick(View view, @NonNull String url) {
        }

        @Override
        public void onBodyCollapsed(View view, @NonNull ExpandableVerticalContainer container) {
        }

        @Override
        public void onSponsoredInfoClick(@NonNull View view) {
        }
    }
}
