/*
 * Video card holder that watches its own visibility and sends or cancels an impression command.
 * The constructor starts a VisibilityTracker on the item view, with this holder as both container
 * locator and listener and 0.5 as the minimum visible ratio. When the card becomes visible while
 * an impression is set, the new-status marker is refreshed and the impression is sent through
 * TrackingHub. When the card is hidden, the same impression is cancelled. The owner assigns the
 * public fields item, visibilityChecker and impression.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.internal.i_2;

import com.zennezo.R;

import app.ads2.StringPairArray;
import app.ads2.VideoEntry;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.FeedItemEvent;
import app.tracking4.Trackable;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

public final class VisibilityTrackingViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, ContainerLocator, VisibilityListener {

    public final ImageView imageView;
    public final View statusView;
    public final View actionView;
    public final View badgeView;
    public final TextView titleView;
    public final ViewGroup container;
    public final i_2 clickListener;
    public final Trackable impressionTracker;
    public final TrackingHub impressionRegistry;
    public final ImageLoader glideRequests;

    public VideoEntry item;
    /**
     * Shared record of url and provider pairs; updateVisibility does nothing while this or item is
     * null.
     */
    public StringPairArray visibilityChecker;
    public boolean tracked;
    public FeedItemEvent impression;

    public VisibilityTrackingViewHolder(@NonNull View itemView, @NonNull Trackable impressionTracker,
            @Nullable i_2 clickListener, @NonNull ImageLoader glideRequests) {
        super(itemView);
        this.clickListener = clickListener;
        this.impressionTracker = impressionTracker;
        container = (ViewGroup) itemView;
        imageView = itemView.findViewById(R.id.image_poster2);
        titleView = itemView.findViewById(R.id.text_title);
        statusView = itemView.findViewById(R.id.view_new_status);
        actionView = itemView.findViewById(R.id.button_action);
        badgeView = itemView.findViewById(R.id.view_badge);
        impressionRegistry = TrackingHub.getInstance(itemView.getContext());
        this.glideRequests = glideRequests;
        VisibilityTracker observer = new VisibilityTracker(container, this);
        itemView.getContext();

        observer.listener = this;
        // 0.5 is the minimum visible ratio at which the tracker reports the view as visible.
        observer.setMinVisibleRatio(0.5f);
        observer.start();
    }

    @Override
    public View lookupContainer(View itemView) {
        // Reports the grandparent of the given view as its container.
        return (View) itemView.getParent().getParent();
    }

    @Override
    public void onVisibilityChange(View v, boolean visible) {
        FeedItemEvent impression = this.impression;
        if (impression != null) {
            TrackingHub registry = this.impressionRegistry;
            // On becoming visible, the status marker is refreshed first and the stored impression
            // is then sent. On becoming hidden, the impression is only cancelled, and the marker
            // is left as it is.
            if (visible) {
                updateVisibility();
                registry.sendCommand(this.impression);
            } else {
                registry.cancelCommand(impression);
            }
        }
    }

    /**
     * Loads the link into the given view, sized to its layout params and center-cropped, with the
     * laptop placeholder shown while loading and on error.
     */
    public void loadImage(String link, ImageView imageView) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        ImageRequest load = ((ImageLoaderImpl) this.glideRequests).loadUrl(link);
        load.override(lp.width, lp.height);
        load.setup();
        load.centerCrop();
        load.error(R.drawable.laptop_placeholder);
        load.placeholder(R.drawable.laptop_placeholder);
        load.into(imageView);
    }

    public void updateVisibility() {
        VideoEntry item = this.item;
        final StringPairArray visibilityChecker = this.visibilityChecker;
        if (item == null || visibilityChecker == null)
            return;
        String url = item.url;
        String providerId = item.provider;
        // The status view becomes VISIBLE when addIfUnique returns true for this url and provider
        // pair, and INVISIBLE otherwise, which keeps its space in the layout.
        boolean posted = visibilityChecker.addIfUnique(url, providerId);
        View newView = this.statusView;
        newView.setVisibility(posted ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        i_2 clickListener = this.clickListener;
        // Taps are ignored when there is no listener or no bound item.
        if (clickListener != null && this.item != null) {
            clickListener.l(v, item);
        }
    }
}
