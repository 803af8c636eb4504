/*
 * Expandable feed row whose details line is the inherited subtitle view. A tap asks the click
 * handler to flip the expanded state, and setExpanded then shows or hides that line.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import app.article.adapter.FeedActionListener;
import app.ads2.WeekItem;
import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;

public final class ExpandableItemHolder extends IconTextHolder {

    public final TextView detailsView;
    public WeekItem entry;

    public ExpandableItemHolder(FeedActionListener coordinator, View itemView,
            ItemCallback itemCallback, ImageLoader imageLoader) {
        super(coordinator, itemView, itemCallback, imageLoader);
        detailsView = subtitle;
    }

    @Override
    public void onClick(View v) {
        WeekItem item = entry;
        if (clickHandler != null && item != null) {
            // The requested state is the inverse of what is on screen, so a visible details line
            // yields expand = false. Nothing is sent without both a handler and a bound entry.
            boolean expand = !(detailsView.getVisibility() == View.VISIBLE);
            clickHandler.onExpandStateChanged(v, getItemViewType(), position, expand);
        }
    }

    @Override
    public void setExpanded(boolean isActive) {
        super.setExpanded(isActive);
        // Toggle content visibility
        detailsView.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }
}
