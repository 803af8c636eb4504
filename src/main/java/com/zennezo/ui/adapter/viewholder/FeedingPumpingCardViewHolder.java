/*
 * Card holder for a pumping session. bindView stores the PumpingActivity before running the base
 * bind, then writes the left and right volumes as text in the card's liquid unit. It then
 * highlights the side backgrounds according to the last side used. The remaining hooks supply the
 * icon, colour and label from fixed resources, and the tracked value from the start date.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.PumpingActivity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.ui.feeding.LiquidUnit;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedingPumpingCardViewHolder extends FeedingCardBaseViewHolder {
    @NonNull
    public final SimpleDateFormat timeFormat;
    public PumpingActivity pumpingActivity;
    @NonNull
    public final String volumeFormat;
    @NonNull
    public final String mlLabel;
    @NonNull
    public final String ozLabel;

    @NonNull
    public final TextView leftValueView;
    @NonNull
    public final TextView rightValueView;
    /**
     * Two drawable instances loaded once and set on both side views, so the same selected instance
     * can be on both sides at once.
     */
    @NonNull
    public final Drawable selectedBackground;
    @NonNull
    public final Drawable defaultBackground;
    @NonNull
    public final View leftBackground;
    @NonNull
    public final View rightBackground;

    public FeedingPumpingCardViewHolder(@NonNull View itemView,
                                        @Nullable BabyFeedingCardCallback callback) {
        super(itemView, callback);
        Resources res = itemView.getContext().getResources();
        mlLabel = res.getString(R.string.feeding_ml_short);
        ozLabel = res.getString(R.string.feeding_oz_short);
        volumeFormat = res.getString(R.string.feeding_liquid_fmt);

        timeFormat = DiaperCardViewHolder.buildTimeFormater(itemView.getContext());
        leftValueView = itemView.findViewById(R.id.l_value);
        rightValueView = itemView.findViewById(R.id.r_value);
        leftBackground = itemView.findViewById(R.id.l_bg);
        rightBackground = itemView.findViewById(R.id.r_bg);
        selectedBackground = UIUtils.getDrawable(itemView.getContext(), R.drawable.feeding_selected_side_background);
        defaultBackground = UIUtils.getDrawable(itemView.getContext(), R.drawable.feeding_default_side_background);
    }

    @Override
    public void bindView(@NonNull Activity activity) {
        // Assigned before super.bindView because getTrackedValueText reads it. Any other activity
        // class throws ClassCastException.
        pumpingActivity = ((PumpingActivity) activity);
        super.bindView(activity);
        CharSequence leftStr = formatVolume(pumpingActivity.getLeftSideVolume());
        CharSequence rightStr = formatVolume(pumpingActivity.getRightSideVolume());

        leftValueView.setText(leftStr);
        rightValueView.setText(rightStr);
        final Drawable selBg = selectedBackground;
        // Both sides are reset to the default first, so a highlight from a previous bind of this
        // reused holder does not remain.
        leftBackground.setBackground(defaultBackground);
        rightBackground.setBackground(defaultBackground);
        // Last side 1 highlights the left side, 2 the right, and 3 both. Any other value leaves
        // both sides at the default.
        switch (pumpingActivity.getLastSide()) {
            case 1:
                leftBackground.setBackground(selBg);
                break;
            case 2:
                rightBackground.setBackground(selBg);
                break;
            case 3:
                leftBackground.setBackground(selBg);
                rightBackground.setBackground(selBg);
                break;
            default: // noop
                break;
        }
    }

    @NonNull
    public CharSequence formatVolume(double volume) {
        // ML uses the ml label and any other unit uses the oz label.
        LiquidUnit liquidUnit = getLiquidUnit();
        // Locale.US makes the outer formatting independent of the device locale.
        return String.format(Locale.US, volumeFormat, FeedingUtils.formatLiquidVolume(liquidUnit, volume),
                liquidUnit == LiquidUnit.ML ? mlLabel : ozLabel);
    }

    @Override
    @ColorRes
    public int getIconBackgroundRes() {
        return R.color.feeding_pumping_icon_bg;
    }

    @Override
    @DrawableRes
    public int getIconRes() {
        return R.drawable.ic_baby_feeding_tracker_pumping;
    }

    @Override
    public int getLabelResId() {
        return R.string.feeding_item_label_pumping;
    }

    @Override
    public CharSequence getTrackedValueText() {
        return timeFormat.format(pumpingActivity.getStartDate());
    }
}
