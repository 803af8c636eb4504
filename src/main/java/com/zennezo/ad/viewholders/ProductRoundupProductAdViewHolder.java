/*
 * Shows one product of a product roundup as a custom-format ad, filling title, name, image, price,
 * call-to-action and description from the ad entry and hiding each view whose value is empty.
 * Binding goes through bind with an article and a position, because bindView throws. Clicks map
 * each product view to an action name, go to the ad through the inherited performClick, and also
 * send a click to a secondary TrackingHub. A second visibility tracker schedules a delayed product
 * impression when the item shows and cancels it when the item hides. It uses a key whose rank and
 * slot are the one-based position.
 */
package com.zennezo.ad.viewholders;

import app.visibility.VisibilityTracker;

import app.adapter2.ItemListener;

import app.delegate2.ViewCallbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.utils.DeferredViewAction;

import java.lang.ref.WeakReference;

import app.imageloader.ImageLoader;

import app.tracking4.ItemKey;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingHub;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

import content.articles.Article;

import spans.BadgeSpan;

public class ProductRoundupProductAdViewHolder extends CustomTemplateNativeAdViewHolder {
    public final ImageLoader imageLoader;
    /**
     * These fields hide the base-class fields of the same names; inherited getters such as
     * getTitleView still return the views the base class found under other ids.
     */
    public final TextView titleView;
    public final TextView nameView;
    public final ImageView imageView;
    public final TextView priceView;
    public final TextView actionView;
    public final TextView attributionView;
    public final TextView descriptionView;

    /**
     * Zero-based position from the last bind; tracking reports it as position + 1.
     */
    public int position;
    /**
     * Stays null when no trackable item is given, and then no product impressions or clicks are
     * tracked.
     */
    public ItemKey itemKey;
    public final TrackingHub productTracker;
    public final @NonNull ViewCallbacks adapterHost;

    public ProductRoundupProductAdViewHolder(
            @NonNull View view,
            @NonNull ImageLoader imageLoader,
            @Nullable ItemListener itemListener,
            @Nullable TrackableItem trackableItem,
            @NonNull ViewCallbacks adapterHost) {
        super(view);
        this.imageLoader = imageLoader;
        // The item stays hidden until bind receives a non-null ad entry.
        view.setVisibility(View.GONE);
        productTracker = TrackingHub.getSecondaryInstance(view.getContext());
        if (trackableItem != null) {
            ItemKey itemKey = new ItemKey(trackableItem.getSubtitle2(),
                    trackableItem.getLabel2());
            itemKey.category = trackableItem.getTrackingName();
            itemKey.region = "Product_roundup";
            this.itemKey = itemKey;
        }
        this.adapterHost = adapterHost;
        titleView = view.findViewById(R.id.item_title);
        nameView = view.findViewById(R.id.item_name);
        imageView = view.findViewById(R.id.item_image_view);
        priceView = view.findViewById(R.id.item_price);
        actionView = view.findViewById(R.id.action);
        attributionView = view.findViewById(R.id.ad_attribution);
        descriptionView = view.findViewById(R.id.item_description_label);
        // The layout must contain every id used here and in prepareClickListener, since these
        // views are used without null checks.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Runs this class's own private method; the parent's version already ran in the parent
        // constructor for the inherited views.
        prepareClickListener();

        // The parent constructor already started one tracker with a 0.1 ratio; this second one
        // sets no ratio.
        VisibilityTracker tracker = new VisibilityTracker(view, this);
        tracker.listener = this;
        tracker.start();
    }

    private void bindAction(@NonNull TextView view, @NonNull DFPAdEntry adEntry) {
        String text = adEntry.callToAction;
        if (TextUtils.isEmpty(text)) {
            // An empty call-to-action falls back to the localized explore label, so the button
            // always shows text.
            text = itemView.getContext().getString(R.string.product_roundup_item_explore_button);
        }
        bindText(view, text);
    }

    private void bindDescription(@NonNull TextView view, @NonNull DFPAdEntry adEntry) {
        bindText(view, adEntry.description);
        // Set the attribution label visibility state to the same as for description text
        attributionView.setVisibility(descriptionView.getVisibility());
    }

    private void bindImage(@NonNull ImageView view, @NonNull DFPAdEntry adEntry) {
        Drawable image = adEntry.coverImageDrawable;
        // A ready drawable takes precedence over the URL and shows the image. An empty
        // URL hides the image.
        if (image != null) {
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(image);
        } else {
            String url = adEntry.coverImageUrl;
            if (TextUtils.isEmpty(url)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                // Loading is deferred through DeferredViewAction rather than started directly from
                // bind.
                new DeferredImageLoadRequest(imageView, imageLoader, url).post();
            }
        }
    }

    private void bindName(@NonNull TextView view, @NonNull DFPAdEntry adEntry) {
        String text = adEntry.getData("ProductName");
        bindText(view, text);
    }

