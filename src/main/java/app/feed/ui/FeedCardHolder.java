/*
 * Card holder for an ArticleFootnote with a header, an icon, a title, a subtitle and one action
 * button. bind stores the item, builds a fresh impression through the overridable createImpression
 * and fills the views. A tap on the button passes the bound item to the callback, and visibility
 * changes from the tracker started in the constructor send or cancel that impression.
 * lookupContainer caches the enclosing card view, and recycle clears the cache.
 */
package app.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.breastfeeding.AdMetricsSampler;
import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.ModuleFeature;
import app.tracking4.ScrollReachModuleEvent;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;
import content.articles.ArticleFootnote;

public class FeedCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener, VisibilityListener, Recyclable, ContainerLocator {
    public final DelegatingListener callback;
    public final View headerView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Button actionButton;
    public final ImageLoader imageLoader;
    /**
     * Height in pixels, read once from a dimension resource, that icon images are resized to.
     */
    public final int iconSize;
    public final TrackingHub impressionTracker;
    public View containerView;
    public ArticleFootnote item;
    public ModuleFeature impression;

    public FeedCardHolder(DelegatingListener callback, View itemView, ImageLoader imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
        this.callback = callback;
        headerView = itemView.findViewById(R.id.header_container);
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        actionButton = itemView.findViewById(android.R.id.button1);
        // Only the action button gets a click listener; the rest of the card has none here.
        actionButton.setOnClickListener(this);
        Resources res = itemView.getResources();
        iconSize = res.getDimensionPixelOffset(2131165629);
        Context context = itemView.getContext();
        impressionTracker = TrackingHub.getInstance(context);
        VisibilityTracker tracker = new VisibilityTracker(itemView, this);
        tracker.listener = this;
        tracker.start();
    }

    @Nullable
    @Override
    public final View lookupContainer(@NonNull View view) {
        if (this.containerView == null) {
            this.containerView = CommonUtils.findAncestorWithId(R.id.card_layout, view);
        }
        return this.containerView;
    }

    public final void bind(ArticleFootnote item, @DrawableRes int bgResId) {
        this.item = item;
        // Recreated on every bind so the impression follows the current callback's ad slot;
        // subclasses change the event type by overriding createImpression.
        this.impression = createImpression(callback);

        final String title = item.title;
        titleView.setText(title);
        final String subtitle = item.subtitle;
        subtitleView.setText(subtitle);
        final String actionLabel = item.actionLabel;
        actionButton.setText(actionLabel);
        // The header background is given per bind by the caller as a drawable resource.
        headerView.setBackgroundResource(bgResId);

        final ImageLoader il = this.imageLoader;
        final String imageUrl = item.imageUrl;
        // A null or empty URL counts as no image, by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(imageUrl)) {
            final ImageView iv = this.iconView;
            iv.setVisibility(View.VISIBLE);
            ImageRequest request = ((ImageLoaderImpl) il).loadUrl(imageUrl);
            request.resize(0, iconSize);
            request.intoWithCallback(iv, new AdMetricsSampler(iv, 0, 4));
        } else {
            ((ImageLoaderImpl) il).loadInto(this.iconView);
            // INVISIBLE, unlike GONE, keeps the icon's space, so the layout does not shift between
            // cards with and without an image.
            this.iconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        final ArticleFootnote item = this.item;
        // Clicks before the first bind are ignored because item is still null.
        if (item != null) {
            this.callback.onAction(v, item);
        }
    }

    @Override
    public final void onVisibilityChange(View view, boolean visible) {
        final ModuleFeature impression = this.impression;
        // Guards against visibility events that arrive before bind has created an impression.
        if (impression != null) {
            final TrackingHub tracker = this.impressionTracker;
            if (visible) {
                tracker.sendCommand(impression);
            } else {
                tracker.cancelCommand(impression);
            }
        }
    }

    /**
     * Default impression: a ScrollReachModuleEvent with the constant 0 and the callback's ad slot.
     */
    @NonNull
    public ModuleFeature createImpression(DelegatingListener callback) {
        return new ScrollReachModuleEvent(0, callback.getAdSlot());
    }

    /**
     * Drops the cached card so a recycled holder looks up its new ancestor again.
     */
    @Override
    public final void recycle() {
        this.containerView = null;
    }
}
