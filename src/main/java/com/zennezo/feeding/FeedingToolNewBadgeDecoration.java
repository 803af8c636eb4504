/*
 * Draws a "new" badge on feeding tool items in a RecyclerView while the shared FeedingRepository
 * reports the badge as enabled, allowed and unseen. attach is the entry point. It reads the three
 * flags under FeedingRepository.LOCK to seed hasNewBadge, registers badgeListener for later
 * changes, and adds lifecycleObserver to the owner. The listener and onResume both update
 * hasNewBadge and invalidate the item decorations so the list redraws. onDestroy unregisters the
 * listener.
 */
package com.zennezo.feeding;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import model.ToolSection;

import holders.FeedingToolViewHolder;

import decoration.BaseItemDecoration;

public final class FeedingToolNewBadgeDecoration extends BaseItemDecoration {
    public final LifecycleOwner lifecycleOwner;

    public final BadgeStateListener decorationCallback;

    public final RecyclerView recyclerView;
    public final Context context;

    /**
     * Set only by attach, and isBadgeEnabled needs it, so a decoration built with the constructor
     * alone has no tracker.
     */
    public FeedingRepository badgeTracker;
    /**
     * Last known badge state, written by attach, by badgeListener and by onResume.
     */
    public boolean hasNewBadge;

    public final FeedingRepository.Listener badgeListener = new FeedingRepository.Listener() {
        @Override
        public void onBadgeStateChanged(boolean visible) {
            hasNewBadge = visible;
            // Makes the RecyclerView redraw its decorations with the new state.
            recyclerView.invalidateItemDecorations();
        }
    };

    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            // Refresh the badge state every time the owner is resumed
            boolean newBadgeEnabled = isBadgeEnabled();
            // Invalidates only when the state changed since the last update; a resume with no
            // change skips the redraw.
            if (hasNewBadge != newBadgeEnabled) {
                hasNewBadge = newBadgeEnabled;
                recyclerView.invalidateItemDecorations();
            }
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            // Unregisters from the repository instance for the same context the listener was
            // registered on.
            FeedingRepository.getInstance(context).listeners.unregister(badgeListener);
        }
    };

    @NonNull
    public static FeedingToolNewBadgeDecoration attach(@NonNull RecyclerView recyclerView,
                                                        @NonNull LifecycleOwner lifecycleOwner,
                                                        @NonNull DecorationCallback callback,
                                                        int drawableResId,
                                                        int leftMargin,
                                                        int topMargin) {
        FeedingToolNewBadgeDecoration decoration = new FeedingToolNewBadgeDecoration(recyclerView, lifecycleOwner, callback, drawableResId, leftMargin, topMargin);
        FeedingRepository tracker = FeedingRepository.getInstance(decoration.context);
        decoration.badgeTracker = tracker;
        boolean enabled;
        // The three flags are read together under the repository lock so that they come from one
        // consistent moment; the badge shows only if all three are true.
        synchronized (FeedingRepository.LOCK) {
            enabled = tracker.badgeEnabled && tracker.badgeAllowed && tracker.badgeUnseen;
        }
        decoration.hasNewBadge = enabled;
        decoration.badgeTracker.listeners.register(decoration.badgeListener);
        decoration.lifecycleOwner.getLifecycle().addObserver(decoration.lifecycleObserver);
        return decoration;
    }

    public FeedingToolNewBadgeDecoration(@NonNull RecyclerView recyclerView,
                                         @NonNull LifecycleOwner lifecycleOwner,
                                         @NonNull DecorationCallback callback,
                                         int drawableResId,
                                         int leftMargin,
                                         int topMargin) {
        super(recyclerView.getContext(), drawableResId, leftMargin, topMargin);
        this.context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.lifecycleOwner = lifecycleOwner;
        this.decorationCallback = callback;
    }

    /**
     * Decides which view holders can carry the badge. In mode 4 that is holders of view type 17;
     * in any other mode it is FeedingToolViewHolder instances in the feeding tracker or journal
     * sections. A null holder never carries it. The cast holds because the constructor accepts
     * only a DecorationCallback.
     */
    @Override
    public final boolean isNewBadgeItem(RecyclerView.ViewHolder vh) {
        if (vh != null) {
            boolean supported = false;
            switch (((DecorationCallback) decorationCallback).mode) {
                case 4: {
                    supported = vh.getItemViewType() == 17;
                    break;
                }
                default: {
                    if (vh instanceof FeedingToolViewHolder) {
                        FeedingToolViewHolder holder = (FeedingToolViewHolder) vh;
                        ToolSection section = holder.section;
                        supported = section == ToolSection.FEEDING_TRACKER ||
                                section == ToolSection.MY_JOURNAL;
                    }
                    break;
                }
            }
            return supported;
        }
        return false;
    }

    /**
     * Applies the same three-flag rule as attach, read again on each call so that onResume sees
     * the current flags.
     */
    @Override
    public final boolean isBadgeEnabled() {
        FeedingRepository tracker = badgeTracker;
        synchronized (FeedingRepository.LOCK) {
            return tracker.badgeEnabled && tracker.badgeAllowed && tracker.badgeUnseen;
        }
    }

    public interface BadgeStateListener {

    }
}
