/*
 * Caches the title and subtitle views of a plain text row so the adapter can set them without
 * looking them up again; it has no click handling.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

public final class SimpleTextViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public SimpleTextViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(R.id.subtitle);
    }
}
