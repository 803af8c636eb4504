/*
 * Row holder for a bottle feeding entry. It shows the bottle side name and the volume with its
 * unit label, and uses the start time as the detail text. The constructor reads the labels, the
 * side names array and the time format once, and every bind reuses them. The unit comes from the
 * cached lookup in the base class's getUnit.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.activity.Activity2;
import app.activity.BottleActivity;
import app.adapter2.OnRowClickListener;
import ads2.TextFormatter;
import com.zennezo.R;
import com.zennezo.ui.feeding.LiquidUnit;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AmountHolder extends BaseItemHolder {
    public final TextView titleView;
    public final TextView valueView;
    public final SimpleDateFormat dateFormat;

    public final String mlText;
    public final String otherText;
    public final String amountFormat;

    public final String[] names;

    public BottleActivity entry;

    public AmountHolder(View itemView, OnRowClickListener clickListener) {
        super(itemView, clickListener);
        this.titleView = itemView.findViewById(R.id.side);
        this.valueView = itemView.findViewById(R.id.center);
        Resources resources = itemView.getResources();
        this.names = resources.getStringArray(R.array.bottle_sides);
        this.mlText = resources.getString(R.string.prefs_volume_value_ml);
        this.otherText = resources.getString(R.string.prefs_volume_value_other);
        this.amountFormat = resources.getString(R.string.labeled_feeding_amount_format);
        this.dateFormat = TimeEventHolder.createTimeFormat(itemView.getContext());
    }

    @Override
    public final void bind(Activity2 item) {
        // The entry must be set before super.bind, because the base bind calls getDetailText,
        // which reads entry.startTime.
        this.entry = (BottleActivity) item;
        super.bind(item);

        String sideTitle = null;
        // bottleType is one-based: type 1 maps to names[0] and type 2 to names[1]. A type of zero,
        // a negative type or a type past the array gives an empty title.
        int side = entry.bottleType - 1;
        if (side >= 0 && side < names.length) {
            sideTitle = names[side];
        }

        this.titleView.setText(sideTitle != null ? sideTitle : "");

        // set the value
        final LiquidUnit unit = getUnit();
        double amountValue = entry.volume;
        // Locale.US keeps the number format the same on every device locale. The label is the ml
        // text only for LiquidUnit.ML and the other text for any other unit.
        String value = String.format(
                Locale.US, amountFormat,
                TextFormatter.formatVolume(unit, amountValue),
                unit == LiquidUnit.ML ? mlText : otherText
        );
        this.valueView.setText(value);
    }

    @Override
    public final int getBackgroundColor() {
        return R.color.Products;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.ic_notification_bottle_48px;
    }

    @Override
    public final int getTitleRes() {
        return R.string.activity_bottle_title;
    }

    @Override
    public final String getDetailText() {
        return dateFormat.format(entry.startTime);
    }

}
