/*
 * Resource pills holder that reports visibility changes for the RESOURCES feed section through a
 * FeedController.
 */
package app.feed.ui;

import android.view.View;

import app.ads.view.ResourcePillsViewHolder;
import app.delegate.DelegatingListener;
import app.tracking4.FeedController;
import app.tracking4.FeedSection;
import app.tracking4.Trackable;
import com.zennezo.ui.fragment.BaseCallbackFragment;

public final class VisibilityHolder extends ResourcePillsViewHolder {
    public final FeedController tracker;

    public VisibilityHolder(View itemView, DelegatingListener clickListener, BaseCallbackFragment fragment) {
        super(itemView, clickListener, fragment);
        // The controller is fetched once, keyed by the context and the listener's subtitle and
        // label. With no listener it stays null, and visibility changes are ignored.
        tracker = clickListener != null
                ? FeedController.getOrCreate(itemView.getContext(),
                clickListener.getSubtitle2(),
                clickListener.getLabel2())
                : null;
    }

    @Override
    public final void onVisibilityChange(View v, boolean visible) {
        FeedController tracker = this.tracker;
        if (tracker != null) {
            Trackable clickListener = this.clickListener;
            // Updates are also skipped while the listener is not displayable.
            if (clickListener != null && clickListener.isDisplayable()) {
                tracker.refreshSection(FeedSection.RESOURCES, visible, null);
            }
        }
    }
}
