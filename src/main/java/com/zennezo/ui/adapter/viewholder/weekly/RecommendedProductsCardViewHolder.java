/*
 * Shows a titled horizontal carousel of product ad entries inside a feed card, with an optional
 * secondary promo link, and reports taps, swipes and visibility to tracking. The constructor wires
 * a horizontal LinearLayoutManager and a RecommendedProductsAdapter to the carousel. It builds
 * trackingInfo and a FeedScrollTracker only when an AdsTrackingInfoProvider is given. bind
 * refreshes trackingInfo, the adapter, the title and the link on every reuse of the holder.
 * onAttach and onDetach add and remove the swipe listener, so swipes are tracked only while the
 * holder is attached, and the VisibilityMeasurer is given this holder as both container lookup and
 * visibility listener.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.AdUtils;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksModule;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.RecommendedProductsTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.RecommendedProductsAdapter;
import com.zennezo.ui.adapter.viewholder.Expandable;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class RecommendedProductsCardViewHolder
        extends RecyclerView.ViewHolder
        implements Expandable, OnAttachListener, ContainerLookup, VisibilityListener, Recyclable {

    @Nullable
    public final NativeProductsCallback productsCallback;

    public final View backgroundCard;
    public final TextView titleView;
    public final RecyclerView carouselView;
    public final RecommendedProductsAdapter productsAdapter;
    public final TrackingScrollListener scrollListener;
    public final VisibilityMeasurer visibilityMeasurer;
    public final LinearLayoutManager layoutManager;
    @Nullable
    public final AdsTrackingInfoProvider adsTrackingInfoProvider;
    @Nullable
    public final FeedScrollTracker feedScrollTracker;
    @NonNull
    public final RecommendedProductsTrackingManager trackingManager;
    @Nullable
    public RecommendedProductsTrackingInfo trackingInfo;

    public TextView secondaryLinkView;

    public boolean expanded;
    public View coordinatorContainer;

    public RecommendedProductsCardViewHolder(
            @NonNull View itemView,
            @Nullable NativeProductsCallback productsCallback,
            @Nullable AdsTrackingInfoProvider adsTrackingProvider) {
        super(itemView);
        this.productsCallback = productsCallback;
        this.trackingManager = RecommendedProductsTrackingManager.getInstance(itemView.getContext());
        this.adsTrackingInfoProvider = adsTrackingProvider;
        // Without a provider, trackingInfo stays null, and swipe tracking and the tracking refresh
        // in bind are skipped.
        if (adsTrackingProvider != null) {
            // This reads the provider through the field set two lines above, so that assignment
            // must stay before this block; the display format is always "Carousel".
            this.trackingInfo = new RecommendedProductsTrackingInfo(
                    adsTrackingInfoProvider.getSection(),
                    adsTrackingInfoProvider.getScreen())
                    .setAdUnitId(adsTrackingInfoProvider.getAdUnitId())
                    .setDisplayFormat("Carousel");
        }
        this.backgroundCard = itemView.findViewById(R.id.background_card);
        this.titleView = itemView.findViewById(R.id.recommended_product_title);
        this.layoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
        // Child views go back to the recycled view pool when the carousel detaches from the
        // window, instead of staying bound while off screen.
        layoutManager.setRecycleChildrenOnDetach(true);
        this.carouselView = itemView.findViewById(R.id.products_carousel);
        this.carouselView.setLayoutManager(layoutManager);
        this.productsAdapter = new RecommendedProductsAdapter(itemView.getContext(), productsCallback, adsTrackingProvider);
        this.carouselView.setAdapter(productsAdapter);
        secondaryLinkView = itemView.findViewById(R.id.secondary_product_link);
        AdUtils.addDebugInfo(carouselView);
        // The padding is read once here and captured by the decoration below.
        final int padding = itemView.getResources().getDimensionPixelSize(R.dimen.default_padding2);
        this.carouselView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                    Rect outRect,
                    View view,
                    RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the item at adapter position 0 gets the left inset, so the carousel starts
                // indented but scrolls flush; an item being removed reports NO_POSITION (-1) and
                // gets none.
                if (parent.getChildViewHolder(view)
                        .getBindingAdapterPosition() == 0) {
                    outRect.left = padding;
                }
            }
        });
        this.scrollListener = new TrackingScrollListener();
        // This stays null without a provider, and onVisibilityChange checks for that before
        // tracking.
        this.feedScrollTracker = adsTrackingProvider != null
                ? FeedScrollTracker.getInstance(itemView.getContext(), adsTrackingInfoProvider.getSection(), adsTrackingInfoProvider.getScreen())
                : null;
        this.visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibleArea(0.1f);
        visibilityMeasurer.setVisibilityListener(this);
    }

    public void bind(
            @Nullable NativeArticle article,
            @Nullable PregnancyFeed.AbstractAdEntry[] products,
            @Nullable RecommendedProductsShoppingLinksModule extras) {
        // The holder is reused for other articles, so the tracked products and ad unit id are set
        // again on every bind.
        if (trackingInfo != null) {
            trackingInfo.setProducts(article);
            trackingInfo.setAdUnitId(adsTrackingInfoProvider.getAdUnitId());
        }
        productsAdapter.setFeed(article, products);
        if (titleView != null) {
            // A null article or an empty title clears the text, so a reused holder never shows the
            // previous item's title.
            if (article == null || TextUtils.isEmpty(article.getTitle())) {
                titleView.setText(null);
            } else {
                titleView.setText(article.getTitle());
            }
        }

        // The link shows only when extras are present; otherwise it is hidden and any old click
        // listener stays attached to the hidden view.
        if (extras != null) {
            secondaryLinkView.setVisibility(View.VISIBLE);
            secondaryLinkView.setText(extras.getSecondaryPromoText());
            secondaryLinkView.setOnClickListener(v -> trackSecondaryLinkTap(extras, v));
        } else {
            secondaryLinkView.setVisibility(View.GONE);
        }
    }

    private void trackSecondaryLinkTap(RecommendedProductsShoppingLinksModule extras, View view) {
        // Without a callback, a tap neither tracks nor navigates; with one, tracking runs before
        // the click is forwarded.
        if (productsCallback != null) {
            trackingManager.trackShoppingLinkTap(trackingInfo, extras.getSecondaryPromoUrl());
            productsCallback.onSecondaryLinkClick(view, extras.getSecondaryPromoUrl());
        }
    }

    @Override
    public View lookupContainer(View view) {
        // The container is found once by walking up from the view and cached; recycle clears it so
        // a reused holder searches again.
        if (coordinatorContainer == null) {
            coordinatorContainer = UIUtils.findParentWithId(view, R.id.coordinator_layout);
        }
        return coordinatorContainer;
    }

    @Override
    public void onAttach() {
        // Registration is paired with onDetach, so a holder that is attached repeatedly never
        // stacks duplicate listeners.
        carouselView.addOnScrollListener(scrollListener);
        carouselView.requestLayout();
    }

    @Override
    public void onDetach() {
        carouselView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void recycle() {
        this.coordinatorContainer = null;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Scroll reach is tracked only when a tracker exists and the provider currently allows
        // tracking.
        if (feedScrollTracker != null && adsTrackingInfoProvider != null &&
                adsTrackingInfoProvider.isTrackingAllowed()) {
            feedScrollTracker.trackScrollReach(FeedScrollTracker.Element.PRODUCTS, visible);
        }

    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(final boolean expanded) {

    }

    @NonNull
    @Override
    public View getExpandableView() {
        return backgroundCard;
    }

    @Override
    public int getContentDifferences() {
        return 0;
    }

    /**
     * A swipe counts once, when the carousel comes to rest in SCROLL_STATE_IDLE, so a drag
     * followed by a fling reports a single swipe.
     */
    public class TrackingScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(
                @NonNull RecyclerView recyclerView,
                int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    trackingInfo != null) {
                trackingManager.trackSwipe(trackingInfo);
            }
        }
    }
}
