/*
 * Binds an expandable list row. One click handler serves the button, the details text and the
 * whole row, and setExpanded shows or hides the button and details together. Row and details
 * clicks do not toggle anything here: they report the wanted expansion state to the listener's
 * onScroll, so visibility changes only when setExpanded is called. Button clicks pass the item's
 * id and name on. The item field must be set before setExpanded(true), because that method reads
 * item.name.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.article.adapter.FeedActionListener;
import app.ads2.Item;
import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;

public final class ExpandableItemViewHolder2 extends IconTextHolder {
    public final View button;
    public final TextView detailsView;
    public Item item;

    public ExpandableItemViewHolder2(FeedActionListener clickHandler,
                                     View itemView,
                                     ItemCallback textCallback,
                                     ImageLoader imageLoader) {
        super(clickHandler, itemView, textCallback, imageLoader);
        button = itemView.findViewById(android.R.id.button1);
        button.setOnClickListener(this);
        // detailsView is the same view as the inherited subtitle, so the subtitle comparison in
        // onClick also matches clicks on detailsView.
        detailsView = subtitle;
        detailsView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        FeedActionListener clickHandler = this.clickHandler;
        Item item = this.item;
        // Clicks that arrive before an item is bound, or when there is no handler, are dropped.
        if (clickHandler != null && item != null) {
            if (v == button) {
                clickHandler.onNote(item.id);
                clickHandler.onNameTap(v, this.item.name);
            } else if (v == itemView || v == subtitle) {
                // The requested state is the inverse of the current visibility: details that are
                // GONE mean the click asks to expand.
                boolean expand = detailsView.getVisibility() == View.GONE;
                clickHandler.onScroll(v, getItemViewType(), position, expand);
            }
        }
    }

    @Override
    public final void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // Expanded always shows the details, and the button follows the name. If item is still
        // null at this point, reading its name throws NullPointerException.
        if (expanded) {
            // Show controls only if name is not empty.
            if (!TextUtils.isEmpty(item.name)) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            detailsView.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
            detailsView.setVisibility(View.GONE);
        }
    }
}
