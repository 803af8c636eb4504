/*
 * Extends PreferenceTooltip and keeps its layout, highlights and placement for the given type, but
 * replaces the text, eligibility and dismissal. Callers set currentWeek and lastShownWeek. dismiss
 * persists lastShownWeek under a preferences key that shouldShow reads back.
 */
package app.feeding.tooltip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennezo.R;
import com.zennezo.utils.PregnancyWeek;

public final class WeekTooltip extends PreferenceTooltip {

    public int currentWeek;
    public int lastShownWeek;

    public WeekTooltip(Context context, int type) {
        super(context, type);
    }

    @Override
    public final View createView(ViewGroup container) {
        View view = super.createView(container);

        ((TextView) view.findViewById(android.R.id.text1)).setText(R.string.tucked_tracker_tooltip_n_c);
        return view;
    }

    @Override
    public final boolean shouldShow() {
        // The stored week defaults to -1 when nothing has been saved.
        int lastShownWeek = this.prefs.getInt("tooltip_n_c_last_week", -1);
        return PregnancyWeek.isValidWeek(this.currentWeek) &&  this.currentWeek == this.lastShownWeek && this.currentWeek != lastShownWeek;
    }

    @Override
    public final void dismiss() {
        // Invalid weeks, such as the initial -1, are not written.
        if (PregnancyWeek.isValidWeek(this.lastShownWeek)) {
            this.prefs.edit().putInt("tooltip_n_c_last_week", this.lastShownWeek).apply();
        }
    }

    @Override
    public final boolean isPersistent() {
        return false;
    }
}
