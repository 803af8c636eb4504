/*
 * Bottle-feeding card. bindView stores the activity as a BottleActivity and lets the base class
 * bind the icon, label and start time. It then fills in the bottle type name from a string array
 * and the volume in the holder's liquid unit.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BottleActivity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.ui.feeding.LiquidUnit;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedingBottleCardViewHolder extends FeedingCardBaseViewHolder {

    @NonNull
    public final TextView volumeView;
    @NonNull
    public final TextView typeView;
    @NonNull
    public final String[] bottleTypes;
    public final String volumeFormat;
    public final String mlLabel;
    public final String ozLabel;
    @NonNull
    public final SimpleDateFormat timeFormat;

    /**
     * Must be set before super.bindView, because the base bindView calls getTrackedValueText,
     * which reads this field.
     */
    public BottleActivity bottleActivity;

    public FeedingBottleCardViewHolder(@NonNull View itemView, @Nullable BabyFeedingCardCallback callback) {
        super(itemView, callback);

        typeView = itemView.findViewById(R.id.bottle_type);
        volumeView = itemView.findViewById(R.id.bootle_volume);

        Resources res = itemView.getResources();

        bottleTypes = res.getStringArray(R.array.feeding_bottle_types);
        mlLabel = res.getString(R.string.feeding_ml_short);
        ozLabel = res.getString(R.string.feeding_oz_short);
        volumeFormat = res.getString(R.string.feeding_liquid_fmt);

        // Uses the same time format builder as the diaper card.
        timeFormat = DiaperCardViewHolder.buildTimeFormater(itemView.getContext());
    }

    @Override
    public void bindView(@NonNull Activity activity) {
        // Throws ClassCastException if the activity is not a BottleActivity.
        bottleActivity = (BottleActivity) activity;
        super.bindView(activity);

        // Bind bottle type.
        int bottleType = bottleActivity.getType() - 1; // Minus zero type.
        String bottleTypeText = "";
        if (bottleType >= 0 && bottleType < bottleTypes.length) {
            bottleTypeText = bottleTypes[bottleType];
        }
        typeView.setText(bottleTypeText);

        // Bind volume.
        double volume = bottleActivity.getVolume();
        volumeView.setText(formatVolume(volume));
    }

    @ColorRes
    @Override
    public int getIconBackgroundRes() {
        return R.color.feeding_feeding_icon_bg;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return R.drawable.ic_baby_feeding_tracker_bottle;
    }

    @StringRes
    @Override
    public int getLabelResId() {
        return R.string.feeding_item_label_bottle;
    }

    @NonNull
    public CharSequence formatVolume(double volume) {
        // The unit is fixed for the holder by the base constructor.
        LiquidUnit units = getLiquidUnit();
        // Locale.US fixes number formatting within the pattern regardless of device locale. The ml
        // label is used for LiquidUnit.ML and the oz label for any other unit.
        return String.format(
                Locale.US,
                volumeFormat,
                FeedingUtils.formatLiquidVolume(units, volume),
                units == LiquidUnit.ML
                        ? mlLabel
                        : ozLabel);
    }

    @Override
    public CharSequence getTrackedValueText() {
        return timeFormat.format(bottleActivity.getStartDate());
    }
}
