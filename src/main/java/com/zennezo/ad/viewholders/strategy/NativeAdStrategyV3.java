/*
 * Binds an ad entry into a NativeAdViewHolder like the V1 strategy, and also fills a cover image
 * when the holder supplies one. The holder's views are fetched in a fixed order because the cover
 * view decides the icon: the icon is shown and loaded only when the holder has no cover view at
 * all, whatever image the cover ends up with. Both images prefer a drawable on the entry, fall
 * back to a Picasso load from a URL, and otherwise handle the empty case: the cover is hidden and
 * cleared, and the icon gets a placeholder. Each bind sets visibility explicitly, so recycled
 * holders do not keep another item's state.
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
import com.zennezo.utils.VisibilityCallback;
import com.qualalia.view.R;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import java.util.Objects;

class NativeAdStrategyV3 implements NativeAdStrategy {

    /**
     * Taken once from UIUtils.getImageLoader and shared by the cover and icon loads, including
     * cancelling loads on recycled views.
     */
    @NonNull
    public final Picasso picasso;

    public NativeAdStrategyV3(@NonNull Context context) {
        this.picasso = UIUtils.getImageLoader(context);
    }

    @Override
    public int getLayoutType() {
        // Layout feature bit flags of this strategy
        return 12582912;
    }

    @Override
    public boolean isCoverSupported() {
        // Matches bind, which fills holder.getCoverView() when the holder has one.
        return true;
    }

    @Override
    public boolean isDividerSupported() {
        return false;
    }

    @Override
    public void bind(@NonNull NativeAdViewHolder holder, @NonNull AbstractAdEntry<?> item) {
        TextView headline = holder.getTitleView();
        if (null != headline) {
            onBindTitle(headline, item);
        }
        TextView description = holder.getDescriptionView();
        if (null != description) {
            onBindDescription(description, item);
        }
        // Fetched before the icon because whether this view exists sets the icon's visibility
        // below.
        View coverView = holder.getCoverView();
        if (null != coverView) {
            bindCoverView(coverView, item);
        }
        ImageView icon = holder.getIconView();
        if (null != icon) {
            // Example: a holder with both a cover and an icon view passes false, so the icon is
            // set to GONE and no icon load starts; a holder without a cover view passes true.
            onBindIcon(icon, item, null == coverView);
        }
        TextView action = holder.getActionView();
        if (null != action) {
            onBindAction(action, item);
        }
    }

    private void onBindTitle(@NonNull TextView dst, @NonNull AbstractAdEntry<?> item) {
        dst.setText(item.title);
    }

    private void onBindDescription(@NonNull TextView dst, @NonNull AbstractAdEntry<?> item) {
        dst.setText(item.description);
    }

    /**
     * Prefers callToAction, then sponsorName. With both empty, the view is hidden and cleared, so a
     * recycled holder keeps no old label.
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

    private void bindCoverView(@NonNull View dst, @NonNull AbstractAdEntry<?> item) {
        // Only an ImageView cover is filled; any other View type is left untouched.
        if (dst instanceof ImageView) {
            ImageView coverView = (ImageView) dst;
            Drawable coverImage = item.coverImageDrawable;
            String coverUrl = item.coverImageUrl;
            if (coverImage != null) {
                // Cancelling stops an earlier URL load for this recycled view from overwriting the
                // entry's drawable.
                picasso.cancelRequest(coverView);
                coverView.setVisibility(View.VISIBLE);
                coverView.setImageDrawable(coverImage);
            } else if (!TextUtils.isEmpty(coverUrl)) {
                // Here visibility is not set directly. It is handed to VisibilityCallback with
                // VISIBLE and GONE. fit() defers the load until the view has been measured.
                picasso.load(coverUrl)
                        .fit()
                        .placeholder(R.drawable.placeholder_community_rect)
                        .error(R.drawable.placeholder_community_rect)
                        .into(coverView, new VisibilityCallback(coverView, View.VISIBLE, View.GONE));
            } else {
                // Clearing the drawable as well as hiding the view keeps a recycled cover from
                // showing the previous item's image if it is made visible again.
                coverView.setVisibility(View.GONE);
                coverView.setImageDrawable(null);
            }
        }
    }

    public void onBindIcon(@NonNull ImageView dst, @NonNull AbstractAdEntry<?> item, boolean visible) {
        Drawable logoDrawable = item.iconDrawable;
        String url = item.iconUrl;
        // Visibility is set on every bind, so an icon hidden for an earlier item with a cover
        // reappears for an item without one.
        dst.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (logoDrawable != null) {
                picasso.cancelRequest(dst);
                dst.setImageDrawable(logoDrawable);
            } else {
                // The layout params fix the resize target, so the view must have them;
                // requireNonNull throws NullPointerException otherwise. An empty or null URL loads
                // the placeholder resource instead of a network image, centerCrop fills the box,
                // and the error drawable covers a failed load.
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

}
