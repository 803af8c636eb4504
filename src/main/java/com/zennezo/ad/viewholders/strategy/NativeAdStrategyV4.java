/*
 * Default binding for image-based native ads. It fills the title, description and a
 * sponsor-or-action label. The cover comes from a decoded drawable, an image URL or a
 * custom-format ad's media, and the icon is shown only when the holder has no cover view. Images
 * that are not already decoded are loaded through the shared ImageLoader, which must be an
 * ImageLoaderImpl for the casts below to succeed. The community, symptoms and V5 variants extend
 * this class, changing only margins or layout type.
 */
package com.zennezo.ad.viewholders.strategy;

import app.breastfeeding.AdMetricsSampler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.zennezo.R;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.utils.CommonUtils;

import app.imageloader.ImageRequest;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageLoader;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

class NativeAdStrategyV4 implements NativeAdStrategy {

    public final ImageLoader imageLoader;

    public NativeAdStrategyV4(@NonNull Context context,
                              @NonNull ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * isIconEnabled sets visibility first. For an enabled icon, a decoded drawable is used as is;
     * otherwise the URL, or the author placeholder when the URL is empty, is loaded at the
     * layout's size.
     */
    public void onBindIcon(@NonNull ImageView imageView, @NonNull AbstractAdEntry<?> entry,
                           boolean isIconEnabled) {
        Drawable icon = entry.iconDrawable;
        String trackingUrl = entry.iconUrl;
        imageView.setVisibility(isIconEnabled ? View.VISIBLE : View.GONE);
        if (isIconEnabled) {
            if (icon != null) {
                imageView.setImageDrawable(icon);
            } else {
                // Load via Glide
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // lp.width and lp.height go straight into resize below, so the layout must give
                // the icon fixed pixel sizes, not MATCH_PARENT or WRAP_CONTENT, whose values are
                // negative.
                CommonUtils.requirePositiveSize(lp);
                boolean isEmpty = TextUtils.isEmpty(trackingUrl);
                ImageRequest request = isEmpty ?
                        ((ImageLoaderImpl) imageLoader).loadResource(R.drawable.placeholder_author_icon) :
                        ((ImageLoaderImpl) imageLoader).loadUrl(trackingUrl);
                request.resize(lp.width, lp.height);
                request.centerCrop();
                request.placeholder(R.drawable.image_placeholder_loading);
                // A failed load and an empty URL both end on the same author placeholder.
                request.error(R.drawable.placeholder_author_icon);
                request.into(imageView);
            }
        }
    }

    private void onBindTitle(@NonNull TextView titleView, @NonNull AbstractAdEntry<?> entry) {
        titleView.setText(entry.title);
    }

    private void onBindDescription(@NonNull TextView descriptionView, @NonNull AbstractAdEntry<?> entry) {
        descriptionView.setText(entry.description);
    }

    private void onBindAction(@NonNull TextView actionView, @NonNull AbstractAdEntry<?> entry) {
        String advertiser = entry.sponsorName;
        String actionText = entry.callToAction;
        // Sponsor name wins. The call to action is shown as given, not upper-cased as in the
        // search variant. The text is cleared when hidden so a recycled holder shows nothing
        // stale.
        if (!TextUtils.isEmpty(advertiser)) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(advertiser);
        } else if (!TextUtils.isEmpty(actionText)) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionText);
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setText(null);
        }
    }

    /**
     * An ImageView cover shows a decoded drawable, or else loads the URL with an AdMetricsSampler
     * callback; with neither, it is hidden and cleared. A MediaView cover is filled only for DFP
     * entries of subtype 0, whose source ad is cast to NativeCustomFormatAd; other subtypes leave
     * the MediaView as it is.
     */
    private void bindCoverView(View coverView, AbstractAdEntry<?> adEntry) {
        if (coverView instanceof ImageView) {
            ImageView imageView = (ImageView) coverView;
            Drawable coverDrawable = adEntry.coverImageDrawable;
            if (coverDrawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(coverDrawable);
            } else {
                String coverUrl = adEntry.coverImageUrl;
                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(coverUrl);
                    request.placeholder(R.drawable.image_placeholder_loading);
                    request.error(R.drawable.image_placeholder_loading);
                    request.intoWithCallback(imageView, new AdMetricsSampler(imageView, 0, 8));
                } else {
                    imageView.setVisibility(View.GONE);
                    imageView.setImageDrawable(null);
                }
            }
        } else if (coverView instanceof MediaView) {
            if (adEntry.contentType == com.zennezo.content.model.ContentType.DFP_ADS) {
                DFPAdEntry dfpAdEntry = (DFPAdEntry) adEntry;
                switch (dfpAdEntry.getSubType()) {
                    case 0:
                        NativeCustomFormatAd customAd = (NativeCustomFormatAd) dfpAdEntry.getAdSource().getAd();
                        ((MediaView) coverView).setMediaContent(customAd.getMediaContent());
                        break;
                }
            }
        }
    }

    @Override
    public boolean isCoverSupported() {
        return true;
    }

    @Override
    public boolean isDividerSupported() {
        return false;
    }

    @Override
    public int getLayoutType() {
        // V5 and Symptoms reuse this binding but report their own values, 12582912 and 20971520.
        return 8388608;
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

        // The cover is bound before the icon because its presence decides the icon. A holder with
        // a cover view, such as UnifiedNativeAdViewHolder's MediaView, gets its icon hidden.
        View coverView = viewHolder.getCoverView();
        if (coverView != null) {
            bindCoverView(coverView, adEntry);
        }

        ImageView iconView = viewHolder.getIconView();
        if (iconView != null) {
            onBindIcon(iconView, adEntry, coverView == null);
        }

        TextView actionView = viewHolder.getActionView();
        if (actionView != null) {
            onBindAction(actionView, adEntry);
        }
    }
}
