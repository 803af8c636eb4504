/*
 * Handles the positive button of a MaterialDatePicker and forwards the choice to a host found
 * through CommonUtils.requireCallbackHost. Type 0 expects a single Long selection, rebuilds its
 * UTC calendar fields in the default time zone and hands year, month and day to the tab chosen by
 * the picker's target request code. Any other type expects a Pair of Long values, turns each end
 * into default-zone millis through e0 and passes both to the feeding delegate's onRangeChanged.
 */
package com.zennezo.ui.fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.zennezo.ui.feeding.RangeListener;
import com.zennezo.utils.CommonUtils;

import androidx.core.util.Pair;
import java.util.Calendar;
import java.util.TimeZone;

public final class DatePickerClickListener implements MaterialPickerOnPositiveButtonClickListener {

    public final MaterialDatePicker picker;
    public final int type;

    public DatePickerClickListener(MaterialDatePicker picker, int type) {
        this.type = type;
        this.picker = picker;
    }

    @Override
    public final void onPositiveButtonClick(Object o) {
        switch (type) {
            case 0:
                Long selection0 = (Long) o;
                TabProvider tabProvider = CommonUtils.requireCallbackHost(picker, TabProvider.class);
                // MaterialDatePicker selections are millis at UTC midnight, so the fields are read
                // in UTC and copied into a default-zone calendar; example: in a zone behind UTC,
                // reading the same millis locally would land on the previous evening and so on the
                // previous day.
                Calendar currentDate0 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Calendar currentDay0 = Calendar.getInstance();
                Calendar currentYear0 = Calendar.getInstance();
                currentDate0.setTimeInMillis(selection0);
                // Copies YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND, then
                // MILLISECOND on the next line, so the local wall-clock time equals the UTC one.
                currentDay0.set(currentDate0.get(1), currentDate0.get(2), currentDate0.get(5), currentDate0.get(11), currentDate0.get(12), currentDate0.get(13));
                currentDay0.set(14, currentDate0.get(14));
                currentYear0.setTimeInMillis(currentDay0.getTimeInMillis());
                int requestCode = CommonUtils.getTargetRequestCode(picker);
                // The month passed on is the zero-based Calendar.MONTH value.
                tabProvider.getTab(requestCode).onDateSet(picker, currentYear0.get(1), currentYear0.get(2), currentYear0.get(5));
                break;
            default:
                Pair selection1 = (Pair) o;
                FeedingDelegateHolder delegateHolder = CommonUtils.requireCallbackHost(picker, FeedingDelegateHolder.class);
                Calendar currentDate1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // currentDay1 is shared by both ends of the range, so each result is read right
                // after its e0 call and before the next call overwrites it.
                Calendar currentDay1 = Calendar.getInstance();
                CommonUtils.getTargetRequestCode(picker);
                RangeListener feedingDelegate = delegateHolder.getFeedingDelegate();
                long start = (Long) selection1.first; // +00 time
                currentDate1.setTimeInMillis(start);
                com.lansano.otpublishers.headless.Internal.Network.f_2.e0(currentDate1, currentDay1);
                long startMillis = currentDay1.getTimeInMillis();
                long end = (Long) selection1.second;
                currentDate1.setTimeInMillis(end);
                com.lansano.otpublishers.headless.Internal.Network.f_2.e0(currentDate1, currentDay1);
                long endMillis = currentDay1.getTimeInMillis();
                feedingDelegate.onRangeChanged(startMillis, endMillis);
                break;
        }
    }
}
