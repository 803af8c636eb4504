/*
 * Binds one ad entry's title, description, icon and action label into a NativeAdViewHolder,
 * skipping any of those views the holder does not supply. bind hands each view to its own binder,
 * and no binder depends on another. The icon prefers a drawable already on the entry; otherwise
 * Picasso loads the icon URL, or a bundled placeholder when there is no URL, sized to the view's
 * layout params. No cover image or divider is handled here, which the two capability methods
 * report as false.
 */
package com.zennezo.ad.viewholders.strategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import java.util.Objects;

class NativeAdStrategyV1 implements NativeAdStrategy {

    /**
     * Taken once from UIUtils.getImageLoader and reused for every icon load on this strategy,
     * including cancelling a pending load on a recycled view.
     */
    @NonNull
    public final Picasso picasso;

    public NativeAdStrategyV1(@NonNull Context context) {
        this.picasso = UIUtils.getImageLoader(context);
    }

    @Override
    public int getLayoutType() {
        // Layout feature bit flags of this strategy
        return 8388608;
    }

    @Override
    public boolean isCoverSupported() {
        // bind never reads holder.getCoverView(), so a cover view in the layout keeps whatever
        // state it had.
        return false;
    }

    @Override
    public boolean isDividerSupported() {
        return false;
    }

    @Override
    public void bind(@NonNull NativeAdViewHolder holder, @NonNull AbstractAdEntry<?> item) {
        // Each holder view is optional; a null one is skipped without affecting the others.
        TextView titleSource = holder.getTitleView();
        if (titleSource != null) {
            onBindTitle(titleSource, item);
        }

        TextView descriptionSource = holder.getDescriptionView();
        if (descriptionSource != null) {
            onBindDescription(descriptionSource, item);
        }

        ImageView imageSource = holder.getIconView();
        if (imageSource != null) {
            onBindIcon(imageSource, item);
        }

        TextView actionSource = holder.getActionView();
        if (actionSource != null) {
            onBindAction(actionSource, item);
        }
    }

    private void onBindTitle(@NonNull TextView dst, @NonNull AbstractAdEntry<?> item) {
        // TextView shows a null title as empty text, so a recycled holder never keeps the previous
        // item's title.
        dst.setText(item.title);
    }

    private void onBindDescription(@NonNull TextView dst, @NonNull AbstractAdEntry<?> item) {
        dst.setText(item.description);
    }

    /**
     * Prefers callToAction, then sponsorName. With both null or empty, the view is hidden and its
     * text cleared, so a recycled holder shows no stale label.
     */
    private void onBindAction(@NonNull TextView dst, @NonNull AbstractAdEntry<?> data) {
        String ctaText = data.callToAction;
        String ctaFallbackText = data.sponsorName;
        if (!TextUtils.isEmpty(ctaText)) {
            dst.setVisibility(View.VISIBLE);
            dst.setText(ctaText);
        } else if (!TextUtils.isEmpty(ctaFallbackText)) {
            dst.setVisibility(View.VISIBLE);
            dst.setText(ctaFallbackText);
        } else {
            dst.setVisibility(View.GONE);
            dst.setText(null);
        }
    }

    /**
     * Public, unlike the text binders, so it can be called for the icon alone.
     */
    public void onBindIcon(@NonNull ImageView dst, @NonNull AbstractAdEntry<?> item) {
        Drawable logoDrawable = item.iconDrawable;
        String url = item.iconUrl;

        if (logoDrawable != null) {
            // Cancelling first stops a slower Picasso load, started for an earlier item on this
            // recycled view, from later replacing the drawable set next.
            picasso.cancelRequest(dst);
            dst.setImageDrawable(logoDrawable);
        } else {
            // The layout params fix the target size for resize, so the view must have them;
            // requireNonNull throws NullPointerException otherwise. An empty or null URL loads the
            // placeholder resource instead. centerCrop fills that box, the community placeholder
            // shows while loading, and the icon placeholder shows if the load fails.
            ViewGroup.LayoutParams lp = dst.getLayoutParams();
            Objects.requireNonNull(lp);

            (TextUtils.isEmpty(url) ?
                    picasso.load(R.drawable.popular_product_icon_placeholder) :
                    picasso.load(url))
                    .resize(lp.width, lp.height)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.popular_product_icon_placeholder)
                    .into(dst);
        }
    }

}
