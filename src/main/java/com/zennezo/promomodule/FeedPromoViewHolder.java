/*
 * Shows the first link of a LinkListWidget in a RecyclerView row: a title, an optional rounded
 * image and an optional button. The row also tracks views and taps. bindView builds a promo view
 * command from the callback's section, screen, child id and article. The VisibilityMeasurer's
 * reports then submit or cancel that command, while each click submits a new tap command and
 * passes the link's anchor link to the callback. recycle releases the image load and the cached
 * container so the holder can be reused.
 */
package com.zennezo.promomodule;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandPromoTap;
import com.zennezo.tracking.TrackingCommandPromoView;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.DeferredImageLoadingHelper;
import com.zennezo.ui.adapter.viewholder.DeferredImageViewUrlLoadingHelper;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class FeedPromoViewHolder extends RecyclerView.ViewHolder
        implements Recyclable, VisibilityListener, ContainerLookup {

    /**
     * When null, bindView adds no click listeners, and tracking uses null section, screen and
     * article with id -1.
     */
    @Nullable
    public WeekByWeekBuilder.Callback callback;
    /**
     * Assigned in bindView; until then onVisibilityChange ignores visibility reports.
     */
    @Nullable
    public TrackingCommand trackingCommand;
    /**
     * Marked non-null but only assigned in bindView, so the click handlers require bindView to
     * have run first.
     */
    @NonNull
    public WidgetLinkItem linkItem;

    @NonNull
    public final EntryTrackingManager trackingManager;
    @NonNull
    public final VisibilityMeasurer visibilityMeasurer;
    public final ImageView image;
    public final TextView description;
    public final Button button;
    /**
     * Parent container found by lookupContainer, cached across calls and cleared by recycle.
     */
    public View container;

    public final DeferredImageLoadingHelper<ImageView, String> imageLoader;

    public FeedPromoViewHolder(@NonNull View itemView,
                               @Nullable WeekByWeekBuilder.Callback callback,
                               @Nullable ViewLifecycleProvider viewLifecycleProvider) {
        super(itemView);
        this.callback = callback;
        trackingManager = EntryTrackingManager.getInstance(itemView.getContext());
        // The measurer watches itemView and is given this holder, which also registers as its
        // visibility listener so onVisibilityChange receives its reports.
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);

        image = itemView.findViewById(R.id.image);
        description = itemView.findViewById(R.id.description);
        // The button uses the platform id android.R.id.button1 rather than an id from the app's
        // resources.
        button = itemView.findViewById(android.R.id.button1);

        // Created once per holder and rebound with a new URL, or null, on each bind.
        imageLoader = new PromoImageLoader(viewLifecycleProvider, image);
    }

    /**
     * A tap on the row records a tap for the widget id and forwards the anchor link. callback is
     * non-null here because the listeners are only installed when it is set.
     */
    private void onItemClick(@NonNull LinkListWidget widget, View v) {
        trackTap(widget.getId());
        callback.onPromoModuleClick(linkItem.getAnchorLink());
    }

    /**
     * Does the same as a row tap, so both targets produce identical tracking and navigation.
     */
    private void onButtonClick(@NonNull LinkListWidget widget, View v) {
        trackTap(widget.getId());
        callback.onPromoModuleClick(linkItem.getAnchorLink());
    }

    /**
     * An empty URL is turned into null before it reaches the loader.
     */
    public void bindImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            imageLoader.bind(imageUrl);
        } else {
            imageLoader.bind(null);
        }
    }

    public void bindView(@NonNull LinkListWidget data) {
        // The widget must have at least one link; only the first is used, and an empty links list
        // throws here.
        linkItem = data.getLinks().get(0);

        // These defaults are what gets tracked when no callback is set.
        long childId = -1;
        String section = null;
        String screen = null;
        NativeArticle article = null;
        if (callback != null) {
            section = callback.getSection();
            screen = callback.getScreen();
            childId = callback.getActiveChildId();
            article = callback.getNativeArticle();
        }

        // The widget id is passed as the promo id. The command is rebuilt on every bind, so later
        // visibility changes track the widget now bound.
        trackingCommand = createViewCommand(article, childId, data.getId(),
                section, screen);

        description.setText(linkItem.getTitle());

        // Image.
        String imageUrl = linkItem.getImageUrl();
        // The image is hidden and the loader still gets null, so each bind replaces the loader's
        // previous URL.
        if (TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.GONE);
            bindImage(null);
        } else {
            image.setVisibility(View.VISIBLE);
            bindImage(imageUrl);
        }

        // Button
        String buttonText = linkItem.getDescription();
        // The link's description becomes the button label; without a description the button is
        // hidden.
        if (TextUtils.isEmpty(buttonText)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonText);
        }

        // With a null callback, listeners set by an earlier bind of this holder are left in place.
        if (callback != null) {
            this.itemView.setOnClickListener(v -> onItemClick(data, v));
            button.setOnClickListener(v -> onButtonClick(data, v));
        }
    }

    /**
     * Builds a new tap command from the callback's current values on each call and submits it only
     * if non-null; createTapCommand as written always returns one.
     */
    public final void trackTap(@Nullable String promoId) {
        String section = null;
        String screen = null;
        long articleId = -1;
        NativeArticle article = null;
        if (callback != null) {
            section = callback.getSection();
            screen = callback.getScreen();
            articleId = callback.getActiveChildId();
            article = callback.getNativeArticle();
        }
        TrackingCommand tapCommand = createTapCommand(article, articleId,
                promoId, section, screen);
        if (tapCommand != null) {
            trackingManager.submitCommand(tapCommand);
        }
    }

    @Override
    public View lookupContainer(View v) {
        // The search for the coordinator layout runs only once, and its result is reused until
        // recycle clears it.
        if (container == null) {
            container = UIUtils.findParentWithId(v, R.id.coordinator_layout);
        }

        return container;
    }

    @Nullable
    public final TrackingCommand createTapCommand(@Nullable NativeArticle article, long activeChildId,
                                                  @Nullable String promoId, @Nullable String section,
                                                  @Nullable String screen) {
        // Each call returns a new command, so separate taps are submitted as separate commands.
        return new TrackingCommandPromoTap(article, activeChildId, promoId,
                section, screen);
    }

    @Nullable
    public final TrackingCommand createViewCommand(@Nullable NativeArticle article, long activeChildId,
                                                   @Nullable String promoId, @Nullable String section,
                                                   @Nullable String screen) {
        return new TrackingCommandPromoView(article, activeChildId, promoId,
                section, screen);
    }

    /**
     * A visible report submits the view command and an invisible report cancels that same
     * instance, so the submit and cancel calls refer to one command per bind.
     */
    @Override
    public void onVisibilityChange(boolean visible) {
        // Don't track if we can't.
        if (trackingCommand != null) {
            if (visible) {
                trackVisible();
            } else {
                trackInvisible();
            }
        }
    }

    public final void trackInvisible() {
        trackingManager.cancelCommand(trackingCommand);
    }

    public final void trackVisible() {
        trackingManager.submitCommand(trackingCommand);
    }

    @Override
    public void recycle() {
        if (imageLoader != null) {
            imageLoader.recycle();
        }
        // Clearing the cache makes the next lookupContainer search again from the new row's view.
        container = null;
    }

    /**
     * Deferred loader tied to the view lifecycle and the promo_container id; each URL it loads
     * becomes a PromoImageAction.
     */
    public static class PromoImageLoader extends DeferredImageViewUrlLoadingHelper {

        public PromoImageLoader(ViewLifecycleProvider viewLifecycleProvider, ImageView imageView) {
            super(viewLifecycleProvider, imageView, R.id.promo_container);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(@NonNull ImageView view,
                                                                      @NonNull String imageUrl) {
            return new PromoImageAction(view, imageUrl);
        }
    }

    public static class PromoImageAction extends ViewSizeDependentAction<ImageView> {
        public final String url;

        public PromoImageAction(@NonNull ImageView view, @NonNull String url) {
            super(view);
            this.url = url;
        }

        @Override
        public void execute(@NonNull ImageView view) {
            Context context = view.getContext();
            int width = view.getWidth();
            int height = view.getHeight();
            UIUtils.getImageLoader(context)
                    .load(this.url)
                    .resize(width, height)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .centerCrop()
                    .onlyScaleDown()
                    .transform(new PicassoRoundedCornersTransformation(12.0F))
                    .noFade()
                    .into(view);
        }
    }
}
