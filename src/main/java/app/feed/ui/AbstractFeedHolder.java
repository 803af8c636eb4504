/*
 * Base feed row holder that turns item taps into a link-open request and visibility changes into
 * impression tracking. Subclasses supply openLink, and the code that binds the row fills url and
 * impression; both are read only when the row is tapped or its visibility changes.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;

import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.tracking4.ModuleFeature;
import app.tracking4.TrackingHub;
import com.zennezo.ui.fragment.ItemCallback;
import impression.Trackable;

public abstract class AbstractFeedHolder extends SectionAdapter {
    public final TrackingHub impressionTracker;
    public final DelegatingListener host;
    /**
     * Sent to the tracker when the row becomes visible and cancelled when it stops being visible;
     * it is read again on each change, so rebinding can replace it.
     */
    public ModuleFeature impression;
    public String url;

    public AbstractFeedHolder(View itemView,
                              ImageLoader imageLoader,
                              DelegatingListener callback,
                              ItemCallback action) {
        super(itemView, imageLoader, callback, action, null, Trackable.DEFAULT);
        this.host = callback;
        impressionTracker = TrackingHub.getInstance(itemView.getContext());
    }

    /**
     * Final so every subclass routes taps the same way: the stored url field and host are handed
     * to openLink.
     */
    @Override
    public final void onItemAction(View view, String url) {
        openLink(this.host, this.url);
    }

    public abstract void openLink(@NonNull DelegatingListener contract, String url);

    @Override
    public final void onVisibilityChange(View v, boolean visible) {
        final ModuleFeature impression = this.impression;
        TrackingHub tracker = this.impressionTracker;
        if (visible) {
            tracker.sendCommand(impression);
        } else {
            tracker.cancelCommand(impression);
        }
    }
}
