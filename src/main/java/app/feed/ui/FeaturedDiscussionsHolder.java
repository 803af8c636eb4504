/*
 * Community module holder for the featured discussions section that reports its visibility to a
 * feed controller instead of creating an impression tracker. The constructor starts a visibility
 * tracker on the row, whose callbacks arrive in onVisibilityChange. lookupContainer resolves the
 * enclosing view with id card_layout and caches it until recycle clears it.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.article.adapter.FeedActionListener;
import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.tracking4.FeedController;
import app.tracking4.FeedSection;
import app.tracking4.ModuleFeature;
import app.visibility.VisibilityTracker;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.ui.fragment.ParentingFeedFragment;
import com.zennezo.ui.fragment.SearchResultsCallbacks;

public final class FeaturedDiscussionsHolder extends CommunityModuleViewHolder {
    public View containerView;
    public final FeedController analytics;

    public FeaturedDiscussionsHolder(View itemView,
                                     ImageLoader imageLoader,
                                     DelegatingListener callbacks,
                                     SearchResultsCallbacks searchCallbacks,
                                     ParentingFeedFragment onRetryListener) {
        super(itemView, imageLoader, callbacks, searchCallbacks, onRetryListener);
        Context app = itemView.getContext();
        FeedController analytics = FeedController.getOrCreate(app, "Parenting", "Parenting_feed");
        this.analytics = analytics;
        // The minimum visible ratio of 0.1 is set before start, so it applies from the tracker's
        // first check.
        VisibilityTracker tracker = new VisibilityTracker(itemView, this);
        tracker.setMinVisibleRatio(0.1f);
        tracker.listener = this;
        tracker.start();
    }

    @Nullable
    @Override
    public final View lookupContainer(@NonNull View view) {
        View container = this.containerView;
        if (container == null) {
            container = CommonUtils.findAncestorWithId(R.id.card_layout, view);
            this.containerView = container;
        }
        return container;
    }

    @Override
    public final String formatTitle(Context context, String label) {
        return context.getString(2132017875, label);
    }

    /**
     * No impression object is created for this module; visibility is reported through
     * analytics.refreshSection instead.
     */
    @Nullable
    @Override
    public final ModuleFeature createTracker(DelegatingListener callback) {
        return null;
    }

    @Override
    public final void onVisibilityChange(View view, boolean visible) {
        // Events are dropped while the fragment is not displayable, so a fragment that is not
        // shown does not refresh the section.
        if (this.fragment.isDisplayable()) {
            this.analytics.refreshSection(FeedSection.FEATURED_DISCUSSIONS, visible, null);
        }
    }

    @Override
    public final void recycle() {
        this.containerView = null;
    }
}
