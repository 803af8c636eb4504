/*
 * Shows a date or a date range in a list row's text view. bindDates stores the two pairs and
 * re-renders only when one of them changes. applyDate reads the selected pair as start and end
 * milliseconds and the previous pair's first value as a flag. It then chooses formats and string
 * resources by how far apart the two ends are.
 */
package com.zennezo.ui.feeding;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import android.util.Pair;
public class DateRangeViewHolder extends RecyclerView.ViewHolder {

    public final f_2 formats;

    public final Calendar calendar;
    public final TextView dateText;

    public Pair selectedRange;
    public Pair previousRange;

    public DateRangeViewHolder(View view, f_2 formats) {
        super(view);
        this.calendar = Calendar.getInstance();
        this.dateText = view.findViewById(android.R.id.text1);
        this.formats = formats;
    }

    public final void bindDates(Pair selectedRange, Pair previousRange) {
        // The selected range is compared with equals but the previous range by reference, so a new
        // but equal previous pair still re-renders.
        if (!Objects.equals(this.selectedRange, selectedRange) || this.previousRange != previousRange) {
            this.selectedRange = selectedRange;
            this.previousRange = previousRange;
            applyDate();
        }
    }

    private void applyDate() {
        Resources resources = itemView.getResources();
        Pair selected = this.selectedRange;
        Pair previous = this.previousRange;

        String dateText;

        // Both halves must be Long millisecond values; DateFormat.format accepts such a Number
        // directly, so selected.first is passed without conversion.
        long startRange = (Long) selected.first;
        long endRange = (Long) selected.second;
        // A single instant gets one date, wrapped in feed_month_varied_date when the previous
        // pair's first value is true.
        if (startRange == endRange) {
            dateText = ((SimpleDateFormat) formats.d).format(selected.first);
            if ((Boolean) previous.first) {
                dateText = resources.getString(R.string.feed_month_varied_date, dateText);
            }
        } else {
            Calendar calendar = this.calendar;
            calendar.setTimeInMillis(startRange);
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH);
            int startDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(endRange);
            int endYear = calendar.get(Calendar.YEAR);
            int endMonth = calendar.get(Calendar.MONTH);
            int endDay = calendar.get(Calendar.DAY_OF_MONTH);

            SimpleDateFormat sdf0;
            SimpleDateFormat sdf1;
            boolean differentYear = (startYear != endYear);
            // Ends that fall in different years both use formats.d.
            if (differentYear) {
                sdf0 = sdf1 = (SimpleDateFormat) formats.d;
                dateText = resources.getString(
                        R.string.feed_distant_months, sdf0.format(selected.first), sdf1.format(selected.second));
            } else {
                // Same year but different months: the start uses formats.b and the end formats.d,
                // so January 30 to February 2 takes this branch.
                if (startMonth != endMonth) {
                    sdf0 = (SimpleDateFormat) formats.b;
                    sdf1 = (SimpleDateFormat) formats.d;
                    dateText = resources.getString(
                            R.string.feed_distant_months,
                            sdf0.format(selected.first),
                            sdf1.format(selected.second));
                } else {
                    // Two different times on the same day are shown like a single instant.
                    if (startDay == endDay) {
                        dateText = ((SimpleDateFormat) formats.d).format(selected.first);
                        if ((Boolean) previous.first) {
                            dateText = resources.getString(R.string.feed_month_varied_date, dateText);
                        }
                    } else {
                        // Same month, different days: the start uses formats.b and the end
                        // formats.c.
                        sdf0 = (SimpleDateFormat) formats.b;
                        sdf1 = (SimpleDateFormat) formats.c;
                        dateText = resources.getString(
                                R.string.feed_distant_months,
                                sdf0.format(selected.first),
                                sdf1.format(selected.second));
                    }
                }
            }
        }
        this.dateText.setText(dateText);
    }
}
