/*
 * Builds a horizontal carousel of video cards inside a feed row. bind removes duplicate videos by
 * id, orders them with EntryComparator and passes them to VideoCarouselAdapter. setVideoStatus
 * changes the ordering and the new-video badges, then resorts the current list. While attached, a
 * scroll listener reports through the callback whenever the carousel moves past or back to its
 * first card. A VisibilityMeasurer, created only when scroll-reach tracking is on, reports row
 * visibility to FeedScrollTracker.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.SourceType;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.Video;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.VideoCarouselAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.animation.AnimationHandler;
import com.zennezo.ui.decoration.NewVideoBadgeDecoration;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoCarouselViewHolder
		extends RecyclerView.ViewHolder
		implements OnAttachListener, Recyclable, AnimationHandler, ContainerLookup, VisibilityListener {
	/**
	 * Id of the ancestor that lookupContainer searches for and caches in coordinatorLayout.
	 */
	@IdRes
	private static final int COORDINATOR_LAYOUT_ID = R.id.coordinator_layout;

	public VideoCarouselViewHolder(@NonNull View itemView,
	                               @StringRes int titleRes,
	                               @Nullable WeekByWeekBuilder.Callback callback) {
		this(itemView, titleRes, callback, true);
	}

	public final RecyclerView recyclerView;
	public final LinearLayoutManager layoutManager;
	public final VideoCarouselAdapter adapter;
	public final CarouselScrollListener scrollListener;
	@Nullable
	public final WeekByWeekBuilder.Callback callback;
	@NonNull
	public final NewVideoBadgeDecoration badgeDecoration;

	@Nullable
	public FeedScrollTracker scrollTracker;
	@Nullable
	public VisibilityMeasurer visibilityMeasurer;

	public boolean expanded;

	public EntryComparator comparator;
	public VideoStatus videoStatus;

	public View coordinatorLayout;

	public List<PregnancyFeed.VideoEntry> videoEntries;
	@Nullable
	public ArrayList<PregnancyFeed.Entry> sortedEntries;

	@Nullable
	public static String getVideoId(@Nullable PregnancyFeed.Entry entry) {
		if (entry instanceof PregnancyFeed.VideoEntry) {
			return entry.getGuid();
		} else if (entry instanceof PregnancyFeed.ContentEntry) {
			Video video = ((PregnancyFeed.ContentEntry) entry).getVideo();
			return video != null ? video.getId(): null;
		} else {
			return entry != null ? entry.getGuid(): null;
		}
	}

	@NonNull
	public static ArrayList<PregnancyFeed.Entry> deduplicateVideos(@Nullable List<PregnancyFeed.VideoEntry> videoEntries) {
		ArrayList<PregnancyFeed.Entry> deduped;
		if (videoEntries != null) {
			deduped = new ArrayList<>(videoEntries.size());
			Set<String> urls = new HashSet<>();
			for (PregnancyFeed.Entry v : videoEntries) {
				if (urls.add(getVideoId(v))) {
					deduped.add(v);
				}
			}
		} else {
			deduped = new ArrayList<>(0);
		}
		return deduped;
	}

	public VideoCarouselViewHolder(@NonNull View itemView,
	                               @StringRes int titleRes,
	                               @Nullable WeekByWeekBuilder.Callback callback,
	                                  boolean shouldTrackScrollReach) {
		super(itemView);
		this.callback = callback;
		final TextView title = itemView.findViewById(R.id.carousel_title);
		title.setText(titleRes);

 		final Context viewContext = itemView.getContext();
		final boolean scrollVertically = false;
		layoutManager = new LinearLayoutManager(viewContext, RecyclerView.HORIZONTAL, scrollVertically);
		recyclerView = itemView.findViewById(R.id.videos_carousel);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new VideoCarouselAdapter(viewContext, callback);
		recyclerView.setAdapter(adapter);
		badgeDecoration = NewVideoBadgeDecoration.getCarouseInstance(viewContext);
		recyclerView.addItemDecoration(badgeDecoration);
		// Read once here, through an overridable method, so subclass overrides run before their
		// own fields are set and must return a constant.
		final int padding = itemView.getResources().getDimensionPixelSize(getVideosCarouselCardPadding());
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				int position = parent.getChildViewHolder(view).getBindingAdapterPosition();
				// Only the first and last cards get outer padding, which gives the carousel edge
				// insets. A single card gets both sides.
				if (position == 0) {
					outRect.left = padding;
				}
				if (position == getVideoAdapter(VideoCarouselViewHolder.this).getItemCount() - 1) {
					outRect.right = padding;
				}
			}
		});
		scrollListener = new CarouselScrollListener();
		comparator = new EntryComparator();
		// When tracking is off, scrollTracker and visibilityMeasurer stay null, and
		// onVisibilityChange then does nothing. The tracker is also null when there is no
		// callback.
		if (shouldTrackScrollReach) {
			scrollTracker = callback != null ?
					FeedScrollTracker.getInstance(
							itemView.getContext(), callback.getSection(), callback.getScreen()) : null;
			visibilityMeasurer = new VisibilityMeasurer(itemView, this);
			visibilityMeasurer.setVisibleArea(0.1f);
			visibilityMeasurer.setVisibilityListener(this);
		}
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@DimenRes
	public int getVideosCarouselCardPadding() {
		return R.dimen.videos_carousel_card_padding;
	}

	public void bind(@Nullable List<PregnancyFeed.VideoEntry> videos) {
		// Skips the dedupe, sort and adapter update when the list equals the one already bound.
		// Because videoEntries starts as null, binding null first does nothing.
		if (!ObjectsCompat.equals(videoEntries, videos)) {
			videoEntries = videos;
			sortedEntries = deduplicateVideos(videoEntries);
			comparator.sortEntries(sortedEntries);
			updateVideos(sortedEntries);
		}
	}

	public final void updateVideos(ArrayList<PregnancyFeed.Entry> videos) {
		RecyclerView videosView = recyclerView;
		// Checked before the data changes: if the carousel was at its left edge, it is scrolled
		// back to 0 so the new first card shows. Otherwise the scroll stays anchored wherever it
		// is after the update.
		boolean atStart = !videosView.canScrollHorizontally(-1);
		adapter.setVideos(videos);
		if (atStart) {
			videosView.scrollToPosition(0);
		}
	}

	@Override
	public View lookupContainer(View view) {
		// The container lookup is cached until recycle clears it, so a reused holder searches the
		// hierarchy again.
		if (coordinatorLayout == null) {
			coordinatorLayout = UIUtils.findParentWithId(view, COORDINATOR_LAYOUT_ID);
		}
		return coordinatorLayout;
	}

	@Override
	public void onVisibilityChange(boolean becomeVisible) {
		if (scrollTracker != null && callback != null && callback.isTrackingAllowed()) {
			scrollTracker.trackScrollReach(FeedScrollTracker.Element.VIDEO_CAROUSEL, becomeVisible);
		}
	}

	@Override
	public void onAttach() {
		// onAttach and onDetach must come in pairs, so the single listener instance is never
		// registered twice.
		recyclerView.addOnScrollListener(scrollListener);
	}

	@Override
	public void onDetach() {
		recyclerView.removeOnScrollListener(scrollListener);
	}

	@Override
	public void recycle() {
		coordinatorLayout = null;
	}

	public static VideoCarouselAdapter getVideoAdapter(VideoCarouselViewHolder holder) {
		return holder.adapter;
	}

	public static boolean isExpanded(VideoCarouselViewHolder holder) {
		return holder.expanded;
	}

	public static boolean setExpanded(VideoCarouselViewHolder holder, boolean expanded) {
		return holder.expanded = expanded;
	}

	public static WeekByWeekBuilder.Callback getCallback(VideoCarouselViewHolder holder) {
		return holder.callback;
	}

	public static LinearLayoutManager getLayoutManager(VideoCarouselViewHolder holder) {
		return holder.layoutManager;
	}

	/**
	 * Expanded means the first visible card is at index 1 or later, which is judged only once
	 * scrolling comes to rest. The callback is told only when that state flips, not on every idle
	 * event.
	 */
	public class CarouselScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				boolean expanded = getFirstVisiblePosition() >= 1;

				if (VideoCarouselViewHolder.isExpanded(VideoCarouselViewHolder.this) != expanded) {
					VideoCarouselViewHolder.setExpanded(VideoCarouselViewHolder.this, expanded);
					if (VideoCarouselViewHolder.getCallback(VideoCarouselViewHolder.this) != null) {
						VideoCarouselViewHolder.getCallback(VideoCarouselViewHolder.this).onExpandCard(
								VideoCarouselViewHolder.this.itemView,
								VideoCarouselViewHolder.this.getItemViewType(),
								VideoCarouselViewHolder.this.getBindingAdapterPosition(),
								expanded);
					}
				}
			}
		}

		public final int getFirstVisiblePosition() {
			int position = VideoCarouselViewHolder.getLayoutManager(VideoCarouselViewHolder.this).findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				// When no card is fully visible, for example when a card is wider than the
				// viewport, it falls back to the first card that is partly visible. If the list is
				// empty the result is NO_POSITION (-1), which counts as not expanded.
				position = VideoCarouselViewHolder.getLayoutManager(VideoCarouselViewHolder.this).findFirstVisibleItemPosition();
			}
			return position;
		}
	}

	/**
	 * Orders cards in this way: when a status is set, new videos come first. After that,
	 * VideoEntry items come before other entries, and among the other entries RECOMMENDED sources
	 * come first. Remaining ties go by ascending sort order, so 3 comes before 5. The sort is
	 * stable, so equal entries keep the order they had after deduplication.
	 */
	public static class EntryComparator implements Comparator<PregnancyFeed.Entry> {

		@Nullable
		public VideoStatus status;

		@Override
		public int compare(PregnancyFeed.Entry l, PregnancyFeed.Entry r) {
			if (status != null) {
				//noinspection ConstantConditions
				final String lVideoId = getVideoId(l);
				final String rVideoId = getVideoId(r);
				final String lSupportedProviders =
						ZenneZoConfig.Video.toProvider(l.getContentType());
				final String rSupportedProviders =
						ZenneZoConfig.Video.toProvider(r.getContentType());
				final boolean lVideoIsNew = status.isNew(lVideoId, lSupportedProviders);
				if (lVideoIsNew != status.isNew(rVideoId, rSupportedProviders)) {
					return lVideoIsNew ? -1 : 1;
				}
			}
			final int lVideo = l instanceof PregnancyFeed.VideoEntry ? 1 : 0;
			final int rVideo = r instanceof PregnancyFeed.VideoEntry ? 1 : 0;
			if (lVideo > rVideo) {
				return -1;
			} else if (lVideo < rVideo) {
				return 1;
			}
			// Recommended Video
			if (lVideo == 0) {
				final int lRecommended = ((PregnancyFeed.ContentEntry) l).getSourceType() == SourceType.RECOMMENDED ? 1 : 0;
				final int rRecommended = ((PregnancyFeed.ContentEntry) r).getSourceType() == SourceType.RECOMMENDED ? 1 : 0;
				if (lRecommended > rRecommended) {
					return -1;
				} else if (lRecommended < rRecommended) {
					return 1;
				}
			}
			// Entry order
			final int lEntryOrder = l.getSortOrder();
			final int rEntryOrder = r.getSortOrder();
			return lEntryOrder >= rEntryOrder ? lEntryOrder > rEntryOrder ? 1 : 0 : -1;
		}

		public void setStatus(@Nullable VideoStatus status) {
			this.status = status;
		}

		public void sortEntries(@NonNull List<PregnancyFeed.Entry> entries) {
			Collections.sort(entries, this);
		}
	}

	/**
	 * Does nothing when the status is equal to the current one. Otherwise the comparator and the
	 * badge decoration both get the new status.
	 */
	public void setVideoStatus(@Nullable VideoStatus videoStatus) {
		if (!ObjectsCompat.equals(this.videoStatus, videoStatus)) {
			this.videoStatus = videoStatus;
			comparator.setStatus(videoStatus);
			badgeDecoration.setStatus(videoStatus);
			if (sortedEntries != null) {
				// Resort
				ArrayList<PregnancyFeed.Entry> localSortedEntries = new ArrayList<>(sortedEntries);
				comparator.sortEntries(localSortedEntries);
				updateVideos(localSortedEntries);
				recyclerView.invalidateItemDecorations();
			}
		}
	}
}
