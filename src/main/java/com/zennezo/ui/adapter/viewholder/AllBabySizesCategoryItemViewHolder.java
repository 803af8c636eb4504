/*
 * Binds one baby-size category row in a RecyclerView: an icon image, a week title, the category's
 * object name and a length and weight line. bindView calls four binders, each of which writes one
 * view. loadImage builds a sized, centered image request that both the icon and its fallback use.
 * Length and weight are picked by ContentUtils.optString from the category's value and the baby
 * size's value, in imperial or metric units. Empty object names and sizes hide their view instead
 * of showing blank text.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.qualalia.view.R;

public class AllBabySizesCategoryItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Image callback that keeps the target view and a fallback URI. onLoadFallback reloads that
     * URI through loadImage, so the fallback image gets the same resize, centering and placeholder
     * as the primary one.
     */
    public static class BabySizeFallbackCallback extends FallbackCallback<ImageView, String> {
        public BabySizeFallbackCallback(ImageView target, String uri) {
            super(target, uri);
        }

        @Override
        public void onLoadFallback(ImageView imageView, String uri) {
            loadImage(imageView, uri).into(imageView);
        }
    }

    public final ImageView iconView;
    public final TextView titleView;
    public final TextView detailView;
    public final TextView subTitleView;

    public AllBabySizesCategoryItemViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text1);
        detailView = itemView.findViewById(android.R.id.text2);
        subTitleView = itemView.findViewById(R.id.sub_title);
    }

    public void bindView (
            @NonNull BabySize babySize,
            @NonNull Category category,
            boolean useImperialMeasureSystem) {
        bindIcon(iconView, category,  babySize.getWeek());
        bindWeekTitle(titleView, babySize);
        bindObjectName(detailView, category);
        bindSize(subTitleView, babySize, category, useImperialMeasureSystem);
    }

    /**
     * The resize target is the width and height of the layout params returned by
     * CommunityEntryViewHolder.validate. The image is scaled to fit inside that box, and the
     * rectangular placeholder shows until it loads.
     */
    @NonNull
    public static RequestCreator loadImage(@NonNull ImageView imageView, @NonNull String uri) {
        ViewGroup.LayoutParams params =
                CommunityEntryViewHolder
                        .validate(imageView.getLayoutParams());

        return UIUtils.getImageLoader(imageView.getContext())
                .load(uri)
                .resize(params.width, params.height)
                .centerInside()
                .placeholder(R.drawable.placeholder_community_rect);
    }

    public final void bindIcon(
            @NonNull ImageView imageView,
            @NonNull Category category,
            int week) {
        String primary = category.getIconUrl();
        // The fallback URI is derived from the category type and the week, so it exists even when
        // the category has no icon URL.
        String fallback = WeekByWeekUtils.getBabySizeImageFallbackUri(category.getType(), week).toString();
        // Without an icon URL the fallback image becomes the primary one
        if (TextUtils.isEmpty(primary)) {
            primary = fallback;
            // For example, a category with an empty icon URL at week 12 loads the week-12 fallback
            // URI for its type as the primary image, and no separate fallback URI is passed to the
            // callback.
            fallback = null;
        }
        loadImage(imageView, primary).into(imageView, new BabySizeFallbackCallback(imageView, fallback));
    }

    /**
     * Null or empty text sets the view to GONE so it takes no space. Any other text makes it
     * VISIBLE again, which resets a view hidden while the holder was bound to an earlier row.
     */
    public final void setTextOrHide(@NonNull TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Length and weight are both taken in the chosen unit system. When the weight is empty only
     * the length format is used; otherwise the combined format receives the length first and the
     * weight second.
     */
    public final void bindSize(
            @NonNull TextView textView,
            @NonNull BabySize babySize,
            Category category,
            boolean useImperial) {
        String length;
        if (useImperial) {
            length = ContentUtils.optString(category.getLengthImperial(), babySize.getLengthImperial());
        } else {
            length = ContentUtils.optString(category.getLengthMetric(), babySize.getLengthMetric());
        }
        String weight;
        if (useImperial) {
            weight = ContentUtils.optString(category.getWeightImperial(), babySize.getWeightImperial());
        } else {
            weight = ContentUtils.optString(category.getWeightMetric(), babySize.getWeightMetric());
        }

        if (TextUtils.isEmpty(weight)) {
            setTextOrHide(textView, textView.getContext().getString(R.string.baby_size_units_fmt, length));
        } else {
            setTextOrHide(textView, textView.getContext().getString(R.string.baby_size_units_weight_size_fmt, length, weight));
        }
    }

    public final void bindObjectName(
            @NonNull TextView textView,
            @NonNull Category category) {
        setTextOrHide(textView, category.getObjectName());
    }

    public final void bindWeekTitle(
            @NonNull TextView textView,
            @NonNull BabySize babySize) {
        // The week number from the baby size fills the short week-title format.
        textView.setText(textView.getContext().getString(R.string.my_pregnancy_title_week_fmt_short, babySize.getWeek()));
    }
}
