/*
 * An inline video card that shows a rounded preview with a play-icon overlay and a formatted
 * title. Taps forward the bound video to the video listener. bind stores the video and builds an
 * impression command when page params exist. A VisibilityMeasurer on the card reports visibility
 * changes back to this holder, which submits the impression when the card becomes visible and
 * cancels it when it leaves. recycle cancels the pending preview load.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandVideoImpression;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.decoration.NewVideoBadgeDecoration;
import com.zennezo.utils.OverlayImageTransformation;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

/**
 * It also supplies the video id and provider through the badge decoration's interface, and the
 * container for visibility measuring.
 */
public class CommunityInlineVideoViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener,
        Recyclable, NewVideoBadgeDecoration.VideoIdProvider, ContainerLookup, VisibilityListener {

    public final TrackingPageParams pageParams;
    @NonNull
    public final Picasso imageLoader;
    public final float cornerRadius;
    @NonNull
    public final Drawable playOverlay;
    @NonNull
    public final ImageView previewImage;
    @NonNull
    public final TextView titleView;
    @Nullable
    public final ArticleVideoListener videoListener;
    public PregnancyFeed.VideoEntry videoEntry;

    public final EntryTrackingManager trackingManager;
    public final VisibilityMeasurer visibilityMeasurer;
    /**
     * The item view cast to ViewGroup, so the layout root has to be a ViewGroup or the constructor
     * throws ClassCastException.
     */
    public final ViewGroup containerView;
    /**
     * Rebuilt on every bind; it stays null when pageParams is null, and then visibility changes
     * track nothing.
     */
    @Nullable
    public TrackingCommand impressionCommand;

    public CommunityInlineVideoViewHolder(@NonNull View itemView,
                                          @Nullable TrackingPageParams pageParams,
                                          @Nullable ArticleVideoListener videoListener) {
        super(itemView);
        this.containerView = (ViewGroup) this.itemView;
        this.pageParams = pageParams;
        final Context context = itemView.getContext();
        imageLoader = UIUtils.getImageLoader(context);
        cornerRadius = this.itemView.getResources().getDimension(R.dimen.default_corners_radius);
        playOverlay = UIUtils.getDrawable(context, R.drawable.ic_video_play_overlay);

        // The overlay gets explicit 36dp square bounds, so the play icon drawn by the overlay
        // transformation has a fixed size whatever the preview size.
        int triangleSize = UIUtils.dpToPx(36, itemView.getContext());
        playOverlay.setBounds(0, 0, triangleSize, triangleSize);

        previewImage = this.itemView.findViewById(R.id.native_video_preview_image);
        titleView = this.itemView.findViewById(android.R.id.text1);
        this.videoListener = videoListener;
        this.itemView.setOnClickListener(this);

        trackingManager = EntryTrackingManager.getInstance(this.itemView.getContext());
        // The holder is passed both as the container lookup and as the listener. 0.5f is the
        // visible-area value handed to the measurer.
        visibilityMeasurer = new VisibilityMeasurer(containerView, this);
        visibilityMeasurer.setVisibilityListener(this);
        visibilityMeasurer.setVisibleArea(0.5f);
    }

    /**
     * The rounded-corner transformation runs before the play overlay is drawn. onlyScaleDown keeps
     * a smaller source image from being enlarged to the layout size.
     */
    public final void loadPreview(@NonNull PregnancyFeed.VideoEntry video) {
        final ViewGroup.LayoutParams lp = CommunityEntryViewHolder.validate(previewImage.getLayoutParams());
        imageLoader.load(video.getCoverImageUrl())
                .resize(lp.width, lp.height)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(R.drawable.placeholder_community_rect)
                .error(R.drawable.placeholder_community_rect)
                .transform(new PicassoRoundedCornersTransformation(cornerRadius))
                .transform(new OverlayImageTransformation(playOverlay))
                .into(previewImage);
    }

    /**
     * A new impression command is made per bind, so a recycled holder never submits the previous
     * video's command. It is assigned before the preview loads, so a visibility change after this
     * point uses the current video.
     */
    public void bind(@NonNull PregnancyFeed.VideoEntry video) {
        videoEntry = video;
        if (pageParams == null) {
            impressionCommand = null;
        } else {
            impressionCommand = new TrackingCommandVideoImpression(
                    pageParams.getSection(),
                    pageParams.getScreen(),
                    "Inline_community",
                    video
            );
        }
        loadPreview(video);
        bindTitle(video);
    }

    @Override
    public void onClick(View v) {
        if (videoListener != null) {
            videoListener.onVideoClick(v, videoEntry);
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        final TrackingCommand command = impressionCommand;
        if (command != null) {
            if (visible) {
                trackingManager.submitCommand(command);
            } else {
                trackingManager.cancelCommand(command);
            }
        }
    }

    public final void bindTitle(@NonNull PregnancyFeed.VideoEntry video) {
        final Resources r = titleView.getResources();
        titleView.setText(r.getString(R.string.community_inline_video_title_fmt, video.getTitle()));
    }

    /**
     * Null until bind. The local copy lets the null check and the read use the same reference.
     */
    @Nullable
    @Override
    public String getVideoId() {
        final PregnancyFeed.Entry entry = videoEntry;
        return entry == null ? null : entry.getGuid();
    }

    @Nullable
    @Override
    public String getVideoProvider() {
        final PregnancyFeed.VideoEntry entry = videoEntry;
        return entry == null ? null : entry.getProvider();
    }

    /**
     * The visibility container is the direct parent of the measured view.
     */
    @Override
    public View lookupContainer(View targetView) {
        return (View) targetView.getParent();
    }

    @Override
    public void recycle() {
        imageLoader.cancelRequest(previewImage);
    }
}
