/*
 * Wraps a given view as a RecyclerView holder with no binding logic and exposes view type 0.
 */
package app.dispatch4;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class PlaceholderViewHolder extends ViewHolder {
    public static final int viewType;

    static {
        viewType = 0;
    }

    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
