/*
 * Shows one video card: a cover image, a title, a "new" badge, an error message and a play icon.
 * It also reports an impression for the video to EntryTrackingManager. bind rebuilds the card and
 * the impression command only when the entry or the error flag changes. A VisibilityMeasurer on
 * the container calls onVisibilityChange, which submits the current command when the card becomes
 * visible and cancels it when it leaves. The badge depends on both videoEntry and a VideoStatus
 * that setVideoStatus may supply separately, so it is refreshed from bind, from setVideoStatus and
 * on each visible event. bindPrevious is a separate path that fills only the views from a shared
 * sparse array.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandVideoImpression;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class BabyBodyVideoViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        ContainerLookup,
        VisibilityListener {
    public final ViewGroup container;
    public final ImageView previewImage;
    public final TextView titleView;
    public final View newBadge;
    public final View errorView;
    public final View playIcon;

    @Nullable
    public final TrackingPageParams pageParams;
    @Nullable
    public final ArticleVideoListener videoListener;
    public final VisibilityMeasurer visibilityMeasurer;
    public final EntryTrackingManager trackingManager;

    @Nullable
    public TrackingCommand impressionCommand;
    @Nullable
    public VideoStatus videoStatus;
    @Nullable
    public PregnancyFeed.VideoEntry videoEntry;

    /**
     * The error flag of the last bind. Together with videoEntry, it decides whether a new bind
     * changes anything.
     */
    public boolean showError;

    public BabyBodyVideoViewHolder(@NonNull View itemView,
                                   @Nullable TrackingPageParams pageParams,
                                   @Nullable ArticleVideoListener videoListener,
                                   @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        this.videoListener = videoListener;
        this.pageParams = pageParams;
        this.container = (ViewGroup) itemView;
        this.previewImage = itemView.findViewById(R.id.baby_video_preview_image);
        this.titleView = itemView.findViewById(R.id.baby_body_video_title);
        this.newBadge = itemView.findViewById(R.id.new_badge);
        this.errorView = itemView.findViewById(R.id.baby_body_video_error_message);
        this.playIcon = itemView.findViewById(R.id.baby_body_video_preview_play_icon);
        this.trackingManager = EntryTrackingManager.getInstance(itemView.getContext());

        // The holder is both the container lookup and the listener for its own measurer. The
        // visible area is set to 0.5.
        visibilityMeasurer = new VisibilityMeasurer(container, this);
        visibilityMeasurer.setVisibilityListener(this);
        visibilityMeasurer.setVisibleArea(0.5f);
    }

    /**
     * Decodes to the view's layout-param width and height with centre crop. onlyScaleDown keeps
     * images smaller than that at their own size. The community placeholder shows while loading
     * and on error.
     */
    public final void loadCover(ImageView drawableView, String cover) {
        ViewGroup.LayoutParams params = drawableView.getLayoutParams();
        UIUtils.getImageLoader(drawableView.getContext())
                .load(cover)
                .resize(params.width, params.height)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(R.drawable.placeholder_community_rect)
                .error(R.drawable.placeholder_community_rect)
                .into(drawableView);
    }

    public void bind(@Nullable PregnancyFeed.VideoEntry entry,
                     boolean error) {
        itemView.setVisibility(entry != null ? View.VISIBLE : View.GONE);
        // Compares entry references, not equality, so an equal but different entry object still
        // rebinds.
        if (videoEntry != entry
                || showError != error) {
            this.videoEntry = entry;
            String title = videoEntry != null ? videoEntry.getVideoName()
                    : itemView.getContext().getString(R.string.default_your_pregnancy);
            titleView.setText(title);
            updateNewBadge();
            // The previous command is cancelled before it is replaced, so an impression queued for
            // the old entry is not submitted after the holder shows a new one.
            if (impressionCommand != null) {
                trackingManager.cancelCommand(impressionCommand);
            }
            // An impression is built only when there is both an entry and page parameters.
            // Otherwise the command is null, and visibility events do nothing.
            if (videoEntry != null && pageParams != null) {
                this.impressionCommand = new TrackingCommandVideoImpression(
                        pageParams.getSection(),
                        pageParams.getScreen(),
                        "Inline_article",
                        videoEntry);
            } else {
                this.impressionCommand = null;
            }
            this.showError = error;
            String cover = null;
            // Cancelling the pending load first stops an image requested for an earlier entry from
            // landing in this reused view.
            UIUtils.getImageLoader(previewImage.getContext()).cancelRequest(previewImage);
            if (entry == null) {
                // With no entry, the error message shows only when error is true. The play icon is
                // hidden because there is nothing to play.
                errorView.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
            } else {
                errorView.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
                cover = entry.getCoverImageUrl();
            }
            if (!TextUtils.isEmpty(cover)) {
                loadCover(previewImage, cover);
            } else {
                previewImage.setImageResource(R.drawable.placeholder_community_rect);
            }
            // Treats the card as visible right after a rebind, so the badge is refreshed and the
            // new impression is submitted at once.
            onVisibilityChange(true);
        }
    }

    /**
     * Reads the entry for the position and removes it from the caller's array, so each entry is
     * used once. A later call for the same position finds null and hides the item. A position
     * missing from errors reads as false. This path does not touch videoEntry, the impression
     * command or the click listener, and it keeps the current image when the cover URL is empty.
     */
    public void bindPrevious(@NonNull SparseArrayCompat<PregnancyFeed.VideoEntry> entries,
                             @NonNull SparseBooleanArray errors,
                             int position) {
        PregnancyFeed.VideoEntry entry = entries.get(position);
        entries.remove(position);
        boolean error = errors.get(position);

        if (entry != null) {
            itemView.setVisibility(View.VISIBLE);
            String cover = entry.getCoverImageUrl();
            if (!TextUtils.isEmpty(cover)) {
                loadCover(previewImage, cover);
            }
            String name = entry.getVideoName();
            titleView.setText(name);
            errorView.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public final void updateNewBadge() {
        // If either the entry or the status is still missing, the badge keeps whatever visibility
        // it already has.
        if (videoEntry != null && videoStatus != null) {
            boolean isNew = videoStatus.isNew(videoEntry.getGuid(), videoEntry.getProvider());
            newBadge.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (videoListener != null && videoEntry != null) {
            videoListener.onVideoClick(v, videoEntry);
        }
    }

    @Override
    public View lookupContainer(View v) {
        // Returns the grandparent of the given view. The view must have a parent, and that
        // parent's parent must be a View.
        return (View) v.getParent().getParent();
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        if (impressionCommand == null) {
            return;
        }
        if (visible) {
            updateNewBadge();
            trackingManager.submitCommand(impressionCommand);
        } else {
            trackingManager.cancelCommand(impressionCommand);
        }
    }

    /**
     * The status can arrive after bind, so the badge is updated here as well.
     */
    public void setVideoStatus(VideoStatus videoStatus) {
        this.videoStatus = videoStatus;
        updateNewBadge();
    }
}
