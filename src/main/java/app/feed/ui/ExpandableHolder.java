/*
 * Binds a card that holds a variable list of child holders inside its details LinearLayout, and
 * tracks that card's visibility. setItems reuses children by index, creates missing ones through
 * createChild, binds each one through bindItem and trims the extras. restoreExpanded pushes saved
 * open states into children that implement Expandable. Taps come back through onViewAction to a
 * ClickListener, and visibility changes are reported to a FeedController only when callbacks were
 * given.
 */
package app.feed.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;

import app.article.adapter.FeedActionListener;
import app.tracking4.FeedController;
import app.tracking4.FeedSection;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;
import com.zennezo.R;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.ViewActionListener;

import java.util.List;

public abstract class ExpandableHolder extends RecyclerView.ViewHolder
implements Expandable, VisibilityListener, ContainerLocator, Recyclable, ViewActionListener
{
    public boolean expanded;
    public View container;
    public ActivityRegistry expandedStates;

    public final ItemCallback fragment;
    public final LinearLayout content;
    public final ActivityRegistry children;
    public final FeedActionListener clickHandler;
    public final FeedController tracker;

    public LayoutInflater inflater;

    public ExpandableHolder(@NonNull View itemView, @Nullable FeedActionListener callbacks,
                            @Nullable ItemCallback fragment) {
        super(itemView);
        // Clip itemView.
        itemView.setClipToOutline(true);
        this.content = (LinearLayout) itemView.findViewById(R.id.details);

        this.fragment = fragment;

        this.children = new ActivityRegistry(null);
        // app.adapter2.ClickListener kind 4 passes name taps on to this holder (onItemAction).
        this.clickHandler = new app.adapter2.ClickListener(this, callbacks, 4);

        VisibilityTracker visibilityTracker = new VisibilityTracker(itemView, this);
        itemView.getContext();
        visibilityTracker.setMinVisibleRatio(0.1F);
        visibilityTracker.listener = this;
        // Without callbacks no FeedController is fetched, so onVisibilityChange never reports for
        // this holder.
        FeedController tracker = null;
        if (callbacks != null) {
            tracker = FeedController.getOrCreate(
                    itemView.getContext(), callbacks.getSubtitle2(), callbacks.getLabel2());
        }
        this.tracker = tracker;
        visibilityTracker.start();
    }

    @Override
    public final void onViewAction(@NonNull View view, @Nullable Object whatever, @NonNull String action) {
        clickHandler.handleAction(view, action);
    }

    @Override
    public final View getView() {
        return itemView;
    }

    /**
     * Caches the nearest ancestor with the card container id on the first call, whatever view
     * later calls pass in; recycle clears the cache so that a reused holder looks it up again.
     */
    @Override
    public final View lookupContainer(View view) {
        if (container == null) {
            container = CommonUtils.findAncestorWithId(R.id.feed_card_container, view);
        }
        return container;
    }

    @Override
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final void recycle() {
        container = null;
    }

    /**
     * Keeps the registry, then applies entry i to child i for each existing child that implements
     * Expandable; an index with no entry means collapsed.
     */
    public final void restoreExpanded(ActivityRegistry st) {
        expandedStates = st;
        ActivityRegistry children = this.children;
        int N = children.size();
        for (int i = 0; i < N; i++) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) ActivityPayloadRegistry.get(children, i);
            if (holder instanceof Expandable) {
                ((Expandable) holder).setExpanded((Boolean) st.get(i, Boolean.FALSE));
            }
        }
    }

    @Override
    public void onVisibilityChange(View view, boolean visible) {
        FeedController tracker = this.tracker;
        // getTrackingInfo is fetched on every change, and only when the click handler reports the
        // card as trackable.
        if (tracker != null && clickHandler.isTrackable()) {
            tracker.refreshSection(getTrackingInfo(), visible, null);
        }
    }

    public void onItemAction(@NonNull View view, @NonNull String trackingLabel) {
    }

    public abstract void onItemBound(FeedActionListener sectionClickListener, int position);

    public abstract FeedSection getTrackingInfo();

    public abstract RecyclerView.ViewHolder createChild(LayoutInflater inflater, final ViewGroup parent);

    public abstract void bindItem(RecyclerView.ViewHolder itemHolder, int position, Object item);

    /**
     * A null list leaves the children untouched. createChild receives the inflater field as it
     * stands, and the constructor does not set it, so it has to be assigned before any new child
     * is needed.
     */
    public final void setItems(List items) {
        if (items != null) {
            final int N = items.size();

            int i = 0;
            LinearLayout content = this.content;
            ActivityRegistry children = this.children;
            for (; i < N; ++i) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) ActivityPayloadRegistry.get(children, i);
                if (holder == null) {
                    holder = createChild(inflater, content);
                    children.put(i, holder);
                    content.addView(holder.itemView);
                }
                bindItem(holder, i, items.get(i));
            }

            // Remove children which are out of scope.
            int M = children.size();
            for (int j = N; j < M; ++j) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) ActivityPayloadRegistry.get(children, j);
                if (holder != null) {
                    content.removeView(holder.itemView);
                    children.remove(j);
                }
            }
        }
    }
}
