/*
 * Icon-and-two-lines holder that keeps an ImageTarget for the icon, built with a factor of 1f. It
 * clears the icon's transition name when the holder is detached.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.AttachListener;
import app.imageloader.ImageLoader;

/**
 * Holder for an item with an icon and two lines of text.
 */
public final class IconTextViewHolder extends RecyclerView.ViewHolder implements AttachListener {

    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;

    /**
     * Built once around iconView; the holder itself never binds any data.
     */
    public final ImageTarget iconScaler;
    public final ImageLoader glideRequests;

    public IconTextViewHolder(@NonNull View itemView, @NonNull ImageLoader glideRequests) {
        super(itemView);
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        this.glideRequests = glideRequests;
        iconScaler = new ImageTarget(iconView, 1f);
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
        // Clearing the transition name on detach stops a recycled icon from keeping a
        // shared-element transition name set for an earlier item.
        androidx.core.view.ViewCompat.setTransitionName(iconView, null);
    }
}
