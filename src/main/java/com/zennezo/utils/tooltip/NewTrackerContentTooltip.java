package com.zennezo.utils.tooltip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.utils.PregnancyController;
import com.qualalia.view.R;

/**
 * Tooltip shown once for each new pregnancy week displayed by the tracker.
 */

public class NewTrackerContentTooltip extends BabyDetailsTooltip {
    // Expected value of pregnancy week to be displayed.
    public int weekNumber = -1;
    // Actual computed value of pregnancy week.
    public int computedWeek = -1;

    /**
     * Shares the baby details layout, placement and animated views, but tracks the last week shown
     * instead of an on/off flag.
     */
    public NewTrackerContentTooltip(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean isNeedToShow() {
        // Shows only when the displayed week is valid, equals the week computed from the date, and
        // differs from the stored week. The stored week reads -1 when none is saved.
        int lastWeek = this.mPrefs.getInt("tooltip_n_c_last_week", -1);
        return PregnancyController.isValidPregnancyWeek(this.weekNumber) &&
                this.weekNumber == this.computedWeek && this.weekNumber != lastWeek;
    }

    @Override
    public void disable() {
        // Stores only a valid computed week, so an invalid week leaves the previously stored week
        // in place.
        if (PregnancyController.isValidPregnancyWeek(computedWeek)) {
            mPrefs.edit().putInt("tooltip_n_c_last_week", this.computedWeek).apply();
        }
    }

    @Override
    public void reset() {
        // Removing the key makes the stored week read as -1 again.
        this.mPrefs.edit().remove("tooltip_n_c_last_week").apply();
    }

    @Override
    public View createView(ViewGroup container) {
        // Reuses the baby details popup and replaces only its title text.
        View popup = super.createView(container);
        TextView title = popup.findViewById(android.R.id.text1);
        title.setText(R.string.tooltip_tracker_update);
        return popup;
    }

    /**
     * Updates expected value of pregnancy week and computes actual week number for specified
     * date.
     *
     * @param weekNumber expected pregnancy week value that is being displayed by tracker (calendar,
     *      headline, etc.).
     * @param now time passed to {@link PregnancyController} to compute the actual week.
     * @return {@code true} if internal pregnancy week values were changed.
     */
    public boolean setPregnancyInfo(int weekNumber, long now) {
        int computed = new PregnancyController(now).getPregnancyWeek();
        // Compares before assigning. For example, moving from displayed 20 and computed 20 to 21
        // and 21 returns true, while calling again with 21 and 21 returns false.
        boolean changed = this.weekNumber != weekNumber || computed != this.computedWeek;
        this.weekNumber = weekNumber;
        this.computedWeek = computed;
        return changed;
    }
}
