/*
 * Holds a horizontal carousel of recommended products inside a card. It tracks swipes, whether the
 * user has scrolled past the first item, and scroll reach for ad reporting. The constructor wires
 * the layout manager, adapter, edge padding and visibility measurer. Swipe tracking and the feed
 * scroll tracker exist only when an AdsTrackingInfoProvider is given. The scroll listener is added
 * in onAttach and removed in onDetach, so it only reacts while the holder is attached. Each idle
 * scroll state may flip expanded and report the change through NativeProductsCallback. bind pushes
 * the article and ad entries to the adapter and refreshes the tracking info.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.AdUtils;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.NativeArticleRecommendedProductsAdapter;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class NativeArticleRecommendedProductsCardViewHolder
        extends RecyclerView.ViewHolder
        implements Expandable, OnAttachListener, ContainerLookup, VisibilityListener, Recyclable {

    public final CardView cardView;
    public final RecyclerView carousel;
    public final ProductsScrollListener scrollListener;
    public final LinearLayoutManager layoutManager;
    public final NativeArticleRecommendedProductsAdapter adapter;
    @Nullable
    public final NativeProductsCallback callback;
    public final FeedScrollTracker feedScrollTracker;
    public final VisibilityMeasurer visibilityMeasurer;
    @NonNull
    public final RecommendedProductsTrackingManager trackingManager;
    @Nullable
    public final AdsTrackingInfoProvider adsInfoProvider;
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;
    /**
     * True once the first product visible at rest is at position 1 or later. It changes only in
     * the scroll listener.
     */
    public boolean expanded;
    /**
     * Cached coordinator-layout ancestor, found lazily by lookupContainer and cleared in recycle.
     */
    public View container;

    public NativeArticleRecommendedProductsCardViewHolder(@NonNull View itemView,
                                                          @Nullable NativeProductsCallback callback,
                                                          @Nullable AdsTrackingInfoProvider adsInfoProvider) {
        super(itemView);
        this.callback = callback;
        trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.adsInfoProvider = adsInfoProvider;
        if (adsInfoProvider != null) {
            trackingInfo = new RecommendedProductsTrackingInfo(
                    adsInfoProvider.getSection(), adsInfoProvider.getScreen())
                    .setAdUnitId(adsInfoProvider.getAdUnitId())
                    .setDisplayFormat("Carousel");
        }

        cardView = itemView.findViewById(R.id.background_card);
        layoutManager = new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        // Child views are returned to the pool when the carousel detaches.
        layoutManager.setRecycleChildrenOnDetach(true);
        carousel = itemView.findViewById(R.id.products_carousel);
        carousel.setLayoutManager(layoutManager);
        adapter = new NativeArticleRecommendedProductsAdapter(itemView.getContext(),
                callback, adsInfoProvider);
        carousel.setAdapter(adapter);
        AdUtils.addDebugInfo(carousel);

        Resources res = itemView.getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.wbw_rec_products_card_padding);

        // Adds padding only at the carousel's ends. With 5 items, position 0 gets left padding and
        // position 4 gets right padding. A single item gets both.
        carousel.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

                // If the holder has no adapter position, the value is RecyclerView.NO_POSITION,
                // which matches neither end, so no padding is added.
                int position = holder.getBindingAdapterPosition();
                if (position == 0) {
                    outRect.left = padding;
                }

                if (position == adapter.getItemCount() - 1) {
                    outRect.right = padding;
                }
            }
        });

        scrollListener = new ProductsScrollListener();
        feedScrollTracker = adsInfoProvider != null
                ? FeedScrollTracker.getInstance(itemView.getContext(),
                adsInfoProvider.getSection(), adsInfoProvider.getScreen())
                : null;

        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        // The measurer reports changes to onVisibilityChange, which feeds scroll-reach tracking.
        visibilityMeasurer.setVisibleArea(0.1f);
        visibilityMeasurer.setVisibilityListener(this);
    }

    @Override
    public int getContentDifferences() {
        return 0;
    }

    @Override
    public @NonNull View getExpandableView() {
        return cardView;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onAttach() {
        // Must be paired with onDetach. Otherwise the same listener could be added twice and fire
        // twice per scroll.
        carousel.addOnScrollListener(scrollListener);
        carousel.requestLayout();
    }

    @Override
    public void onDetach() {
        carousel.removeOnScrollListener(scrollListener);
    }

    @Override
    public View lookupContainer(View view) {
        // The lookup walks up from the given view only once. Later calls return the cached view
        // until recycle runs.
        if (container == null) {
            container = UIUtils.findParentWithId(view, R.id.coordinator_layout);
        }
        return container;
    }

    @Override
    public void recycle() {
        container = null;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Nothing.
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        if (feedScrollTracker != null) {
            // The ads provider also serves as the page params. Tracking additionally requires
            // isTrackingAllowed, so a null provider or a disallowed page records nothing.
            TrackingPageParams pageParams = adsInfoProvider;
            if (pageParams != null && pageParams.isTrackingAllowed()) {
                feedScrollTracker.trackScrollReach(FeedScrollTracker.Element.PRODUCTS, visible);
            }
        }
    }

    public void bind(@Nullable NativeArticle article,
                     @Nullable PregnancyFeed.AbstractAdEntry[] items) {
        if (trackingInfo != null) {
            // Refreshes the tracked products and ad unit id on every bind, because a recycled
            // holder may now show a different article.
            trackingInfo.setProducts(article);
            trackingInfo.setAdUnitId(adsInfoProvider.getAdUnitId());
        }

        adapter.setFeed(article, items);
    }

    public class ProductsScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only a settled carousel counts: each stop after a swipe is tracked once, not on
            // every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (trackingInfo != null) {
                    trackingManager.trackSwipe(trackingInfo);
                }
                // For example, if position 0 is cut off and position 1 is the first fully visible
                // product, the result is 1 and the card counts as expanded. Returning to position
                // 0 collapses it.
                boolean expanded = getFirstVisibleProductPosition() >= 1;
                // The callback fires only when the state actually changes, not on every idle.
                if (NativeArticleRecommendedProductsCardViewHolder.this.expanded != expanded) {
                    NativeArticleRecommendedProductsCardViewHolder.this.expanded = expanded;
                    if (callback != null) {
                        callback.onExpandCard(
                                itemView, getItemViewType(), getBindingAdapterPosition(), expanded);
                    }
                }
            }
        }

        public final int getFirstVisibleProductPosition() {
            // The layout manager returns the adapter position of the leftmost fully visible child,
            // or NO_POSITION when no child fits.
            int lefmostCompletelyItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (lefmostCompletelyItemPosition == RecyclerView.NO_POSITION
                    || !adapter.isProduct(lefmostCompletelyItemPosition)) {
                // If the leftmost view is wider than the container
                // it is never completely visible,
                // so we take the first visible item instead.
                return layoutManager.findFirstVisibleItemPosition();
            } else {
                // Here the leftmost fully visible item is a product, so its position is used
                // directly.
                return lefmostCompletelyItemPosition;
            }
        }
    }
}
