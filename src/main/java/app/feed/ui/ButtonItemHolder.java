/*
 * Abstract list holder that finds an icon, a title and an optional action button by framework ids,
 * and sends button taps to a delegate through a dispatching click listener.
 */
package app.feed.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.DispatchingClickListener;
import app.delegate2.Delegate;
import app.imageloader.ImageLoader;

/**
 * RecyclerView view holder to display an item with an icon, a title and an optional action button.
 */
public abstract class ButtonItemHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView iconView;
    public final Button actionButton;
    public final ImageLoader imageLoader;

    public ButtonItemHolder(View v, ImageLoader imageLoader, Delegate clickListener) {
        super(v);
        this.imageLoader = imageLoader;
        // Each lookup returns null when the layout lacks that id, so subclasses must check before
        // use.
        iconView = v.findViewById(android.R.id.icon);
        titleView = v.findViewById(android.R.id.text1);
        actionButton = v.findViewById(android.R.id.button1);

        // The listener is installed only when both the button and a delegate exist; the constant 3
        // is passed to DispatchingClickListener together with this holder.
        if (actionButton != null && clickListener != null) {
            actionButton.setOnClickListener(new DispatchingClickListener(3, this,
                    clickListener));
        }
    }
}
