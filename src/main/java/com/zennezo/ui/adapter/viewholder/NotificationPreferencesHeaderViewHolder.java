/*
 * Shows a section header title with an optional icon. The icon is tinted and made clickable only
 * when it is an ImageView, and a tap reports the holder's adapter position to the callback.
 * bindView only sets the title text.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.NotificationPreferencesAdapter;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public final class NotificationPreferencesHeaderViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public final TextView titleView;
    public final NotificationPreferencesAdapter.Callback callback;

    public NotificationPreferencesHeaderViewHolder(
            @NonNull View itemView,
            @NonNull NotificationPreferencesAdapter.Callback callback) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        final View iconView = itemView.findViewById(android.R.id.icon);
        // instanceof is also false for null, so a layout without an icon skips both the tint and
        // the click listener.
        if (iconView instanceof ImageView) {
            UIUtils.setTintColorRes(
                    itemView.getContext(),
                    R.color.text_color_secondary3,
                    (ImageView) iconView
            );
            iconView.setOnClickListener(this);
        }
        this.callback = callback;
    }

    public void bindView(@Nullable String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time, so it follows any later moves of this row in the
        // adapter.
        callback.onSettingsClick(v, getBindingAdapterPosition());
    }
}
