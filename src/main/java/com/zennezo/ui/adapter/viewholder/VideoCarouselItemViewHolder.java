/*
 * A video carousel item built on EntryVideoItemViewHolder2 with the fixed section
 * "Video_carousel". bindView records the bound entry's video id and provider, returned to
 * NewVideoBadgeDecoration through VideoIdProvider, keeps the carousel's entry list, then delegates
 * to the parent. A click finds the bound entry's position in that list and hands the whole list
 * and index to the callback's onVideoClick. Scroll reach is not tracked, and view tracking uses
 * the parent's video impression command.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.decoration.NewVideoBadgeDecoration;
import com.qualalia.view.R;

import java.util.ArrayList;

public class VideoCarouselItemViewHolder extends EntryVideoItemViewHolder2 implements NewVideoBadgeDecoration.VideoIdProvider {
	@Nullable
	public String videoId;
	@Nullable
	public String videoProvider;

	public ArrayList<PregnancyFeed.Entry> entries;

	public VideoCarouselItemViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback c) {
		super(itemView, "Video_carousel", c);
	}

	@Override
	public void trackScrollReach(boolean visible, @NonNull PregnancyFeed.Entry boundEntry) {
		// Scroll reach is not tracked for carousel items.
	}

	@Nullable
	@Override
	public TrackingCommand prepareViewTrackingCommand(
			@Nullable String slotType,
			@Nullable String slotId,
			@Nullable String index,
			@Nullable PregnancyFeed.Entry boundEntry) {
		// View tracking for carousel items uses the video impression command built from the same
		// slot data.
		return super.prepareVideoImpressionTrackingCommand(slotType, slotId, index, boundEntry);
	}

	@Override
	public void bindIcon(@Nullable PregnancyFeed.Entry entry) {
		// A null entry or one without a cover image shows the placeholder instead of going through
		// the parent's icon loading.
		if (entry != null && !TextUtils.isEmpty(entry.getCoverImageUrl())) {
			super.bindIcon(entry);
		} else {
			mIconView.setImageResource(R.drawable.placeholder_community_rect);
		}
	}

	public void bindView(ArrayList<PregnancyFeed.Entry> entries, @Nullable PregnancyFeed.Entry boundEntry) {
		videoId = VideoCarouselViewHolder.getVideoId(boundEntry);
		// The provider is derived from the entry's content type and is null when no entry is
		// bound.
		videoProvider = boundEntry != null
				? ZenneZoConfig.Video.toProvider(boundEntry.getContentType()) : null;
		this.entries = entries;

		super.bindView(boundEntry);
	}

	/**
	 * Scans the list from the start and returns the first equal entry, with null matching null;
	 * entries [a, b, c] and b give 1, and an absent entry gives -1. Needs bindView to have set the
	 * list.
	 */
	public final int indexOfEntry(PregnancyFeed.Entry entry) {
		int index = 0;
		for (PregnancyFeed.Entry item: entries) {
			if(ObjectsCompat.equals(item, entry)){
				return index;
			}else{
				index++;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			int index = indexOfEntry(mEntry);
			// An entry not found in the list makes the click do nothing.
			if(index!=-1) {
				mCallback.onVideoClick(v, entries, index, true);
			}
		}
	}

	@Nullable
	@Override
	public String getVideoId() {
		return videoId;
	}

	@Nullable
	@Override
	public String getVideoProvider() {
		return videoProvider;
	}
}
