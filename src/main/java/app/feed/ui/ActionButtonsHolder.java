/*
 * Holds a row with two buttons. A click on either button first reports the bound article, vote and
 * rank to the item listener, then records a tracking event on the shared item key. The public
 * fields item, vote and position must be set by whoever binds the row before a click arrives,
 * because onClick reads them as they stand. The button captions are read once at construction and
 * reused as tracking labels.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.adapter2.ItemListener;
import app.delegate2.ViewCallbacks;
import app.sync2.ParcelableConfig;
import app.tracking4.ItemKey;
import app.tracking4.TrackingHub;
import content.articles.Article;

public final class ActionButtonsHolder extends ViewHolder implements
        View.OnClickListener {
    public final ItemListener listener;
    public final ViewCallbacks sorter;
    /**
     * onClick writes rank and slot into this key before each tracking call, so if the same key is
     * given to several holders, each click overwrites the values the others set.
     */
    public final ItemKey callback;
    public final TrackingHub session;
    public Article item;
    public ParcelableConfig vote;
    public int position;
    public final TextView countView;
    public final Button secondButton;

    public final String secondaryLabel;

    public final String primaryLabel;

    public ActionButtonsHolder(View root, ItemListener listener, ItemKey callback, ViewCallbacks sorter) {
        super(root);
        this.listener = listener;
        Context ctx = root.getContext();
        this.session = TrackingHub.getSecondaryInstance(ctx);
        this.callback = callback;
        this.sorter = sorter;
        this.countView = (TextView) root.findViewById(2131429074);
        Button button = (Button) root.findViewById(2131427410);
        button.setOnClickListener(this);
        // Captions are captured here once, so a later setText on the buttons does not change the
        // labels sent with tracking events.
        this.secondaryLabel = button.getText().toString();
        this.secondButton = (Button) root.findViewById(2131427412);
        this.secondButton.setOnClickListener(this);
        this.primaryLabel = this.secondButton.getText().toString();
    }

    @Override
    public final void onClick(View view) {
        int i = position;
        // The rank comes from the sorter for the stored position, so position must be updated on
        // every rebind or clicks report a stale rank.
        int sortOrder = this.sorter.getRank(i);
        // Only the second button counts as the primary action; any other clicked view, including
        // the first button, takes the else branches below.
        boolean z2 = view.getId() == 2131427412;

        ItemListener itemListener = this.listener;
        if(itemListener != null) {
            if(z2) {
                itemListener.onItemClick(view, this.item, this.vote, sortOrder);
            } else {
                itemListener.onItemLongClick(view , this.item, this.vote, sortOrder);
            }
        }

        ItemKey itemKey = this.callback;
        if(itemKey != null) {
            itemKey.rank = sortOrder;
            // Slot is one-based: position 0 is reported as slot 1, position 4 as slot 5.
            itemKey.slot = this.position + 1;

            TrackingHub trackingHub = this.session;
            if(z2) {
                trackingHub.trackAddToRegistry(itemKey, this.primaryLabel);
            } else {
                trackingHub.trackProductTap(itemKey, this.secondaryLabel);
            }
        }

    }
}
