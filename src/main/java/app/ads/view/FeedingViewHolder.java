/*
 * Backs one feed row in a RecyclerView: it finds the row's title, subtitle, badge, image and price
 * views, and turns clicks and visibility changes into tracking calls. Whoever binds the row fills
 * the public fields galleryInfo, itemInfo, feedingEvent and position, and the click and visibility
 * handlers read them later. A VisibilityTracker started in the constructor calls
 * onVisibilityChange, which schedules or cancels an event on the secondary TrackingHub.
 * lookupContainer caches the enclosing container view until recycle clears it.
 */
package app.ads.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.sync2.ParcelableConfig;
import app.tracking4.ItemKey;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;

import content.articles.Article;

public final class FeedingViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, ContainerLocator, VisibilityListener, Recyclable {

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView badgeView;
    public final ImageView imageView;
    public final TextView priceView;

    public final DelegatingListener listener;
    public final DelegatingListener clickListener;
    public final TrackingHub manager;
    public final ImageLoader actionListener;

    public View containerView;
    public ParcelableConfig itemInfo;
    public Article galleryInfo;
    public ItemKey feedingEvent;

    public FeedingViewHolder(final View view,
                             final DelegatingListener listener,
                             final DelegatingListener clickListener,
                             final ImageLoader actionListener) {
        super(view);

        this.listener = listener;
        // Uses the secondary TrackingHub for the view's context, and every tap and visibility
        // event of this holder goes there.
        this.manager = TrackingHub.getSecondaryInstance(view.getContext());
        this.clickListener = clickListener;
        titleView = (TextView) view.findViewById(R.id.feeding_title);
        subtitleView = (TextView) view.findViewById(R.id.feeding_subtitle);
        imageView = (ImageView) view.findViewById(R.id.feeding_image);
        final TextView labelView = (TextView) view.findViewById(R.id.feeding_label);
        priceView = (TextView) view.findViewById(R.id.feeding_price);
        this.actionListener = actionListener;
        badgeView = (TextView) view.findViewById(R.id.feeding_badge);

        // The label text is read once here, so later changes to the label view's text never reach
        // trackProductTap.
        label = labelView.getText().toString();

        // Both the whole row and the label view send their clicks to onClick.
        view.setOnClickListener(this);
        labelView.setOnClickListener(this);
        // Tracking starts before any binding, so onVisibilityChange ignores events while
        // feedingEvent is still null.
        final VisibilityTracker tracker = new VisibilityTracker(view, this);
        view.getContext();
        view.getContext();
        tracker.listener = this;
        tracker.start();
    }

    @Override
    public View lookupContainer(View itemView) {
        // The ancestor search runs only while no container is cached, that is, after construction
        // or recycle.
        if (containerView == null) {
            containerView =
                    CommonUtils.findAncestorWithId(R.id.feeding_content, itemView);
        }
        return containerView;
    }

    @Override
    public void onClick(View v) {
        // This can be RecyclerView.NO_POSITION (-1) while the adapter is updating, and the rank
        // below then becomes 0.
        final int pos = getBindingAdapterPosition();
        if (listener != null) {
            // The listener gets the row's article, config and adapter position before any tracking
            // is done.
            listener.onItemLongClick(v, galleryInfo, itemInfo, pos);
        }
        final ItemKey feedingEvent = this.feedingEvent;
        if (feedingEvent != null) {
            // Report click event
            feedingEvent.rank = pos + 1;
            // Both numbers are 1-based: adapter position 0 and position 2 give rank 1 and slot 3.
            // The ItemKey is changed in place, so that same object carries the latest values to
            // the hub.
            feedingEvent.slot = position + 1;
            manager.trackProductTap(feedingEvent, label);
        }
    }

    /**
     * Set by whoever binds the row, and used only as the 0-based slot, which is reported plus one.
     */
    public int position;

    public final String label;

    @Override
    public void onVisibilityChange(View view, boolean isVisible) {
        final ItemKey feedingEvent = this.feedingEvent;
        if (feedingEvent != null) {
            // Rank and slot are refreshed on every change, using the same formula as onClick.
            feedingEvent.rank = getBindingAdapterPosition() + 1;
            feedingEvent.slot = position + 1;
            // Each show schedules the event, and each hide cancels the pending event for the same
            // key.
            if (isVisible) {
                manager.scheduleTapEvent(feedingEvent);
            } else {
                manager.cancelPendingTap(feedingEvent);
            }
        }
    }

    @Override
    public void recycle() {
        // Dropping the cached container makes the next lookupContainer call search again, so a
        // reused holder does not return the container found for its earlier binding.
        containerView = null;
    }
}
