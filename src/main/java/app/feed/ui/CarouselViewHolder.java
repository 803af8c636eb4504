/*
 * Hosts a horizontal nested RecyclerView of article links, options and ads inside a feed, and
 * reports its visibility for tracking. The constructor builds the tracking key and feed controller
 * only when a product is given. It wires the layout manager, MultiTypeAdapter, edge spacing and
 * scroll listener, then starts a VisibilityTracker that asks this holder for its container through
 * lookupContainer. onAttached and onDetached add and remove the scroll listener as a pair, and
 * bindItems rebuilds the list from an article and its ad entries. recycle drops the cached
 * container so a reused holder looks it up again.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ActionItem;
import app.adapter2.AttachListener;
import app.adapter2.ItemListener;
import app.adapter2.LinkItem;
import app.adapter2.MultiTypeAdapter;
import app.adapter2.TypedItem;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import app.imageloader.ImageLoader;
import app.sync2.ParcelableConfig;
import app.tracking4.FeedController;
import app.tracking4.FeedSection;
import app.tracking4.ItemKey;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;
import com.zennezo.ad.AdUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;
import content.articles.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselViewHolder extends RecyclerView.ViewHolder implements AttachListener, ContainerLocator, VisibilityListener, Recyclable {

    public final TrackingHub session;
    public final RecyclerView recyclerView;
    public final MultiTypeAdapter adapter;
    public final ScrollListener scrollListener;
    public final TrackableItem product;
    public final FeedController visibilityTracker;

    public View cachedContainer;
    /**
     * Null when no product was given; only the constructor creates it, and only in that case.
     */
    public ItemKey trackingData;

    public CarouselViewHolder(View itemView, ItemListener listener, TrackableItem product, ImageLoader imageLoader) {
        super(itemView);
        this.session = TrackingHub.getSecondaryInstance(itemView.getContext());
        this.product = product;
        if (product != null) {
            ItemKey key = new ItemKey(product.getSubtitle2(), product.getLabel2());
            key.category = product.getTrackingName();
            key.region = "Carousel";
            this.trackingData = key;
        }
        Context context = itemView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Lets the nested list hand its children back to the view pool when it is detached,
        // instead of keeping them.
        layoutManager.setRecycleChildrenOnDetach(true);
        this.recyclerView = itemView.findViewById(2131429080);
        this.recyclerView.setLayoutManager(layoutManager);
        context = itemView.getContext();
        this.adapter = new MultiTypeAdapter(context, listener, product, imageLoader);
        this.recyclerView.setAdapter(this.adapter);
        AdUtils.addDebugInfo(this.recyclerView);
        int spaceSize = itemView.getResources().getDimensionPixelSize(2131166997);
        this.recyclerView.addItemDecoration(new EdgeSpacingItemDecoration(this, spaceSize, 1));
        this.scrollListener = new ScrollListener(this, 1);
        FeedController controller = null;
        if (product != null) {
            controller = FeedController.getOrCreate(itemView.getContext(), product.getSubtitle2(), product.getLabel2());
        }
        // Stays null without a product, which makes onVisibilityChange do nothing.
        this.visibilityTracker = controller;
        VisibilityTracker tracker = new VisibilityTracker(itemView, this);
        // A child counts as visible once at least a tenth of it shows.
        tracker.setMinVisibleRatio(0.1f);
        // The tracker got this holder as its container locator in its constructor.
        tracker.start();
    }

    @Override
    public final void onAttached() {
        ScrollListener listener = this.scrollListener;
        RecyclerView recyclerView = this.recyclerView;
        // Must be paired with onDetached; calling onAttached twice without a detach in between
        // registers the same listener twice.
        recyclerView.addOnScrollListener(listener);
        // Forces a fresh layout pass of the nested list after it is attached again.
        recyclerView.requestLayout();
    }

    @Override
    public final void onDetached() {
        this.recyclerView.removeOnScrollListener(this.scrollListener);
    }

    @Override
    public final View lookupContainer(View view) {
        // The ancestor lookup runs at most once until recycle resets the cache.
        if (cachedContainer == null) {
            cachedContainer = CommonUtils.findAncestorWithId(2131427954, view);
        }
        return cachedContainer;
    }

    public final void bindItems(Article article, AbstractAdEntry<?>[] ads) {
        // trackingData exists only when a product was given, so product is non-null here.
        if (this.trackingData != null) {
            this.trackingData.metadata = article;
            this.trackingData.category = product.getTrackingName();
        }
        MultiTypeAdapter adapter = this.adapter;
        adapter.items = article;
        // The old list is read before setTrackable replaces it, so submitLists can compare
        // previous and new items; an unset list counts as empty.
        List oldItems = (List) adapter.getTrackable();
        if (oldItems == null) {
            oldItems = Collections.EMPTY_LIST;
        }
        List newItems = createItems(article, ads);
        adapter.setTrackable(newItems);
        adapter.submitLists(oldItems, newItems);
    }

    /**
     * Builds the carousel: a link item for the article first, then one typed item per option, with
     * up to two ads spliced in. An ad is inserted only if the list is long enough for its slot,
     * and the second slot index counts the first ad. Example: three options give link, opt1, opt2,
     * opt3; the first ad goes to index 2, giving link, opt1, ad1, opt2, opt3, and the second goes
     * to index 4, giving link, opt1, ad1, opt2, ad2, opt3. With no article, the shared empty list
     * is returned.
     */
    private static List createItems(Article article, AbstractAdEntry<?>[] ads) {
        List items = Collections.EMPTY_LIST;
        if (article != null) {
            items = new ArrayList<>();
            items.add(new LinkItem(0, article));
            for (ParcelableConfig delegate : article.options) {
                items.add(new TypedItem(1, delegate));
            }
            if (ads != null) {
                DFPAdEntry first = null, second = null;
                // Each entry read is cast to DFPAdEntry, so any other entry type throws
                // ClassCastException here; null entries pass the cast and are then skipped.
                if (ads.length > 0) {
                    first = (DFPAdEntry) ads[0];
                }
                if (ads.length > 1) {
                    second = (DFPAdEntry) ads[1];
                }
                if (first != null && items.size() >= 2) {
                    items.add(2, new ActionItem(first));
                }
                if (second != null && items.size() >= 4) {
                    items.add(4, new ActionItem(second));
                }
            }
        }
        return items;
    }

    @Override
    public final void onVisibilityChange(View child, boolean isVisible) {
        FeedController controller = this.visibilityTracker;
        // Only displayable products refresh the products section, and the visible flag is passed
        // straight through.
        if (controller != null && product != null) {
            if (product.isDisplayable()) {
                controller.refreshSection(FeedSection.PRODUCTS, isVisible, null);
            }
        }
    }

    @Override
    public final void recycle() {
        cachedContainer = null;
    }
}
