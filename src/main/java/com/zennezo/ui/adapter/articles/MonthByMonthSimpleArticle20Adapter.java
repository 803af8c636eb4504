/*
 * A simple article adapter that turns off its parent's header sections. The updated date, eyebrow,
 * title, author, promo module, video and sponsor hooks add no blocks, the boolean hooks return
 * false, and the supported video count is zero. View type 9 gets its own image header layout, and
 * SimpleArticleAdapter creates every other type. A subclass can override a single hook to bring a
 * section back, as MonthByMonthArticleAdapter does for video.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.viewholder.ArticleImageViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.qualalia.view.R;

import java.util.List;

public class MonthByMonthSimpleArticle20Adapter extends SimpleArticleAdapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // View type 9 uses the second image header layout. Its holder receives the lifecycle
            // provider, which may be null.
            case 9: {
                View itemView = getInflater().inflate(R.layout.view_native_article_image_header_2, parent, false);
                holder = new ArticleImageViewHolder(itemView, getLifecycleProvider());
                break;
            }
            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    public MonthByMonthSimpleArticle20Adapter(@NonNull final Context context,
                                              @NonNull final NativeArticle nativeArticle,
                                              @NonNull final Spannable[] paragraphs,
                                              @Nullable final ClickableSpanCallback linkCallback,
                                              @Nullable final ArticleActionListener actionListener,
                                              @Nullable final ViewLifecycleProvider lifecycleProvider,
                                              @Nullable final NativeProductsCallback productsCallback,
                                              @Nullable final AdsTrackingInfoProvider trackingInfoProvider,
                                              @Nullable PromoModuleCallback promoModuleCallback) {
        super(context,
                nativeArticle,
                paragraphs,
                linkCallback,
                actionListener,
                lifecycleProvider,
                productsCallback,
                trackingInfoProvider,
                promoModuleCallback);
    }

    /**
     * The body is empty: nothing is added to data, so no updated-date block appears.
     */
    @Override
    public void prepareUpdatedDate(@NonNull List<ArticleViewTypeDataBlock> data,
                                   @NonNull NativeArticle article) {

    }

    @Override
    public void prepareEyebrow(@NonNull List<ArticleViewTypeDataBlock> data,
                               @NonNull NativeArticle article) {

    }

    @Override
    public void prepareTitle(@NonNull List<ArticleViewTypeDataBlock> data,
                             @NonNull NativeArticle article) {

    }

    /**
     * Returns false and adds no author block.
     */
    @Override
    public boolean prepareAuthor(@NonNull List<ArticleViewTypeDataBlock> data,
                                 @NonNull NativeArticle article) {
        return false;
    }

    @Override
    public void preparePromoModule(@NonNull List<ArticleViewTypeDataBlock> data, @NonNull NativeArticle article) {

    }

    /**
     * Returns false and adds no block; MonthByMonthArticleAdapter overrides this to add a video
     * preview.
     */
    @Override
    public boolean prepareVideo(@NonNull List<ArticleViewTypeDataBlock> data, @NonNull NativeArticle article) {
        return false;
    }

    @Override
    public void prepareSponsor(List<ArticleViewTypeDataBlock> data, NativeArticle article) {

    }

    /**
     * Reports zero supported videos for any article.
     */
    @Override
    public int getSupportedArticleVideosCount(@NonNull NativeArticle article) {
        return 0;
    }
}
