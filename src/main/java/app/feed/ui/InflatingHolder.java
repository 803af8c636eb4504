/*
 * Holds a container item view into which child layouts are inflated on demand, along with the
 * collaborators those children need. A VisibilityTracker started in the constructor reports
 * visibility changes. onVisibilityChange fills the ItemKey with a rank and a one-based slot for
 * the current position, then schedules or cancels a tap event on the TrackingHub. indexOf finds a
 * config's index among an article's options by identity.
 */
package app.feed.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemListener;
import app.delegate2.ViewCallbacks;
import app.imageloader.ImageLoader;
import app.sync2.ParcelableConfig;
import app.tracking4.ItemKey;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.ViewActionListener;
import content.articles.Article;

public final class InflatingHolder extends RecyclerView.ViewHolder
        implements ContainerLocator, VisibilityListener {

    public final LayoutInflater inflater;
    public final ViewGroup parentView;
    public final ItemCallback fragment;
    public final ItemListener adapter;
    public final ViewActionListener helper;
    public final ViewCallbacks callback;
    public final TrackingHub feedController;
    public final TrackableItem tracker;
    public final ImageLoader imageLoader;

    /**
     * data, state, item and position are assigned from outside this class. state must be non-null
     * for visibility changes to have any effect.
     */
    @Nullable
    public ParcelableConfig data;
    @Nullable
    public ItemKey state;
    @Nullable
    public Article item;
    public int position;

    public InflatingHolder(@NonNull View view,
                           @NonNull LayoutInflater inflater,
                           @NonNull ItemCallback fragment,
                           @NonNull ItemListener adapter,
                           @NonNull ViewActionListener helper,
                           TrackableItem tracker,
                           @NonNull ViewCallbacks callback,
                           @NonNull ImageLoader imageLoader) {
        super(view);
        this.feedController = TrackingHub.getSecondaryInstance(view.getContext());
        this.tracker = tracker;
        this.callback = callback;
        // The cast requires the item view to be a ViewGroup, and inflateAndAdd adds its children
        // there.
        this.parentView = (ViewGroup) view;
        this.inflater = inflater;
        this.fragment = fragment;
        this.adapter = adapter;
        this.helper = helper;
        this.imageLoader = imageLoader;

        VisibilityTracker visibilityTracker = new VisibilityTracker(parentView, this);
        Context context = view.getContext();
        // The tracker got this holder as its container locator in its constructor.
        // A minimum visible ratio of 0.2 is set before start().
        visibilityTracker.setMinVisibleRatio(0.2f);
        visibilityTracker.start();
    }

    /**
     * Compares with == rather than equals, so only the very same object counts. Returns -1 when
     * item or config is null or when no option matches.
     */
    public static int indexOf(Article item, ParcelableConfig config) {
        if (item != null && config != null) {
            final ParcelableConfig[] options = item.options;
            for (int i = 0, optionsLen = options.length; i < optionsLen; i++) {
                if (options[i] == config) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View lookupContainer(@NonNull View ancestor) {
        // The container is two levels above the item view
        return (View) ancestor.getParent().getParent();
    }

    public View inflateAndAdd(@LayoutRes int layoutId) {
        ViewGroup parent = parentView;
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly after any existing children.
        View result = inflater.inflate(layoutId, parent, false);
        parent.addView(result);
        return result;
    }

    @Override
    public void onVisibilityChange(@NonNull View v, boolean visible) {
        ItemKey state = this.state;
        if (state == null) {
            return;
        }
        final int position = this.position;
        // Example: position 4 gives slot 5, and rank comes from the ViewCallbacks for that same
        // position. Both are written into the shared ItemKey before each schedule or cancel.
        state.rank = callback.getRank(position);
        state.slot = position + 1;
        TrackingHub trackingHub = this.feedController;
        if (visible) {
            trackingHub.scheduleTapEvent(state);
        } else {
            trackingHub.cancelPendingTap(state);
        }
    }
}
