/*
 * Base for rows that show a SnapshotsBlock measurement. Subclasses supply bind and the icon.
 * formatValue turns a number into text with a unit label, either millilitres or the default unit.
 * The volume unit is looked up per key and cached in unit and cachedKey, so repeated formatting
 * skips the lookup until the key changes.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import ads2.TextFormatter;
import app.adapter2.ListItem;
import com.zennezo.feeding.datablocks.SnapshotsBlock;
import com.zennezo.ui.feeding.LiquidUnit;

import java.util.Locale;
import java.util.Objects;

public abstract class MeasurementViewHolder2 extends RecyclerView.ViewHolder {
    public final ListItem source;
    public final String mlUnit;
    public final String defaultUnit;
    public LiquidUnit unit;
    /**
     * The key the cached unit was looked up for; a different key clears unit so the next lookup
     * uses the new key.
     */
    public String cachedKey;

    public MeasurementViewHolder2(View itemView, @Nullable ListItem source) {
        super(itemView);
        final Resources res = itemView.getResources();
        this.source = source;
        this.mlUnit = res.getString(R.string.label_weight_measure_units_ml);
        this.defaultUnit = res.getString(R.string.label_weight_measure_units_oz);
    }

    public abstract void bind(SnapshotsBlock s);
    public abstract @DrawableRes int getIconResId();

    public final String formatValue(double oz) {
        final ListItem source = this.source;
        // With no source, the fixed key "i" is used, so all such holders share one lookup key.
        final String key = source != null ? source.getTitle() : "i";
        if (!Objects.equals(cachedKey, key)) {
            cachedKey = key;
            unit = null;
        }
        if (unit == null) {
            unit = TextFormatter.getVolumeUnit(itemView.getContext(), key);
        }
        final LiquidUnit unit = this.unit;
        final String units = unit == LiquidUnit.ML ? mlUnit : defaultUnit;
        final String value;
        // ML drops the fraction by casting to long, so 12.9 gives "12". Other units keep one
        // decimal in US format, so 12.34 gives "12.3" and the separator is always a dot.
        if (unit == LiquidUnit.ML) {
            value = "" + (long) oz;
        } else {
            value = String.format(Locale.US, "%.1f", oz);
        }
        return value + " " + units;
    }

    /**
     * Sets each given view to GONE; with no arguments, nothing happens.
     */
    public static void hideAll(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }
}