    private void bindPrice(@NonNull TextView view, @NonNull DFPAdEntry adEntry) {
        Context context = view.getContext();
        // Example: if the price string formats to "$20" (3 characters) and the label to "Price:
        // $20" (10 characters), the badge spans from 10 - 3 - 1 = 6 to 10, covering " $20". This
        // assumes the formatted price ends the label and has one character before it.
        String price = adEntry.getData("Price");
        CharSequence text;
        if (TextUtils.isEmpty(price)) {
            text = null;
        } else {
            price = context.getString(R.string.product_roundup_item_price, price);
            text = context.getString(R.string.product_roundup_item_price_label, price);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new BadgeSpan(context, 2131296261),
                    text.length() - price.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            text = ss;
        }
        bindText(view, text);
    }

    /**
     * Null or empty text hides the view; otherwise the view is shown with the text, so visibility
     * always follows the latest bind.
     */
    private void bindText(@NonNull TextView view, @Nullable CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private void bindTitle(@NonNull TextView view, @NonNull DFPAdEntry adEntry) {
        String text = adEntry.title;
        bindText(view, text);
    }

    private void prepareClickListener() {
        titleView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        actionView.setOnClickListener(this);
        descriptionView.setOnClickListener(this);
    }

    /**
     * A null entry hides the whole item, and setAd still clears the previous ad and tracker.
     * Unlike the parent's bindView, an impression is recorded on every non-null bind whether or
     * not the item is visible.
     */
    public void bind(@Nullable Article article, @Nullable DFPAdEntry adEntry, int position) {
        setAd(adEntry);
        if (adEntry == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        ItemKey itemKey = this.itemKey;
        if (itemKey != null) {
            // The same key object is reused and changed on each bind, so tracking always uses the
            // latest article and product name.
            itemKey.metadata = article;
            itemKey.extra = adEntry.getData("ProductName");
        }
        this.position = position;
        bindTitle(titleView, adEntry);
        bindName(nameView, adEntry);
        bindImage(imageView, adEntry);
        bindPrice(priceView, adEntry);
        bindAction(actionView, adEntry);
        bindDescription(descriptionView, adEntry);
        trackAdAppear();
        recordImpression();
    }

    @Override
    public void bindView(@NonNull AbstractAdEntry<?> entry, @NonNull NativeAdStrategy strategy) {
        // This holder must be bound through bind, which also takes the article and position.
        throw new UnsupportedOperationException();
    }

    @Override
    public View lookupContainer(View initialView) {
        // Uses the grandparent of the view as the container and throws if the view has no parent.
        return (View)initialView.getParent().getParent();
    }

    @Override
    public void onClick(View view) {
        AbstractAdEntry<?> adEntry;
        if (isInitialized() && (adEntry = getAd()) != null) {
            String actionType;
            if (view == titleView) {
                actionType = "ProductTitle";
            } else if (view == nameView) {
                actionType = "ProductName";
            } else if (view == imageView) {
                actionType = "ProductImage";
            } else if (view == actionView) {
                actionType = "CTA";
            } else if (view == descriptionView) {
                actionType = "Description";
            } else {
                return;
            }
            performClick(view, actionType);
        }
    }

    @Override
    public void onVisibilityChange(@NonNull View view, boolean visible) {
        // Replaces the parent handler, so visibility changes here never record ad impressions;
        // only bind does.
        ItemKey itemKey = this.itemKey;
        if (itemKey != null) {
            int pos = position;
            itemKey.rank = 1 + pos;
            itemKey.slot = 1 + pos;
            TrackingHub tracker = productTracker;
            if (visible) {
                // Showing schedules a delayed product impression, and hiding before it fires
                // cancels it.
                tracker.scheduleDelayedTrack(itemKey);
            } else {
                tracker.cancelPending(itemKey);
            }
        }
    }

    @Override
    public void performClick(@NonNull View view, @NonNull String actionType) {
        // The ad click and tracker binding happen first; the product click follows only when a key
        // exists.
        super.performClick(view, actionType);
        ItemKey itemKey = this.itemKey;
        if (itemKey != null) {
            int pos = position;
            itemKey.rank = 1 + pos;
            itemKey.slot = 1 + pos;
            productTracker.trackDfpClick(itemKey);
        }
    }

    /**
     * Holds the loader weakly, so a pending request does not keep it alive; if it has been
     * collected, the load is skipped.
     */
    public static class DeferredImageLoadRequest extends DeferredViewAction {
        public final @NonNull WeakReference<ImageLoader> imageLoaderRef;
        public final @NonNull String imageUrl;

        public DeferredImageLoadRequest(
                @NonNull ImageView imageView,
                @NonNull ImageLoader imageLoader,
                @NonNull String imageUrl
        ) {
            super(imageView);
            imageLoaderRef = new WeakReference<>(imageLoader);
            this.imageUrl = imageUrl;
        }

        @Override
        public void execute(@NonNull View view) {
            // Casts to ImageView; the constructor only passes an ImageView to the base action.
            execute((ImageView)view);
        }

        public void execute(@NonNull ImageView view) {
            ImageLoader imageLoader = imageLoaderRef.get();
            if (imageLoader != null) {
                // The same background drawable serves as the placeholder while loading and as the
                // image on error.
                imageLoader.loadUrl(imageUrl)
                        .placeholder(R.drawable.product_shape_item_background)
                        .error(R.drawable.product_shape_item_background)
                        .into(view);
            }
        }
    }
}
