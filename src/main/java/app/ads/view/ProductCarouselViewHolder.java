/*
 * Handles the link of a product carousel. A tap asks the DelegatingListener to share the current
 * item and tracks a view-all event on the key built at construction. It also cuts a measured text
 * view to whole lines through onTextMeasured. item is not set here, so the share call happens only
 * after it is assigned from outside.
 */
package app.ads.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.view.TextViewWithMeasuredListener;

import app.delegate.DelegatingListener;
import app.tracking4.ItemKey;
import app.tracking4.TrackingHub;
import app.ui.widgets.MeasuredTextCallback;

import content.articles.Article;

public final class ProductCarouselViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        MeasuredTextCallback {

    public final DelegatingListener listener;

    /**
     * Same DelegatingListener type as listener; its getters supply the fields of the ItemKey.
     */
    public final DelegatingListener adItem;
    public final TrackingHub analytics;
    /**
     * Null when no trackable was given, which turns off the view-all tracking.
     */
    public ItemKey trackingEvent;

    public Article item;

    /**
     * Constructor
     *
     * @param container the view holder container
     * @param listener  the item's listener
     * @param trackable The trackable item. Can contains info for the analytics.
     */
    public ProductCarouselViewHolder(View container,
                                     DelegatingListener listener,
                                     DelegatingListener trackable) {
        super(container);
        this.listener = listener;
        this.analytics = TrackingHub.getSecondaryInstance(container.getContext());
        this.adItem = trackable;
        if (trackable != null) {
            ItemKey itemKey = new ItemKey(trackable.getSubtitle2(), trackable.getLabel2());
            itemKey.category = trackable.getTrackingName();
            itemKey.region = "Carousel";
            trackingEvent = itemKey;
        }
        // Only the link view is looked up here, and it alone gets a click listener.
        TextView view = (TextView) container.findViewById(R.id.cta_link);
        view.setOnClickListener(this);
    }

    /*
     Measure listener
      */

    @Override
    public final void onTextMeasured(TextViewWithMeasuredListener view) {
        // Line count is measured height divided by line height, so 100 / 20 gives 5. It is skipped
        // when the line height is 0 or when the count already matches.
        if (view.getLineHeight() > 0) {
            final int n = view.getMeasuredHeight() / view.getLineHeight();
            if (n != view.getMaxLines()) {
                view.setMaxLines(n);
                CharSequence text = view.getText();
                view.setText(text);
            }
        }
    }

    /*
     * Click capture
     */

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Share and tracking are checked separately, so a tap can be tracked without an item, or
        // shared without a key.
        if (id == R.id.cta_link) {
            if (listener != null && this.item != null) {
                listener.onItemShare(v, this.item);
            }
            if (trackingEvent != null) {
                analytics.trackViewAll(trackingEvent);
            }
        }
    }
}
