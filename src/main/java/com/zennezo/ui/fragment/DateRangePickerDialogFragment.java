package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.zennezo.ui.feeding.OnDateRangeSetListener;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

import java.util.TimeZone;

/**
 * A wrapper class for {@code MaterialDatePicker.Builder.dateRangePicker()} to have it
 * support local time zones.
 *
 * Usage example:
 * <pre>{@code
 * DialogFragment dialogFragment =
 *         new DateRangePickerDialogFragment.Builder()
 *              .setTitle("Select Dates")
 *              .build();
 *
 * dialogFragment.show(getSupportFragmentManager(), "date_picker_dialog");
 * }</pre>
 *
 * The resulting dialog will execute {@link DateRangePickerDialogFragment.OnDateRangeSetListenerProvider#getOnDateSetListener(int)}
 * as a means to get the {@link OnDateRangeSetListener} instance to be called.
 */
public final class DateRangePickerDialogFragment {

    /**
     * A convenient object to provide {@link OnDateRangeSetListener} to
     * {@link DateRangePickerDialogFragment} to be called upon selection.
     *
     * It's an equivalent of {@link android.app.DatePickerDialog.OnDateSetListener} for
     * {@link DateRangePickerDialogFragment}.
     */
    public interface OnDateRangeSetListenerProvider {
        /**
         * Gets {@link OnDateRangeSetListener} by the given request code associated with it.
         *
         * @param requestCode a request code associated with the listener
         * @return a date range listener to be called upon range selection
         */
        @NonNull
        OnDateRangeSetListener getOnDateSetListener(int requestCode);
    }

