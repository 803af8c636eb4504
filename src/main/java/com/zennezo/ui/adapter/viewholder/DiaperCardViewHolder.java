/*
 * Feeding-log card for a diaper entry. The base holder binds the shared card parts, and this class
 * adds the diaper type icon and name, a color and consistency icon, and the entry time as the
 * tracked value. bindView stores the cast DiaperActivity before calling super.bindView, so
 * activity2 already refers to the new entry while the base binding runs.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.DiaperActivity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DiaperCardViewHolder extends FeedingCardBaseViewHolder {

    public final ImageView typeIcon;
    public final TextView typeName;
    public final ImageView colorIcon;
    /**
     * Built once in the constructor, so it keeps the 12- or 24-hour choice that was in effect when
     * the holder was created.
     */
    public final SimpleDateFormat timeFormat;

    /**
     * Set by bindView; getTrackedValueText reads it, so it must be called only after a bind.
     */
    public DiaperActivity activity2;

    public DiaperCardViewHolder(@NonNull View itemView, @Nullable BabyFeedingCardCallback callback) {
        super(itemView, callback);
        this.typeIcon = itemView.findViewById(R.id.diaper_type);
        this.typeName = itemView.findViewById(R.id.diaper_type_name);
        this.colorIcon = itemView.findViewById(R.id.color_and_cons);
        this.timeFormat = buildTimeFormater(itemView.getContext());
    }

    @NonNull
    public static SimpleDateFormat buildTimeFormater(@NonNull Context context) {
        // Uses the 12-hour pattern unless the system uses 24-hour time; 14:05 shows as 2:05 PM or
        // 14:05, with the AM/PM text taken from the default locale.
        String format = "h:mm a";
        if (DateFormat.is24HourFormat(context)) {
            format = "HH:mm";
        }
        return new SimpleDateFormat(format, Locale.getDefault());
    }

    public final void updateTypeViews(int typeId) {
        // Type ids 0 to 4 each set an icon and a name, and 0 shows an icon with no name; any other
        // id leaves both views as they were.
        switch (typeId) {
            case 0: {
                typeIcon.setImageResource(R.drawable.emoji_poop_icon);
                typeName.setText(null);
            } break;
            case 1: {
                typeIcon.setImageResource(R.drawable.img_nappy_wee);
                typeName.setText(R.string.diaper_pee);
            } break;
            case 2: {
                typeIcon.setImageResource(R.drawable.img_nappy_poop);
                typeName.setText(R.string.diaper_poop);
            } break;
            case 3: {
                typeIcon.setImageResource(R.drawable.img_nappy_poop_wee);
                typeName.setText(R.string.diaper_mixed);
            } break;
            case 4: {
                typeIcon.setImageResource(R.drawable.img_nappy_dry);
                typeName.setText(R.string.diaper_dry);
            } break;
        }
    }

    @Override
    public void bindView(@NonNull Activity activity) {
        // The cast throws ClassCastException for any other Activity subtype.
        this.activity2 = (DiaperActivity) activity;
        super.bindView(activity);
        int type = activity2.getType();
        switch (type) {
            // Only types 2 and 3 can show the color icon, and it is hidden when both consistency
            // and color are 0.
            case 2:
            case 3: {
                int visibility = View.VISIBLE;
                // if there's no consistency and no color, hide the icon
                if (activity2.getConsistency() == 0 && activity2.getColor() == 0) {
                    visibility = View.GONE;
                }
                colorIcon.setVisibility(visibility);
            } break;
            default: {
                colorIcon.setVisibility(View.GONE);
            } break;
        }
        updateTypeViews(type);
    }

    @Override
    public int getIconBackgroundRes() {
        return R.color.green_200;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_log_diaper;
    }

    @Override
    public int getLabelResId() {
        return R.string.feeding_nappy_title;
    }

    @Override
    public CharSequence getTrackedValueText() {
        // Shows the entry's start time in the pattern chosen when the holder was built.
        return timeFormat.format(activity2.getStartDate());
    }
}
