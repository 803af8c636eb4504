/*
 * Binds one option of the week picker. On a click of its label, it hands the packed value to the
 * detail fragment and logs the selection.
 */
package app.adapter2;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.fragment.BabyGuideDetailFragment;
import app.tracking4.TrackingManager;

import java.util.Map;

public final class WeekOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final CheckedTextView label;
    public final androidx.appcompat.view.menu.n_2 owner;
    public int week;

    public WeekOptionHolder(View itemView, androidx.appcompat.view.menu.n_2 owner) {
        super(itemView);
        this.owner = owner;
        // Only this CheckedTextView gets the listener, so clicks elsewhere in the row are not
        // handled here.
        this.label = (CheckedTextView) itemView.findViewById(android.R.id.button1);
        this.label.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        final CheckedTextView btn = this.label;

        // Clicking an option that is already checked does nothing.
        if (btn.isChecked() == false) {
            btn.setChecked(true);

            final int week = this.week;
            // The owner's referenced object must be a BabyGuideDetailFragment, or this cast
            // throws.
            final BabyGuideDetailFragment pickerMenu = (BabyGuideDetailFragment) this.owner.b;

            if (pickerMenu.selectedWeek != week) {
                // Content state is cleared and screen tracking stopped before the new week is
                // selected. When the fragment already shows this week, only the checkmark changes.
                pickerMenu.contentState.clear();
                pickerMenu.stopScreenTracking();

                pickerMenu.selectWeek(week, true);

                if (pickerMenu.isDisplayable()) {
                    final TrackingManager tm = pickerMenu.getTracker();
                    java.util.LinkedHashMap<String, String> params = tm.buildScreenParams(
                            "Parenting",
                            "Baby_guide_detail");
                    tm.dispatchEvent(null,
                            "Baby_guide_select_week", params);
                }
            }
        }
    }
}
