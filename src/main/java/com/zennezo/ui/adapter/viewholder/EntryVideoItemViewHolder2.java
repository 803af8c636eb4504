/*
 * Shows a video entry row, with the cover image in a separate container and a video impression
 * tracked alongside the base view impression. The video command is created as a side effect of
 * prepareViewTrackingCommand, which the base bindView calls, so both commands are rebuilt together
 * on each bind. trackVisible and trackInvisible first run the base behaviour, then submit or
 * cancel the video command when one exists.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandVideoImpression;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class EntryVideoItemViewHolder2 extends EntryItemViewHolder2 {
    public final View mImageContainer;

    /**
     * Set only inside prepareViewTrackingCommand; null when bound to a null entry.
     */
    public @Nullable TrackingCommand videoTrackingCommand;

    public EntryVideoItemViewHolder2(@NonNull View itemView, @Nullable String source, @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, source, callback);
        mImageContainer = itemView.findViewById(R.id.image_container);
    }

    @Override
    public void bindIcon(@Nullable PregnancyFeed.Entry entry) {
        // Content type plays no part here: a missing or empty cover URL hides the whole image
        // container and clears the icon.
        if (entry == null || TextUtils.isEmpty(entry.getCoverImageUrl())) {
            mImageContainer.setVisibility(View.GONE);
            mIconView.setImageDrawable(null);
        } else {
            mImageContainer.setVisibility(View.VISIBLE);
            Context context = mIconView.getContext();
            int h = context.getResources()
                    .getDimensionPixelSize(R.dimen.my_pregnancy_entry_video_image_height);
            // Width 0 with a fixed height makes Picasso scale the width to keep the aspect ratio;
            // onlyScaleDown leaves images shorter than h unscaled, and noFade shows the result
            // without a fade-in.
            UIUtils.getImageLoader(context)
                    .load(entry.getCoverImageUrl())
                    .resize(0, h)
                    .onlyScaleDown()
                    .placeholder(R.drawable.placeholder_community_rect)
                    .noFade()
                    .into(mIconView);
        }
    }

    @Override
    public @Nullable TrackingCommand prepareViewTrackingCommand(@Nullable String section, @Nullable String screen, @Nullable String label, @Nullable PregnancyFeed.Entry entry) {
        // Assigned before delegating, so the video command always matches the entry just bound,
        // even when that entry is null.
        this.videoTrackingCommand = prepareVideoImpressionTrackingCommand(section, screen, label, entry);
        return super.prepareViewTrackingCommand(section, screen, label, entry);
    }

    @Override
    public void trackInvisible() {
        // Cancel parent's impression
        super.trackInvisible();
        // And video impression
        if (videoTrackingCommand != null) {
            mTracker.cancelCommand(videoTrackingCommand);
        }
    }

    @Override
    public void trackVisible() {
        // Track parent's impression
        super.trackVisible();
        // and video impression
        if (videoTrackingCommand != null) {
            mTracker.submitCommand(videoTrackingCommand);
        }
    }

    public TrackingCommand prepareVideoImpressionTrackingCommand(@Nullable String section, @Nullable String screen, @Nullable String label, @Nullable PregnancyFeed.Entry entry) {
        return entry == null ? null : new TrackingCommandVideoImpression(section, screen, label, entry);
    }
}
