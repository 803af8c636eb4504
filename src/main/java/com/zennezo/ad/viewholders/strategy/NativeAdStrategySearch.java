/*
 * Text-only binding: title, description, an optional rating and a sponsor-or-action label are
 * filled, while any icon or cover view the holder exposes is hidden. Each view is bound only if
 * the holder returns it, so a layout may omit any of them. It reports divider support but no cover
 * support, the reverse of V4.
 */
package com.zennezo.ad.viewholders.strategy;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.ad.viewholders.NativeAdViewHolder;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

/**
 * Search-version of native ad displaying, just plain text without images.
 */
class NativeAdStrategySearch implements NativeAdStrategy {

    public NativeAdStrategySearch() {
    }

    public void onBindIcon(@NonNull ImageView imageView, @NonNull AbstractAdEntry<?> entry) {
        imageView.setVisibility(View.GONE);
    }

    public void onBindCoverMedia(@NonNull View mediaView, @NonNull AbstractAdEntry<?> entry) {
        mediaView.setVisibility(View.GONE);
    }

    private void onBindTitle(@NonNull TextView titleView, @NonNull AbstractAdEntry<?> entry) {
        titleView.setText(entry.title);
    }

    private void onBindDescription(@NonNull TextView descriptionView, @NonNull AbstractAdEntry<?> entry) {
        descriptionView.setText(entry.description);
    }

    private void onBindRating(@NonNull RatingBar ratingBar, @NonNull AbstractAdEntry<?> entry) {
        // The rating bar is shown only when the entry says it has a rating; otherwise it is hidden
        // and its previous value is left in place.
        if (entry.hasRating) {
            ratingBar.setRating(entry.rating);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    private void onBindAction(@NonNull TextView actionView, @NonNull AbstractAdEntry<?> entry) {
        String advertiser = entry.sponsorName;
        String actionText = entry.callToAction;
        // Sponsor name wins over the call to action. For example, no sponsor and action "Install
        // now" shows "INSTALL NOW", upper-cased in the default locale, whereas V4 keeps the
        // action's case. With neither, the view is hidden and its text cleared so a recycled
        // holder shows nothing stale.
        if (!TextUtils.isEmpty(advertiser)) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(advertiser);
        } else if (!TextUtils.isEmpty(actionText)) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionText.toUpperCase());
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setText(null);
        }
    }

    @Override
    public boolean isCoverSupported() {
        return false;
    }

    @Override
    public boolean isDividerSupported() {
        return true;
    }

    @Override
    public int getLayoutType() {
        return 16777216;
    }

    @Override
    public void bind(@NonNull NativeAdViewHolder viewHolder, @NonNull AbstractAdEntry<?> adEntry) {
        TextView titleView = viewHolder.getTitleView();
        if (titleView != null) {
            onBindTitle(titleView, adEntry);
        }

        TextView descriptionView = viewHolder.getDescriptionView();
        if (descriptionView != null) {
            onBindDescription(descriptionView, adEntry);
        }

        RatingBar ratingView = viewHolder.getRatingView();
        if (ratingView != null) {
            onBindRating(ratingView, adEntry);
        }

        ImageView iconView = viewHolder.getIconView();
        if (iconView != null) {
            onBindIcon(iconView, adEntry);
        }

        View coverView = viewHolder.getCoverView();
        if (coverView != null) {
            // Unlike V4, the cover here does not affect the icon; both are simply hidden whenever
            // present.
            onBindCoverMedia(coverView, adEntry);
        }

        TextView actionView = viewHolder.getActionView();
        if (actionView != null) {
            onBindAction(actionView, adEntry);
        }
    }
}