    /**
     * Re-attaches the selection listener to a picker dialog found by the given tag.
     *
     * @param fm the fragment manager holding the picker
     * @param tag the tag of the picker
     */
    public static void reconnect(@NonNull FragmentManager fm, @NonNull String tag) {
        // A picker restored by the fragment manager carries no listener from build(), so this adds
        // a fresh one. Call it once per restored picker, because a second call adds a second
        // listener and the provider gets called twice.
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof MaterialDatePicker<?>) {
            @SuppressWarnings("unchecked")
            MaterialDatePicker<Pair<Long, Long>> picker = (MaterialDatePicker<Pair<Long, Long>>) f;
            picker.addOnPositiveButtonClickListener(new DateRangeConfirmListener(picker));
        }
    }

    public static class DateRangeConfirmListener implements MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
        public final MaterialDatePicker<Pair<Long, Long>> picker;

        public DateRangeConfirmListener(@NonNull MaterialDatePicker<Pair<Long, Long>> picker) {
            this.picker = picker;
        }

        @Override
        @SuppressWarnings({ "ConstantConditions" })
        public void onPositiveButtonClick(Pair<Long, Long> selection) {
            // The picker must reach an OnDateRangeSetListenerProvider through CallbackUtils.
            // Nothing here checks for null, so a missing provider fails on the next call.
            @NonNull OnDateRangeSetListenerProvider provider = CallbackUtils.getCallback(
                    picker, OnDateRangeSetListenerProvider.class
            );
            // The offset is read when the user confirms, not reused from build(). A change of
            // offset in between, such as a daylight saving switch, can shift the result by that
            // difference.
            TimeZoneOffset timeZoneOffset = TimeZoneOffset.forCurrentTimeZone();
            // The request code comes from the picker's target, so one provider can serve several
            // pickers.
            provider.getOnDateSetListener(FragmentUtils.getTargetRequestCode(picker)).onDateRangeSet(
                    timeZoneOffset.toLocal(selection.first),
                    timeZoneOffset.toLocal(selection.second)
            );
        }
    }

    /**
     * Helper class to convert between UTC and local timestamps
     * when UTC is not accepted by {@link com.google.android.material.datepicker.MaterialDatePicker}
     * to create/show dates.
     */
    public static class TimeZoneOffset {
        /**
         * Current time zone offset at the given time in milliseconds.
         * Please, note that it doesn't stay the same during the year(e.g. daylight savings time).
         */
        public final int offsetMillis;

        public TimeZoneOffset(int offsetMillis) {
            this.offsetMillis = offsetMillis;
        }

        public static TimeZoneOffset forCurrentTimeZone() {
            // getOffset at the current instant includes daylight saving time if it is in effect
            // now.
            TimeZone tz = TimeZone.getDefault();
            // An offset at the given time
            return new TimeZoneOffset(tz.getOffset(System.currentTimeMillis()));
        }

        /**
         * Converts UTC time to local time.
         * @param utc a time in UTC format in milliseconds
         * @return a local time
         */
        public long toLocal(long utc) {
            // In UTC+2 the offset is 7,200,000. Picker midnight UTC 1,700,000,000,000 becomes
            // 1,699,992,800,000, which is local midnight as a UTC instant.
            return utc - offsetMillis;
        }

        /**
         * Convert local time to UTC format.
         * @param local a local time in milliseconds
         * @return a UTC time
         */
        public long toUtc(long local) {
            // This is the inverse of toLocal, so toUtc(toLocal(x)) == x for the same offset.
            return local + offsetMillis;
        }
    }

    /**
     * Simple class to enforce a range limitation on {@link MaterialDatePicker}.
     * Please, note that it works with UTC timestamp.
     */
    public static class DateRangeValidator implements CalendarConstraints.DateValidator {
        public final long start;
        public final long end;

        /**
         * Range in UTC.
         * @param start UTC timestamp
         * @param end UTC timestamp
         */
        public DateRangeValidator(long start, long end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean isValid(long timestamp) {
            // Both ends are inclusive, and the comparison is in the picker's UTC timestamps.
            return timestamp >= start && timestamp <= end;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order the Parcel constructor reads them, start then
            // end.
            dest.writeLong(start);
            dest.writeLong(end);
        }

        public static final Parcelable.Creator<DateRangeValidator> CREATOR =
                new Parcelable.Creator<DateRangeValidator>() {
                    @Override
                    public DateRangeValidator createFromParcel(Parcel source) {
                        return new DateRangeValidator(source);
                    }

                    @Override
                    public DateRangeValidator[] newArray(int size) {
                        return new DateRangeValidator[size];
                    }
                };

        public DateRangeValidator(@NonNull Parcel src) {
            start = src.readLong();
            end = src.readLong();
        }
    }

    /**
     * Creates a wrapped {@code MaterialDatePicker} which takes time zones into
     * consideration, expecting local time to be provided.
     */
    public static class Builder {
        @Nullable
        public String title;

        /**
         * Long.MIN_VALUE means "not set". A real value of Long.MIN_VALUE is treated as unset.
         */
        public long rangeStart = Long.MIN_VALUE;
        public long rangeEnd = Long.MIN_VALUE;

        public long selectionStart = Long.MIN_VALUE;
        public long selectionEnd = Long.MIN_VALUE;

        public Builder() {
        }

        @NonNull
        public DialogFragment build() {
            MaterialDatePicker.Builder<Pair<Long, Long>> builder =
                    MaterialDatePicker.Builder.dateRangePicker().setTheme(R.style.MaterialCalendarTheme);

            // A null or empty title leaves the picker's default title.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitleText(title);
            }

            TimeZoneOffset timeZoneOffset = TimeZoneOffset.forCurrentTimeZone();
            // Constraints apply only when both ends are set. Both ends and the validator use the
            // converted UTC values, so the allowed days line up with the picker's UTC calendar.
            if (rangeStart != Long.MIN_VALUE && rangeEnd != Long.MIN_VALUE) {
                long start = timeZoneOffset.toUtc(rangeStart);
                long end = timeZoneOffset.toUtc(rangeEnd);
                builder.setCalendarConstraints(
                        new CalendarConstraints.Builder()
                                .setStart(start)
                                .setEnd(end)
                                .setValidator(new DateRangeValidator(start, end))
                                .build()
                );
            }

            if (selectionStart != Long.MIN_VALUE && selectionEnd != Long.MIN_VALUE) {
                builder.setSelection(
                        Pair.create(
                                timeZoneOffset.toUtc(selectionStart),
                                timeZoneOffset.toUtc(selectionEnd)
                        )
                );
            }

            // This listener is lost when the picker is recreated, and reconnect() re-adds it.
            MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
            // Ensure local time zone usage.
            picker.addOnPositiveButtonClickListener(new DateRangeConfirmListener(picker));
            return picker;
        }

        /**
         * Sets possible date range to be in a picker.
         * @param start a local time start of the date range(in milliseconds).
         * @param end a local time end of the date range(in milliseconds).
         * @return this builder.
         */
        @NonNull
        public Builder setRange(long start, long end) {
            // A reversed range is ignored silently and any earlier range is kept.
            if (start <= end) {
                rangeStart = start;
                rangeEnd = end;
            }

            return this;
        }

        /**
         * Sets initially selected range for a picker.
         * @param start a local time start of the date range(in milliseconds).
         * @param end a local time end of the date range(in milliseconds).
         * @return this builder.
         */
        @NonNull
        public Builder setSelection(long start, long end) {
            // A reversed selection is ignored silently and any earlier selection is kept.
            if (start <= end) {
                selectionStart = start;
                selectionEnd = end;
            }

            return this;
        }

        /**
         * Sets the title for a picker.
         *
         * @return this builder.
         */
        @NonNull
        public Builder setTitle(@NonNull Context context, @StringRes int resId) {
            return setTitle(context.getString(resId));
        }

        /**
         * Sets the title for a picker.
         *
         * @param title a title for a picker.
         * @return this builder.
         */
        @NonNull
        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }
    }
}
