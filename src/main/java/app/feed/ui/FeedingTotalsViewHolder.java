/*
 * Timeline row for a pumping entry that shows the volume pumped on each side and highlights the
 * side bars named by the entry's last side. bind casts the entry, lets the base holder bind the
 * shared parts, then fills the two amounts and the bar backgrounds. The title, icon, color and
 * start-time detail come from the overrides below. Unit strings, the total format and both
 * drawables are loaded once per holder in the constructor.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.activity.Activity2;
import app.activity.PumpingActivity;
import app.adapter2.OnRowClickListener;
import ads2.TextFormatter;

import com.zennezo.R;
import com.zennezo.ui.feeding.LiquidUnit;
import com.zennezo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FeedingTotalsViewHolder extends BaseItemHolder {

    public final TextView leftAmountView;
    public final TextView rightAmountView;
    public final View leftBar;
    public final View rightBar;
    /**
     * Backgrounds for a highlighted bar and a plain bar; each bar gets one of them on every bind.
     */
    public final Drawable selectedDrawable;
    public final Drawable defaultDrawable;
    public final String leftUnit;
    public final String rightUnit;
    public final String totalFormat;
    public final SimpleDateFormat timeFormat;

    /**
     * Replaced on each bind; getDetailText reads it, so it is null until the first bind.
     */
    public PumpingActivity feedingEntry;

    public FeedingTotalsViewHolder(View itemView, OnRowClickListener listener) {
        super(itemView, listener);
        Resources res = itemView.getContext().getResources();

        leftUnit = res.getString(R.string.unit_left_vol);
        rightUnit = res.getString(R.string.unit_right_vol);
        totalFormat = res.getString(R.string.text_feeding_total);

        timeFormat = TimeEventHolder.createTimeFormat(itemView.getContext());

        leftAmountView = (TextView) itemView.findViewById(R.id.text_left_amount);
        rightAmountView = (TextView) itemView.findViewById(R.id.text_right_amount);
        leftBar = itemView.findViewById(R.id.bar_left);
        rightBar = itemView.findViewById(R.id.bar_right);
        selectedDrawable = CommonUtils.getDrawableCompat(itemView.getContext(), R.drawable.bg_tracker_selected);
        defaultDrawable = CommonUtils.getDrawableCompat(itemView.getContext(), R.drawable.bg_tracker_default);
    }

    @Override
    public void bind(Activity2 entry) {
        // Assigned before the base bind, so any call the base makes to getDetailText sees this
        // entry and not the previous one. An entry of another type throws ClassCastException.
        feedingEntry = (PumpingActivity) entry;
        super.bind(entry);

        // Formatting uses the US locale whatever the device settings are.
        Locale locale = Locale.US;

        // Each side formats its volume in the unit returned by getUnit; the label is leftUnit when
        // that unit is ML and rightUnit for any other unit.
        LiquidUnit leftVolumeUnit = getUnit();
        String leftAmount = String.format(
                locale,
                totalFormat,
                TextFormatter.formatVolume(leftVolumeUnit, feedingEntry.leftVolume),
                leftVolumeUnit == LiquidUnit.ML ? leftUnit : rightUnit);
        LiquidUnit rightVolumeUnit = getUnit();
        String rightAmount = String.format(
                locale,
                totalFormat,
                TextFormatter.formatVolume(rightVolumeUnit, feedingEntry.rightVolume),
                rightVolumeUnit == LiquidUnit.ML ? leftUnit : rightUnit);
        leftAmountView.setText(leftAmount);
        rightAmountView.setText(rightAmount);

        // Both bars are reset first, so a recycled holder drops an earlier highlight; a lastSide
        // other than 1, 2 or 3 leaves both bars plain.
        leftBar.setBackground(defaultDrawable);
        rightBar.setBackground(defaultDrawable);
        // 1: left side, 2: right side, 3: both sides
        switch (feedingEntry.lastSide) {
            case 1: {
                leftBar.setBackground(selectedDrawable);
                break;
            }
            case 2: {
                rightBar.setBackground(selectedDrawable);
                break;
            }
            case 3: {
                leftBar.setBackground(selectedDrawable);
                rightBar.setBackground(selectedDrawable);
                break;
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.text_pumping;
    }

    @Override
    public int getIconRes() {
        return R.drawable.bg_tracker_pumping_icon;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.pumpingColor;
    }

    @Override
    public String getDetailText() {
        // Only the start time is shown, with no end or duration.
        return timeFormat.format(feedingEntry.startTime);
    }
}
