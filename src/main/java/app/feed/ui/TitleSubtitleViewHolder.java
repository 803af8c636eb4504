/*
 * Caches a row's title and subtitle views and keeps the ForwardingCallback it was given. It
 * registers no click listener itself, so the callback is used only by code that reads the field.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.adapter2.ForwardingCallback;

public final class TitleSubtitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ForwardingCallback listener;
    public TitleSubtitleViewHolder(View itemView, ForwardingCallback listener) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(R.id.subtitle);
        this.listener = listener;
    }
}
