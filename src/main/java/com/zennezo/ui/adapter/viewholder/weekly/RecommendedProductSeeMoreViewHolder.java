/*
 * Shows the "see more" tile at the end of the recommended-products carousel. bind stores the
 * article and refreshes the tracking record built in the constructor. A tap on see_more calls the
 * optional callback's onProductSeeAll and records a view-all event. onMeasured, called once the
 * text view has been measured, limits the visible line count to the number of whole lines that fit
 * its height.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.view.TextViewWithMeasuredListener;
import com.qualalia.view.R;

public class RecommendedProductSeeMoreViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, TextViewWithMeasuredListener.OnMeasureListener {

    @Nullable
    public final NativeProductsCallback callback;

    @NonNull
    public final RecommendedProductsTrackingManager trackingManager;

    @Nullable
    public final AdsTrackingInfoProvider adsInfoProvider;
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;

    public final TextView seeMoreView;

    @Nullable
    public NativeArticle article;

    public RecommendedProductSeeMoreViewHolder(@NonNull View itemView,
                                               @Nullable NativeProductsCallback callback,
                                               @Nullable AdsTrackingInfoProvider adsProvider) {
        super(itemView);
        this.callback = callback;
        this.trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.adsInfoProvider = adsProvider;
        // One record per holder is made here when an ads provider exists, and bind only updates
        // it.
        if (adsProvider != null) {
            this.trackingInfo = new RecommendedProductsTrackingInfo(
                    adsProvider.getSection(), adsProvider.getScreen()
            )
                    .setAdUnitId(adsProvider.getAdUnitId())
                    .setDisplayFormat("Carousel");
        }

        this.seeMoreView = itemView.findViewById(R.id.see_more);

        this.seeMoreView.setOnClickListener(this);
    }

    /**
     * There is no same-item check, so each bind overwrites the stored article and the record's
     * products and ad unit.
     */
    public void bind(@Nullable NativeArticle article) {
        this.article = article;
        RecommendedProductsTrackingInfo trackingInfo = this.trackingInfo;
        if (trackingInfo != null) {
            trackingInfo.setProducts(article);
            trackingInfo.setAdUnitId(adsInfoProvider.getAdUnitId());
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        // The id is checked even though only see_more has this listener, so any other view passed
        // in is ignored.
        if (id == R.id.see_more) {
            NativeProductsCallback listener = this.callback;
            // The callback needs a non-null article, but the view-all event is still tracked when
            // the article is null.
            if (listener != null && article != null) {
                listener.onProductSeeAll(v, this.article);
            }
            if (trackingInfo != null) {
                trackingManager.trackViewAll(trackingInfo);
            }
        }
    }

    @Override
    public void onMeasured(TextViewWithMeasuredListener text_view) {
        int lineHeight = text_view.getLineHeight();
        if (lineHeight > 0) {
            // Fit as many whole lines as the measured height allows
            int maxLines = text_view.getMeasuredHeight() / lineHeight;
            // The new limit is applied only when it changes. That stops the relayout caused by
            // setMaxLines from setting the same value again on every later measure.
            if (maxLines != text_view.getMaxLines()) {
                text_view.setMaxLines(maxLines);
                // Setting the same text again makes the view lay itself out again with the new
                // line limit.
                text_view.setText(text_view.getText());
            }
        }
    }
}
