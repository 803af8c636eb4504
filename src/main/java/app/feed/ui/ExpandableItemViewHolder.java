/*
 * Drives an expandable feed row whose expanded state is held in the visibility of its first
 * button. setExpanded shows or hides the buttons and title, and isExpanded reads that state back.
 * Clicks go to the shared FeedActionListener with the bound item's id. The binding code must set
 * item and childCount before clicks or setExpanded behave as intended. With no listener or no
 * item, every click is ignored.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import app.ads2.Item;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;

/**
 * Expandable row. Tapping the row or title toggles it, the first button opens the target, and the
 * third button opens the tracker for its symptom (childCount).
 */
public final class ExpandableItemViewHolder extends IconTextHolder {
    public final View firstButton;
    public final View thirdButton;
    /**
     * The same view as the parent's subtitle, so hiding it on collapse hides that subtitle.
     */
    public final TextView titleView;

    public Item item;
    /**
     * Number of child entries. setExpanded shows the third button only when this is above zero,
     * and onClick passes it to openTrackerEntry.
     */
    public int childCount;
    public int flags;

    public ExpandableItemViewHolder(FeedActionListener clickHandler, View itemView, ItemCallback sourceCallback,
                                    ImageLoader imageLoader) {
        super(clickHandler, itemView, sourceCallback, imageLoader);
        firstButton = itemView.findViewById(android.R.id.button1);
        thirdButton = itemView.findViewById(android.R.id.button3);

        this.firstButton.setOnClickListener(this);
        this.thirdButton.setOnClickListener(this);
        this.titleView = subtitle;
        this.titleView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * The first button is the single source of truth: any visibility other than GONE, including
     * INVISIBLE, counts as expanded.
     */
    public final boolean isExpanded() {
        return firstButton.getVisibility() != View.GONE;
    }

    @Override
    public final void onClick(View v) {
        FeedActionListener clickHandler = this.clickHandler;
        if (clickHandler != null && item != null) {
            if (v == this.firstButton) {
                // The button click is reported first, then the item's link is opened through the
                // same listener.
                clickHandler.onButtonClick(itemView, item.id);
                clickHandler.openTarget(v, item.linkUrl);
            } else if (v == this.thirdButton) {
                clickHandler.openTrackerEntry(itemView, item.id, childCount);
            } else if (v == itemView || v == this.titleView) {
                // onScroll reads isExpanded() again after onExpandToggle, so it
                // reflects any visibility change that call made.
                final boolean expand = !isExpanded();
                // expand is the opposite of the current state; for example, a collapsed row (first
                // button GONE) sends true.
                if (item != null) {
                    clickHandler.onExpandToggle(itemView, item.id, expand);
                }
                clickHandler.onScroll(v, getItemViewType(), position, !isExpanded());
            }
        }

    }

    @Override
    public final void setExpanded(boolean state) {
        // The parent's state is updated first, then visibility is applied to each of the three
        // views.
        super.setExpanded(state);
        final View titleView = this.titleView, firstButton = this.firstButton, thirdButton= this.thirdButton;
        final int expanded = View.VISIBLE, collapsed = View.GONE;

        if (state) {
            firstButton.setVisibility(expanded);
            titleView.setVisibility(expanded);
            // With state true and childCount 0, the row expands but the third button stays GONE,
            // so the tracker action cannot be reached for items without children.
            if (childCount > 0) {
                thirdButton.setVisibility(expanded);
            } else {
                thirdButton.setVisibility(collapsed);
            }
        } else {
            firstButton.setVisibility(collapsed);
            titleView.setVisibility(collapsed);
            thirdButton.setVisibility(collapsed);
        }
    }
}
