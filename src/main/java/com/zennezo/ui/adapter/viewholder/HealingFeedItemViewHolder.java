/*
 * Healing feed row built on EntryItemViewHolder2 that changes how images load and how taps and
 * scroll reach are tracked. For video articles it loads the cover image itself with rounded
 * corners and a play icon drawn over it; all other entries use the superclass image loading.
 * bindView records the source string in source2, which trackTap and prepareViewTrackingCommand
 * then attach to their events. The tap command is null and taps are reported directly through
 * TrackingManager2 in trackTap.
 */
package com.zennezo.ui.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachHealingFeed;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.OverlayImageTransformation;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class HealingFeedItemViewHolder extends EntryItemViewHolder2 {

    @NonNull
    public final Drawable playOverlay;
    /**
     * Set by bindView on each bind; it is null until the first bind, so tracking before then
     * carries no source.
     */
    public String source2;

    public HealingFeedItemViewHolder(@NonNull View itemView,
                                     @Nullable String prevScreen,
                                     @NonNull WeekByWeekBuilder.Callback callback) {
        super(itemView, prevScreen, callback);
        // The overlay drawable is created once per holder and reused for every bind; its bounds
        // are a 44dp square, for example 88 by 88 pixels at density 2.0.
        playOverlay = UIUtils.getDrawable(itemView.getContext(), R.drawable.ic_video_play_overlay);
        int size = UIUtils.dpToPx(44f, itemView.getContext());
        playOverlay.setBounds(0, 0, size, size);
    }

    public void bindView(@Nullable PregnancyFeed.Entry entry, @NonNull String source) {
        // The source is stored before super.bindView runs so it is already current for anything
        // the superclass triggers while binding.
        this.source2 = source;
        super.bindView(entry);
    }

    @Override
    public void loadImage(PregnancyFeed.Entry entry) {
        if (SublandingEntryItemViewHolder.isVideoArticle(entry)) {
            // The target size is taken from the icon view's layout params after they pass through
            // CommunityEntryViewHolder.validate, so the request size follows the laid-out icon
            // size.
            ViewGroup.LayoutParams layoutParams = CommunityEntryViewHolder.validate(mIconView.getLayoutParams());
            int width = layoutParams.width;
            int height = layoutParams.height;
            // onlyScaleDown keeps images smaller than the target from being enlarged; Picasso
            // applies transformations in the order they are added, so the corners are rounded
            // first and the play overlay is drawn on top afterwards.
            mImageLoader.load(entry.getCoverImageUrl())
                    .resize(width, height)
                    .centerCrop()
                    .onlyScaleDown()
                    .transform(new PicassoRoundedCornersTransformation(mIconView.getResources()
                            .getDimension(R.dimen.image_corner_radius)))
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .transform(new OverlayImageTransformation(playOverlay))
                    .into(mIconView);
        } else {
            super.loadImage(entry);
        }
    }

    @Override
    @Nullable
    public TrackingCommand prepareTapTrackingCommand(@Nullable String entryType,
                                                     @Nullable String trackTitle,
                                                     @Nullable String trackPrimaryTopic,
                                                     @NonNull PregnancyFeed.Entry entry) {
        // Returning null means no tap command is prepared here; trackTap below reports the tap
        // instead.
        return null;
    }


    @Override
    public void trackTap(@NonNull PregnancyFeed.Entry entry) {
        TrackingManager2 trackingManager2 = TrackingManager2.getInstance(itemView.getContext());
        // Reports the entry currently held by the holder through getEntry(), together with the
        // callback's screen and the source from the last bind.
        trackingManager2.trackHealingFeedTap(getEntry(), mCallback.getScreen(), source2);
    }

    @Override
    @Nullable
    public TrackingCommand prepareViewTrackingCommand(@Nullable String entryType,
                                                      @Nullable String trackTitle,
                                                      @Nullable String trackPrimaryTopic,
                                                      @Nullable PregnancyFeed.Entry entry) {
        // The scroll reach event uses the callback's native article and source2; the entry and
        // other arguments are not used.
        return new TrackingCommandScrollReachHealingFeed(mCallback.getNativeArticle(), source2);
    }
}
