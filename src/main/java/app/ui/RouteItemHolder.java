package app.ui;

import android.widget.TextView;

// ViewHolder for a media route item
public final class RouteItemHolder {
    /**
     * Assigned once when the row is inflated, then reused through the view tag.
     */
    public TextView title;
}
