/*
 * Shows a promo module card with a title, description, call-to-action button and optional icon,
 * and tracks a scroll-reach event while the card is visible. bind stores the module, builds the
 * scroll-reach command, fills the views and starts or cancels the icon load. The holder is the
 * listener of its VisibilityMeasurer; onVisibilityChange submits the command when the card becomes
 * visible and cancels it when it becomes hidden. Only the action button is clickable, and it
 * forwards the bound module to the callback. lookupContainer caches the coordinator layout until
 * recycle.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachCommunityPromo;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.VisibilityCallback;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class FeaturedCommunityPromoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, VisibilityListener, Recyclable, ContainerLookup {
    public final EntryTrackingManager trackingManager;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView iconView;
    public final Button actionButton;
    public final View container;
    /**
     * Target icon height in pixels, read once with getDimensionPixelOffset, which truncates the
     * dimension.
     */
    public final int imageHeight;

    public final WeekByWeekBuilder.Callback callback;

    public PromoModule promoModule;

    /**
     * Null until the first bind, so visibility changes before then are ignored; rebuilt on each
     * bind.
     */
    public TrackingCommand scrollReachCommand;

    public final VisibilityMeasurer visibilityMeasurer;

    public View coordinatorLayout;

    public FeaturedCommunityPromoViewHolder(@NonNull View itemView, @NonNull WeekByWeekBuilder.Callback callback) {
        super(itemView);
        this.callback = callback;
        container = itemView.findViewById(R.id.container);
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text1);
        descriptionView = itemView.findViewById(android.R.id.text2);
        actionButton = itemView.findViewById(android.R.id.button1);
        // Only the action button gets the click listener; taps elsewhere on the card are not
        // handled here.
        actionButton.setOnClickListener(this);
        imageHeight = itemView.getResources()
                .getDimensionPixelOffset(R.dimen.healing_feed_community_promo_module_image_height);
        trackingManager = EntryTrackingManager.getInstance(itemView.getContext());
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);
    }

    public void bind(PromoModule promoModule, @DrawableRes int backgroundId) {
        this.promoModule = promoModule;
        // Built from callback.getNativeArticle() rather than from the promo module, so it depends
        // only on the callback.
        this.scrollReachCommand = prepareScrollReachEvent(callback);
        titleView.setText(promoModule.getTitle());
        descriptionView.setText(promoModule.getDescription());
        actionButton.setText(promoModule.getCallToAction());
        container.setBackgroundResource(backgroundId);
        String url = promoModule.getIconUrl();
        if (!TextUtils.isEmpty(url)) {
            // Shown before the load starts; a width of 0 keeps the image's aspect ratio at
            // imageHeight, and the VisibilityCallback gets VISIBLE and INVISIBLE to apply to the
            // icon for the load result.
            iconView.setVisibility(View.VISIBLE);
            RequestCreator rc = UIUtils.getImageLoader(itemView.getContext())
                    .load(url)
                    .resize(0, imageHeight);
            rc.into(iconView, new VisibilityCallback(iconView, View.VISIBLE, View.INVISIBLE));
        } else {
            // Cancelling stops a load started for a previously bound module from filling the icon;
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            UIUtils.getImageLoader(itemView.getContext()).cancelRequest(iconView);
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    public TrackingCommand prepareScrollReachEvent(@NonNull WeekByWeekBuilder.Callback callback) {
        return new TrackingCommandScrollReachCommunityPromo(callback.getNativeArticle());
    }

    @Override
    public void onClick(View v) {
        // Ignores taps before any module is bound.
        if (promoModule != null) {
            callback.onPromoModuleTap(v, promoModule);
        }
    }

    @Override
    public View lookupContainer(View v) {
        // Caches the first coordinator_layout ancestor found above v; a null result is not cached,
        // so later calls search again.
        return coordinatorLayout == null
                ? (coordinatorLayout = UIUtils.findParentWithId(v, R.id.coordinator_layout))
                : coordinatorLayout;
    }

    @Override
    public void recycle() {
        // Dropping the cached coordinator layout makes the next lookup after reuse walk the view
        // tree again.
        coordinatorLayout = null;
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // Becoming visible submits the scroll-reach command and becoming hidden cancels it, so the
        // same command object is reused across visibility changes until the next bind.
        if (scrollReachCommand != null) {
            if (isVisible) {
                trackingManager.submitCommand(scrollReachCommand);
            } else {
                trackingManager.cancelCommand(scrollReachCommand);
            }
        }
    }

}
