/*
 * One spinner listener whose kind decides the reaction. Kind 0 refills a WeekSpinnerView's days
 * from its stored date and selected week. Kind 1 enables that view's confirm button only when a
 * date, a week and a day are all chosen. Any other kind writes the chosen item's integer value as
 * the bottle type of a BottleFeedingFragment's session. The target is cast to match the kind, so a
 * mismatched pair throws ClassCastException.
 */
package app.weekpicker;

import android.view.View;
import android.widget.AdapterView;

import app.activity.BottleActivity;
import com.zennezo.ui.feeding.BaseFeedingEditFragment;
import com.zennezo.ui.feeding.BottleFeedingFragment;
import com.zennezo.utils.LabeledValue;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public SpinnerSelectionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long whichOne) {
        switch (kind) {
            case 0: {
                WeekSpinnerView weekSpinnerView = (WeekSpinnerView) this.target;
                weekSpinnerView.populateDays(weekSpinnerView.selectedDate, weekSpinnerView.getSelectedWeek());
                break;
            }
            case 1: {
                WeekSpinnerView selectionSpinnerView = (WeekSpinnerView) this.target;
                // A result of -1 from getSelectedWeek or getSelectedDay counts as no choice.
                selectionSpinnerView.confirmButton.setEnabled(selectionSpinnerView.selectedDate != null && selectionSpinnerView.getSelectedWeek() != -1 && selectionSpinnerView.getSelectedDay() != -1);
                break;
            }
            default: {
                // Does nothing when there is no position or no item view.
                if ((position != -1) && (view != null)) {
                    BaseFeedingEditFragment feedingActivity = (BottleFeedingFragment) this.target;
                    // Called before session is read and cast below.
                    feedingActivity.ensureSession();
                    LabeledValue selectedItem = (LabeledValue) parent.getItemAtPosition(position);
                    if (selectedItem != null) {
                        // Item values here must be Integer. A null item leaves the type unchanged,
                        // but saving is still enabled.
                        int intValue = (Integer) selectedItem.value;
                        ((BottleActivity) feedingActivity.session).bottleType = intValue;
                    }
                    feedingActivity.updateSaveEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (kind) {
            default:
        }
    }

    private final void ignoreSelectionFirst(AdapterView parent) {
    }

    private final void ignoreSelectionSecond(AdapterView parent) {
    }

    private final void ignoreSelectionThird(AdapterView parent) {
    }
}
