/*
 * Feed row showing a feeding status for one event. bind stores the cast item, lets the base bind
 * run, then picks the indicator icon, the label and the alert icon from diaperType. The start time
 * in the detail text uses a pattern chosen once in the constructor from the device's 12/24-hour
 * setting. The overrides supply fixed background, title and icon resources.
 */
package app.feed.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.Activity2;
import app.activity.BreastFeedingEvent;
import app.adapter2.OnRowClickListener;
import com.zennezo.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Feed row for a diaper entry (activity type 4). bind casts its item to BreastFeedingEvent, so this
 * holder must only be bound with that type.
 */
public final class TimeEventHolder extends BaseItemHolder {

    public final ImageView statusIcon;
    public final TextView labelView;

    public final ImageView alertIcon;
    public BreastFeedingEvent item2;
    public final SimpleDateFormat timeFormat;

    /**
     * A 24-hour device gives "HH:mm", so 14:05 prints as "14:05". Otherwise the pattern is "h:mm
     * a", which shows the same time as "2:05 PM" in an English locale.
     */
    public static SimpleDateFormat createTimeFormat(Context context) {
        String pattern;
        if (DateFormat.is24HourFormat(context)) {
            pattern = "HH:mm";
        } else {
            pattern = "h:mm a";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public TimeEventHolder(View itemView, OnRowClickListener listener) {
        super(itemView, listener);
        statusIcon = itemView.findViewById(R.id.indicator);
        labelView = itemView.findViewById(R.id.label);
        alertIcon = itemView.findViewById(R.id.alert);
        // The format is built once per holder, so a change of the 24-hour setting applies only to
        // holders created afterwards.
        timeFormat = createTimeFormat(itemView.getContext());
    }

    @Override
    public final void bind(Activity2 item) {
        // item2 is set before the base bind runs, so any override reached from it reads this item
        // and not the one from the previous bind.
        item2 = (BreastFeedingEvent) item;
        super.bind(item);

        int status = item2.diaperType;
        // Only statuses 2 and 3 may show the alert icon
        if (status == 2 || status == 3) {
            // For example, status 3 with color 0 and consistency 2 shows the alert, while status 1
            // always hides it.
            alertIcon.setVisibility(item2.color != 0 || item2.consistency != 0 ? View.VISIBLE : View.GONE);
        } else {
            alertIcon.setVisibility(View.GONE);
        }

        // Values outside 0 to 4 match no case and leave the icon and label as an earlier bind of
        // this reused holder set them.
        switch (status) {
            case 3:
                statusIcon.setImageResource(R.drawable.ic_breast_feeding_both_enabled);
                labelView.setText(R.string.breastfeeding_status_both_enabled);
                break;
            case 4:
                statusIcon.setImageResource(R.drawable.ic_breast_feeding_both_disabled);
                labelView.setText(R.string.breastfeeding_status_both_disabled);
                break;
            case 1:
                statusIcon.setImageResource(R.drawable.ic_breast_feeding_left_enabled);
                labelView.setText(R.string.breastfeeding_status_left_enabled);
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.ic_breast_feeding_right_enabled);
                labelView.setText(R.string.breastfeeding_status_right_enabled);
                break;
            case 0:
                statusIcon.setImageResource(R.drawable.ic_breast_feeding_disabled);
                labelView.setText(null);
                break;
        }
    }

    @Override
    public final int getBackgroundColor() {
        return R.color.feed_time_background;
    }

    @Override
    public final int getTitleRes() {
        return R.string.breast_feeding_timer;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.ic_card_start_together_orange;
    }

    @Override
    public final String getDetailText() {
        // Boxing to Long goes through DateFormat.format(Object), which treats a Number as epoch
        // milliseconds.
        return timeFormat.format(Long.valueOf(item2.startTime));
    }
}
