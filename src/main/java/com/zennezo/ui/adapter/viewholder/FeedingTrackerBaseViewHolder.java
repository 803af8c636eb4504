/*
 * Base holder for the feeding tracker card that combines deferred background loading with
 * scroll-reach tracking. The constructor wires a ResourceImageLoadingHelper to the background
 * ImageView and creates a scroll tracker only when tracking parameters exist. It also registers a
 * visibility measurer that reports visibility changes to onVisibilityChange. lookupContainer
 * caches the enclosing coordinator layout until recycle clears it. bindBackground loads the fixed
 * summary background through the helper, which turns the resource id into a
 * DrawableResourceAction.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class FeedingTrackerBaseViewHolder extends RecyclerView.ViewHolder implements ContainerLookup,
        VisibilityListener, Recyclable {

    @NonNull
    public final ImageView backgroundView;
    @NonNull
    public final ViewLifecycleProvider lifecycleProvider;
    @NonNull
    public final VisibilityMeasurer visibilityMeasurer;
    @Nullable
    public final TrackingPageParams trackingParams;
    @Nullable
    public final FeedScrollTracker scrollTracker;

    @Nullable
    public View container;
    public SimpleDeferredImageLoadingHelper<ImageView, Integer> imageLoadingHelper;

    public FeedingTrackerBaseViewHolder(@NonNull View itemView,
                                        @NonNull ViewLifecycleProvider viewLifecycleProvider,
                                        @Nullable TrackingPageParams trackingParams) {
        super(itemView);
        lifecycleProvider = viewLifecycleProvider;
        backgroundView = itemView.findViewById(R.id.background);
        // The helper is tied to the view lifecycle and to the default tracker container id.
        imageLoadingHelper = new ResourceImageLoadingHelper(viewLifecycleProvider, backgroundView, R.id.feeding_tracker_container_default);
        this.trackingParams = trackingParams;
        // Without tracking parameters the tracker is null, and onVisibilityChange then does
        // nothing.
        scrollTracker = trackingParams != null
                ? FeedScrollTracker.getInstance(itemView.getContext(), trackingParams.getSection(), trackingParams.getScreen()) : null;
        // The holder passes itself both as the container lookup and as the visibility listener.
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        // 0.1F is the visible-area value given to the measurer.
        visibilityMeasurer.setVisibleArea(0.1F);
        visibilityMeasurer.setVisibilityListener(this);
    }

    @Override
    public View lookupContainer(View v) {
        // The parent search runs only while nothing is cached, so a null result is searched again
        // on the next call.
        if (container == null) {
            container = UIUtils.findParentWithId(v, R.id.coordinator_layout);
        }
        return container;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Reports only when tracking parameters exist and allow tracking.
        if (scrollTracker != null && trackingParams != null && trackingParams.isTrackingAllowed()) {
            scrollTracker.trackScrollReach(FeedScrollTracker.Element.BABY_FEEDING, visible);
        }
    }

    public void bindBackground() {
        imageLoadingHelper.bind(R.drawable.tracker_summary_bg);
    }

    @Override
    public void recycle() {
        // Clearing the cache makes the next lookup search from the view again after the holder is
        // reused.
        container = null;
    }

    public static class DrawableResourceAction extends ViewSizeDependentAction<ImageView> {

        public final @DrawableRes int resId;

        public DrawableResourceAction(@NonNull ImageView imageView, @DrawableRes int resId) {
            super(imageView);
            this.resId = resId;
        }

        @Override
        public void execute(@NonNull ImageView imageView) {
            Context context = imageView.getContext();
            // Reads the view's current width and height, so the request is sized to the view as
            // laid out.
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            // The resource is resized to that size, center-cropped, never enlarged and set without
            // a fade.
            UIUtils.getImageLoader(context)
                    .load(resId)
                    .resize(width, height)
                    .centerCrop()
                    .onlyScaleDown()
                    .noFade()
                    .into(imageView);
        }
    }

    public static class ResourceImageLoadingHelper extends
            SimpleDeferredImageLoadingHelper<ImageView, Integer> {

        public ResourceImageLoadingHelper(@NonNull ViewLifecycleProvider lifecycleProvider,
                                          @NonNull ImageView imageView,
                                          int containerIdRes) {
            super(lifecycleProvider, imageView, containerIdRes);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(@NonNull ImageView imageView, @DrawableRes @NonNull Integer resId) {
            // Each bind of a resource id creates a fresh action for that id.
            return new DrawableResourceAction(imageView, resId);
        }

    }
}
