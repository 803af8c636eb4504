/*
 * Turns a span of pregnancy weeks into a formatted date range. getRange passes a start date and
 * the current time to getDateRange. getDateRange builds a PregnancyController for those dates,
 * counts whole weeks from its pregnancy start date on the shared Calendar, and returns the first
 * and last day in milliseconds. formatRange then puts both dates, written in the pattern's
 * US-locale form, into the format string resource.
 */
package com.zennezo.ui.fragment.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;

import com.zennezo.utils.PregnancyController;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRangeCalculator {
    public final SimpleDateFormat dateFormat;
    public final Calendar calendar;
    @NonNull
    public final String rangeFormat;
    public PregnancyController pregnancyController;
    /**
     * Start date the current controller was built from. The controller is rebuilt only when a call
     * passes a different start date, so a new endDate alone does not replace it.
     */
    public long startDate;

    public DateRangeCalculator(@NonNull Context context) {
        this(context, "MMM dd", R.string.my_pregnancy_title_week_range_fmt);
    }

    @Nullable
    @VisibleForTesting
    public long[] getDateRange(long startDate, long endDate, int startWeek, int weekCount) {
        // Long.MIN_VALUE marks an unknown start date. With it, or with no weeks, there is no
        // range, and formatRange then returns null.
        if (startDate == Long.MIN_VALUE || weekCount <= 0) {
            return null;
        }
        if (this.startDate != startDate) {
            this.startDate = startDate;
            pregnancyController = new PregnancyController(startDate, endDate);
        }
        long[] dateRange = new long[2];

        // The shared calendar is reset to the pregnancy start on every call, so earlier calls
        // leave no offset behind.
        calendar.setTimeInMillis(pregnancyController.getPregnancyStartDate());
        // start date
        calendar.add(Calendar.DAY_OF_YEAR, startWeek * 7);
        dateRange[0] = calendar.getTimeInMillis();

        // end date
        calendar.add(Calendar.DAY_OF_YEAR, weekCount * 7 - 1);
        // The last day is inclusive. For example, start week 2 and one week give start + 14 days
        // and end = that + 6 days, so days 14 through 20.
        dateRange[1] = calendar.getTimeInMillis();
        return dateRange;
    }

    @Nullable
    public String getRange(long currentDate, int startWeek, int weekCount) {
        long[] dateRange = getDateRange(currentDate, System.currentTimeMillis(), startWeek,
                weekCount);
        return formatRange(dateFormat, rangeFormat, dateRange);
    }

    public DateRangeCalculator(@NonNull Context context, @NonNull String pattern, @StringRes int format) {
        this.dateFormat = new SimpleDateFormat(pattern, Locale.US);
        this.calendar = Calendar.getInstance();
        this.rangeFormat = context.getString(format);
    }

    @Nullable
    public final String formatRange(@NonNull SimpleDateFormat dateFormat,
                                    @NonNull String rangeFormat,
                                    @Nullable long[] dateRange) {
        if (dateRange != null) {
            long firstDate = dateRange[0];
            long lastDate = dateRange[1];
            String firstFormattedDate = dateFormat.format(firstDate);
            String lastFormattedDate = dateFormat.format(lastDate);
            return String.format(rangeFormat, firstFormattedDate, lastFormattedDate);
        }
        return null;
    }
}
