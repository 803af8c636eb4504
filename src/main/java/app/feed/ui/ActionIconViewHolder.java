/*
 * Binds a label row whose icon is tinted when the holder is built, and passes icon taps to an
 * optional ObjectActionListener together with the currently bound LabelKey. The adapter must
 * assign item before a tap for the listener to receive it. The title view is only looked up here
 * and is never filled.
 */
package app.feed.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.adapter2.LabelKey;
import app.adapter2.ObjectActionListener;
import com.zennezo.utils.CommonUtils;

/**
 * Holder for a text label with a clickable tinted icon.
 */
public final class ActionIconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ObjectActionListener clickListener;
    /**
     * Set by whoever binds the holder and passed on unchanged, possibly null, with each icon tap.
     */
    public LabelKey item;
    public final TextView titleView;

    public ActionIconViewHolder(@NonNull View itemView, @Nullable ObjectActionListener clickListener) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        // The loop below tints every view in this array, and the array holds only the icon.
        ImageView[] views = new ImageView[1];
        ImageView iconView = itemView.findViewById(android.R.id.icon);
        views[0] = iconView;
        int themeColor = CommonUtils.getThemeColor(android.R.attr.textColorTertiary, iconView.getContext());
        for (ImageView view : views) {
            Drawable drawable = view.getDrawable();
            CommonUtils.tintDrawable(drawable, themeColor);
            view.setImageDrawable(drawable);
        }
        // After the theme tint, the same icon drawable is tinted again with the badge color, so
        // this is the tint applied last.
        int badgeColor = ContextCompat.getColor(iconView.getContext(), R.color.iconBadgeColor);
        Drawable badgeDrawable = iconView.getDrawable();
        CommonUtils.tintDrawable(badgeDrawable, badgeColor);
        iconView.setImageDrawable(badgeDrawable);
        iconView.setOnClickListener(this);
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps on the icon are ignored.
        if (clickListener != null) {
            clickListener.onItemClick2(v, item);
        }
    }
}
