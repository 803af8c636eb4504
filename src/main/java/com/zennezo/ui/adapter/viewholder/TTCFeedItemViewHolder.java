/*
 * Feed item holder that adds two behaviours to the base entry holder. Video articles get a rounded
 * cover, with placeholders and a play icon drawn over it, and tracking uses a page URL stored at
 * bind time. Taps are reported through TrackingManager2 with the screen and a conception method
 * name taken from the callback, while the per-entry tap command is turned off by returning null.
 * The view command is a scroll-reach command that depends on the callback's article, the
 * conception type and the stored URL, not on the entry.
 */
package com.zennezo.ui.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachTTCFeed;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.OverlayImageTransformation;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

/**
 * TTC Feed item view holder.
 */
public class TTCFeedItemViewHolder extends EntryItemViewHolder2 {
    /**
     * Loaded once per holder with square bounds of 44 dp converted to pixels. The same drawable is
     * used for every video cover this holder loads.
     */
    @NonNull
    public final Drawable videoOverlay;
    /**
     * Set in bindView before the base bind, and read by both view and tap tracking.
     */
    public String pageUrl;

    public TTCFeedItemViewHolder(@NonNull View itemView,
                                 @Nullable String keywordFilter,
                                 @NonNull WeekByWeekBuilder.Callback callback) {
        super(itemView, keywordFilter, callback);
        this.videoOverlay = UIUtils.getDrawable(itemView.getContext(), R.drawable.ic_video_play_overlay);
        int w = UIUtils.dpToPx(44.0F, itemView.getContext());
        this.videoOverlay.setBounds(0, 0, w, w);
    }

    @Override
    public void loadImage(PregnancyFeed.Entry entry) {
        if (SublandingEntryItemViewHolder.isVideoArticle(entry)) {
            // The target size comes from the icon view's validated layout params, so resize
            // receives concrete dimensions.
            ViewGroup.LayoutParams lp = CommunityEntryViewHolder.validate(mIconView.getLayoutParams());
            // Picasso applies transformations in order, so the corners are rounded first and the
            // play overlay is drawn on the rounded image. onlyScaleDown keeps covers that are
            // already smaller than the target at their own size.
            mImageLoader
                    .load(entry.getCoverImageUrl())
                    .resize(lp.width, lp.height)
                    .centerCrop()
                    .onlyScaleDown()
                    .transform(new PicassoRoundedCornersTransformation(mIconView.getResources().
                            getDimension(R.dimen.image_corner_radius)))
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .transform(new OverlayImageTransformation(videoOverlay))
                    .into(mIconView);
        } else {
            super.loadImage(entry);
        }
    }

    @Nullable
    @Override
    public TrackingCommand prepareTapTrackingCommand(@Nullable String pageName, @Nullable String section, @Nullable String moduleName, @NonNull PregnancyFeed.Entry entry) {
        // No tap command is produced; taps are reported in trackTap instead.
        return null;
    }

    @Nullable
    @Override
    public TrackingCommand prepareViewTrackingCommand(
            @Nullable String pageName,
            @Nullable String section,
            @Nullable String moduleName,
            @Nullable PregnancyFeed.Entry entry) {
        // Without a callback there is no article or conception type, so no command is made. The
        // entry argument is never used.
        if (mCallback == null) {
            return null;
        }
        return new TrackingCommandScrollReachTTCFeed(
                mCallback.getNativeArticle(),
                mCallback.getConceptionType(),
                pageUrl);
    }

    public void bindView(@Nullable PregnancyFeed.Entry entry, @NonNull String pageUrl) {
        // The URL is stored first, so tracking after the base bind uses this row's URL.
        this.pageUrl = pageUrl;
        super.bindView(entry);
    }

    @Override
    public void trackTap(@NonNull PregnancyFeed.Entry entry) {
        // With no callback, screen and conception stay null, and the tap is still reported.
        String screen = null;
        String conception = null;
        if (mCallback != null) {
            screen = mCallback.getScreen();
            int conceptionType = mCallback.getConceptionType();
            conception = TrackingManager2Helper.getTTCMethodName(conceptionType);
        }
        TrackingManager2.getInstance(itemView.getContext())
                .trackTTCFeedTap(entry, screen, pageUrl, conception);
    }
}
