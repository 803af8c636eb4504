/*
 * Shared base for timeline activity rows: subclasses supply the icon, background color, title and
 * detail text, and bind fills the common views from them. bind stores the item before it calls
 * applyTitle and getDetailText, so overrides can read this.item. Subclasses that keep their own
 * typed entry set it before calling super.bind. The liquid unit is looked up through TextFormatter
 * and cached, keyed by the click listener's title.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.adapter2.OnRowClickListener;
import app.activity.Activity2;
import com.zennezo.feeding.SwipeViewHolder;
import app.feeding.tooltip.ClickHandler;
import ads2.TextFormatter;
import com.zennezo.R;
import com.zennezo.ui.feeding.LiquidUnit;
import com.zennezo.utils.CommonUtils;
import androidx.core.content.ContextCompat;
public abstract class BaseItemHolder extends RecyclerView.ViewHolder implements
        SwipeViewHolder {

    public final TextView detailView;
    public final TextView titleView;
    public final ImageView iconView;
    public final ImageView extraView;
    public final ImageView badgeView;

    public final OnRowClickListener listener;

    public Activity2 item;

    /**
     * While false, bind leaves the note badge untouched.
     */
    public boolean showIcon = false;

    public LiquidUnit unit;

    /**
     * Key that the cached unit belongs to; a different key clears the cache in getUnit.
     */
    public String unitKey;

    public BaseItemHolder(View itemView, OnRowClickListener clickListener) {
        super(itemView);
        itemView.setClipToOutline(true);
        this.listener = clickListener;
        this.iconView = itemView.findViewById(R.id.icon);
        this.badgeView = itemView.findViewById(android.R.id.icon1);
        this.extraView = itemView.findViewById(R.id.extra);
        this.titleView = itemView.findViewById(R.id.title);
        this.detailView = itemView.findViewById(R.id.detail);
        // Without a listener the row gets no click handler. With one, clicks go through a
        // ClickHandler built with this holder and kind 3.
        if (clickListener != null) {
            itemView.setOnClickListener(new ClickHandler(this, 3));
        }
    }

    public void bind(Activity2 item) {
        if (showIcon) {
            if (badgeView != null) {
                // the badge marks items that have a note
                badgeView.setVisibility(TextUtils.isEmpty(item.notes) ? View.INVISIBLE : View.VISIBLE);
            }
        }
        this.item = item;
        final Context context = itemView.getContext();
        Drawable icon = CommonUtils.getDrawableCompat(context, getIconRes());
        this.iconView.setImageDrawable(icon);

        this.iconView.setBackgroundColor(ContextCompat.getColor(context, getBackgroundColor()));

        applyTitle(this.titleView);
        // The extra image view is optional in the layout, so applyExtra runs only when it exists.
        if (this.extraView != null) {
            applyExtra(extraView);
        }

        String detailText = getDetailText();
        this.detailView.setText(detailText);

    }

    @DrawableRes
    public abstract int getIconRes();

    @ColorRes
    public abstract int getBackgroundColor();

    @StringRes
    public abstract int getTitleRes();

    public abstract String getDetailText();

    public void applyTitle(TextView titleView) {
        titleView.setText(getTitleRes());
    }

    /**
     * The default does nothing; subclasses override it to fill the extra view.
     */
    @SuppressWarnings("unused")
    public void applyExtra(ImageView extraView) {

    }

    public final LiquidUnit getUnit() {
        String title;
        // With no listener the key falls back to the literal "i". The unit is reloaded only when
        // the key differs from the last one or nothing is cached, so repeated binds with the same
        // listener title reuse one lookup.
        OnRowClickListener clickListener = this.listener;
        if (clickListener != null) {
            title = clickListener.getTitle();
        } else {
            title = "i";
        }
        if (!Objects.equals(unitKey, title)) {
            unitKey = title;
            unit = null;
        }
        if (unit == null) {
            unit = TextFormatter.getVolumeUnit(itemView.getContext(), title);
        }
        return unit;
    }

}
