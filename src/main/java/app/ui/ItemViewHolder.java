/*
 * Plain RecyclerView holder with icon, title and subtitle view fields that start null and are
 * assigned by callers.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
