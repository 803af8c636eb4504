/*
 * Extends the article video row with the playlist entries it came from and an optional playlist
 * button. bind shows the first entry as the video, refreshes the visibility state, then shows or
 * hides the playlist button. onClick handles all registered clicks here: a playlist tap is tracked
 * and opens the URL stored in the button's tag, and any other click opens the entry list at index
 * 0. Before the first bind, entries is null and non-playlist clicks are ignored.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.PlayListProperties;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.qualalia.view.R;

import java.util.ArrayList;

public class MonthMyMonthVideoViewHolder
        extends ArticleVideoViewHolder {

    @NonNull
    public final WeekByWeekBuilder.Callback callback;
    @NonNull
    public final TextView playlistButton;
    @Nullable
    public ArrayList<PregnancyFeed.Entry> entries;

    public MonthMyMonthVideoViewHolder(@NonNull View itemView,
                                       @Nullable TrackingPageParams trackingPageParams,
                                       @Nullable ArticleVideoListener videoListener,
                                       @NonNull WeekByWeekBuilder.Callback callback,
                                       @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, trackingPageParams, videoListener, lifecycleProvider);
        this.callback = callback;
        playlistButton = itemView.findViewById(R.id.playlist_bt);
        playlistButton.setOnClickListener(this);
    }

    /**
     * The button is hidden when there are no properties or no URL. Otherwise the URL is kept in
     * the view tag for onClick. An empty button text falls back to the baby_guide_bt_text string.
     */
    public final void bindPlaylistButton(@Nullable PlayListProperties playlistProperties) {
        if (playlistProperties == null || TextUtils.isEmpty(playlistProperties.getUrl())) {
            playlistButton.setVisibility(View.GONE);
        } else {
            playlistButton.setVisibility(View.VISIBLE);
            String buttonText = playlistProperties.getButtonText();
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = playlistButton.getContext().getString(R.string.baby_guide_bt_text);
            }
            playlistButton.setText(buttonText);
            playlistButton.setTag(playlistProperties.getUrl());
        }
    }

    public void bind(@NonNull ArrayList<PregnancyFeed.Entry> entries,
                     @Nullable PlayListProperties playlistProperties,
                     boolean isExpanded) {
        this.entries = entries;
        // Only the first entry is shown, and it must be a PregnancyFeed.VideoEntry or the cast
        // throws. An empty list binds null instead.
        super.bind(!entries.isEmpty()
                ? (PregnancyFeed.VideoEntry) entries.get(0)
                : null, isExpanded);
        // Reports the current visibility right after binding, so a recycled holder that is already
        // on screen updates its state without waiting for a scroll.
        onVisibilityChange(getVisibilityMeasurer().isVisible());
        bindPlaylistButton(playlistProperties);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playlist_bt) {
            callback.trackSeePlayListTap();
            // The tag was set in bindPlaylistButton. A hidden button cannot be tapped, so the tag
            // holds a non-empty URL here.
            callback.onContentUrlClick(playlistButton, (String) v.getTag());
        } else if (entries != null) {
            callback.onVideoClick(v, entries, 0, false);
        }
    }
}
