/*
 * Bare holder whose title view, image view and change listener are public fields for outside code
 * to fill; the constructor sets none of them.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.AdapterChangeListener;

public final class ContentViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView imageView;
    public AdapterChangeListener binder;

    public ContentViewHolder(View itemView) {
        super(itemView);
    }
}
