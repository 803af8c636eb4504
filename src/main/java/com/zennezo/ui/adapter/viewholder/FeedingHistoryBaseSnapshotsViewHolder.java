/*
 * Base for history snapshot rows that show liquid volumes. The constructor resolves the liquid
 * unit once, from the measurement system reported by the optional callback, and loads the short ml
 * and oz labels. Subclasses implement bind and getType and use the visibility helpers. They also
 * use the two amount formatters, which append the label that matches the resolved unit.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.feeding.datablocks.SnapshotsBlock;
import com.zennezo.ui.adapter.GetMeasurementSystemCallback;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.ui.feeding.LiquidUnit;
import com.qualalia.view.R;

public abstract class FeedingHistoryBaseSnapshotsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fixed at construction, so later changes in the callback's measurement system do not reach
     * this holder.
     */
    public final LiquidUnit liquidUnit;

    @Nullable
    public GetMeasurementSystemCallback measurementCallback;

    public final String mLabelMl;
    public final String mLabelOz;

    public FeedingHistoryBaseSnapshotsViewHolder(@NonNull View itemView,
                                                 @Nullable GetMeasurementSystemCallback measurementCallback) {
        super(itemView);
        Resources resources = itemView.getResources();
        this.measurementCallback = measurementCallback;
        // With no callback the measurement system defaults to "i".
        String measure = measurementCallback != null ? measurementCallback.getMeasurementSystem() : "i";
        liquidUnit = FeedingUtils.getLiquidUnit(itemView.getContext(), measure);
        mLabelMl = resources.getString(R.string.feeding_ml_short);
        mLabelOz = resources.getString(R.string.feeding_oz_short);
    }

    public abstract void bind(@Nullable final SnapshotsBlock block);
    public abstract int getType();

    /**
     * Applies one visibility value to every view passed, and an empty argument list does nothing.
     */
    public final void setViewsVisibility(final int visibility, final View... views) {
        for (View v : views) {
            v.setVisibility(visibility);
        }
    }

    public void showViews(final View... views) {
        setViewsVisibility(View.VISIBLE, views);
    }

    public void goneViews(final View... views) {
        setViewsVisibility(View.GONE, views);
    }

    @NonNull
    public final LiquidUnit getLiquidUnit() {
        return liquidUnit;
    }

    @NonNull
    public CharSequence getTextForAmount(double volume) {
        final LiquidUnit liquidUnit = getLiquidUnit();
        // ML gets the ml label and every other unit gets the oz label.
        final String label = (liquidUnit == LiquidUnit.ML) ? mLabelMl : mLabelOz;
        // Uses formatLiquidVolume, whereas the total variant below uses formatUnitLiquidVolume.
        // Both join the number and the label with a single space.
        return FeedingUtils.formatLiquidVolume(liquidUnit, volume) + " " + label;
    }

    @NonNull
    public CharSequence getTextForTotalAmount(double totalVolume) {
        final LiquidUnit liquidUnit = getLiquidUnit();
        final String label = (liquidUnit == LiquidUnit.ML) ? mLabelMl : mLabelOz;
        return FeedingUtils.formatUnitLiquidVolume(liquidUnit, totalVolume) + " " + label;
    }
}
