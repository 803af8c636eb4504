/*
 * Displays an inline article video preview with a play icon, a duration and an error message, and
 * forwards preview clicks to the listener. bind() rebuilds the impression tracking command
 * whenever the entry or the error flag changes. A VisibilityMeasurer on the item reports
 * visibility to onVisibilityChange, which submits or cancels that command. isVisible and
 * impressionCommand are shared by both paths, so a command built while the item is already visible
 * is submitted at once. Cover images load through a deferred helper that builds a
 * VideoPreviewLoadAction sized to the preview's height.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandVideoImpression;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class ArticleVideoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, ContainerLookup, VisibilityListener {

    public boolean showError;
    @Nullable
    public TrackingCommand impressionCommand;
    public PregnancyFeed.VideoEntry videoEntry;
    @Nullable
    public final ArticleVideoListener listener;
    public final TrackingPageParams pageParams;
    public final ImageView previewView;
    public final ViewGroup container;
    public final View errorView;
    public final View playIconView;
    public final TextView durationView;
    public final SimpleDeferredImageLoadingHelper<ImageView, String> imageHelper;
    public final EntryTrackingManager trackingManager;
    public final VisibilityMeasurer visibilityMeasurer;
    /**
     * The value last reported by the measurer. It starts false, so nothing is submitted before the
     * first visible report.
     */
    private boolean isVisible;

    public ArticleVideoViewHolder(
            @NonNull View itemView,
            @Nullable TrackingPageParams pageParams,
            @Nullable ArticleVideoListener listener,
            @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        this.listener = listener;
        this.pageParams = pageParams;
        previewView = itemView.findViewById(R.id.native_video_preview_image);
        container = (ViewGroup) itemView;
        errorView = itemView.findViewById(R.id.native_video_error_message);
        playIconView = itemView.findViewById(R.id.native_video_preview_play_icon);
        durationView = itemView.findViewById(R.id.native_video_duration);
        previewView.setOnClickListener(this);
        // An anonymous helper whose only job is to turn a cover URL into a VideoPreviewLoadAction.
        imageHelper = new SimpleDeferredImageLoadingHelper<ImageView, String>(
                lifecycleProvider, previewView, R.id.scroll_container) {
            @NonNull
            @Override
            public ViewSizeDependentAction<?> onCreateImageLoadingRequest(
                    @NonNull ImageView view, @NonNull String url) {
                return new VideoPreviewLoadAction(view, url);
            }
        };
        trackingManager = EntryTrackingManager.getInstance(itemView.getContext());
        visibilityMeasurer = new VisibilityMeasurer(container, this);
        visibilityMeasurer.setVisibilityListener(this);
        visibilityMeasurer.setVisibleArea(0.5F);
    }

    public void bind(@Nullable PregnancyFeed.VideoEntry entry, boolean showError) {
        // This is a reference comparison. Rebinding the same entry object with the same flag does
        // nothing, which keeps the tracking command and the loaded image, while a distinct but
        // equal entry rebuilds everything.
        if (videoEntry != entry || this.showError != showError) {
            videoEntry = entry;
            String coverUrl = null;
            TrackingCommand oldCommand = impressionCommand;
            // The old command is cancelled before it is replaced, so an impression still pending
            // for the previous entry is not reported for this position.
            if (oldCommand != null) {
                trackingManager.cancelCommand(oldCommand);
            }
            // Without page params, or without an entry, no impression is tracked.
            if (entry != null && pageParams != null) {
                impressionCommand = new TrackingCommandVideoImpression(
                        pageParams.getSection(), pageParams.getScreen(), "Inline_article", videoEntry);
            } else {
                impressionCommand = null;
            }
            TrackingCommand newCommand = impressionCommand;
            // When the item is already on screen no visibility change may follow, so the new
            // command has to be submitted here.
            if (isVisible && newCommand != null) {
                trackingManager.submitCommand(newCommand);
            }
            this.showError = showError;
            // Drops any preview load still pending for the previous entry before the views are
            // reset.
            ViewSizeDependentAction.cancel(previewView);
            if (entry == null) {
                // With no entry, the error text appears only when showError is set. INVISIBLE
                // keeps each view's layout space.
                errorView.setVisibility(showError ? View.VISIBLE : View.INVISIBLE);
                playIconView.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);
                durationView.setText(null);
            } else {
                errorView.setVisibility(View.INVISIBLE);
                playIconView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(formatDuration(entry.getDuration()));
                coverUrl = entry.getCoverImageUrl();
            }
            // A null or empty cover URL shows the placeholder instead of starting a load. This
            // includes the null-entry case, where coverUrl stays null.
            if (!TextUtils.isEmpty(coverUrl)) {
                imageHelper.bind(coverUrl);
            } else {
                previewView.setImageResource(R.drawable.placeholder_community_rect);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Fields are copied into locals before their null checks, and a click with no bound entry
        // is ignored.
        ArticleVideoListener listener = this.listener;
        if (listener != null) {
            PregnancyFeed.VideoEntry entry = videoEntry;
            if (entry != null) {
                listener.onVideoClick(view, entry);
            }
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        isVisible = visible;
        TrackingCommand command = impressionCommand;
        if (command != null) {
            // Each change submits or cancels the current command, so scrolling away before the
            // impression is counted withdraws it.
            if (visible) {
                trackingManager.submitCommand(command);
            } else {
                trackingManager.cancelCommand(command);
            }
        }
    }

    /**
     * Formats a duration given in milliseconds as elapsed time.
     */
    public static String formatDuration(long millis) {
        // Integer division drops milliseconds before formatting. For example, 125000 ms becomes
        // 125 s and shows as 02:05, and 1999 ms becomes 1 s.
        return DateUtils.formatElapsedTime(millis / 1000L);
    }

    public VisibilityMeasurer getVisibilityMeasurer() {
        return visibilityMeasurer;
    }

    @Override
    public View lookupContainer(View view) {
        // Requires the view's parent to have a parent of its own and that grandparent to be a
        // View; otherwise this throws.
        return (View) view.getParent().getParent();
    }

    public static class VideoPreviewLoadAction extends ViewSizeDependentAction<ImageView> {

        public final String url;

        public VideoPreviewLoadAction(@NonNull ImageView target, @NonNull String url) {
            super(target);
            this.url = url;
        }

        @Override
        public void execute(@NonNull ImageView v) {
            Context ctx = v.getContext();
            int height = v.getHeight();
            // A width of 0 tells Picasso to scale to the given height and keep the aspect ratio.
            // The placeholder is shown both during loading and on error.
            UIUtils.getImageLoader(ctx)
                    .load(url)
                    .resize(0, height)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .into(v);
        }
    }
}
