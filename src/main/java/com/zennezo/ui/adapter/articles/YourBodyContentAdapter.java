/*
 * Extends the content article adapter with three extra row kinds for a week's baby and body page:
 * one row per video (type 30), a title header (type 29) and a common-symptoms card (type 28).
 * onPrepareItems adds these rows around the parent's article rows, and onCreateViewHolder and
 * onBindViewHolder handle the three types while passing every other type to the parent. Video
 * holders are recorded in videoViewHolders as they bind, so that status changes and per-video
 * updates can reach rows already on screen. The title holder is kept after creation so that the
 * title and date range can be pushed into it later.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.viewholder.BabyBodyDetailsTitleViewHolder;
import com.zennezo.ui.adapter.viewholder.BabyBodyVideoViewHolder;
import com.zennezo.ui.adapter.viewholder.CommonSymptomsCardViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;

import java.util.List;
import java.util.Objects;

public class YourBodyContentAdapter extends ContentArticleAdapter
		implements YouBabyBodyAdapter, TopTitleAdapter {

	/**
	 * View type for the header row; 28 marks the symptoms card and 30 a video row.
	 */
	public static final int TRIMESTER_TITLE_VIEW_TYPE = 29;
	/**
	 * Returned by getSupportedArticleVideosCount whenever a video list is set.
	 */
	public static final int BABY_SUPPORTED_VIDEO_COUNT = 1;
	@Nullable
	public List<Video> videos;
	@Nullable
	public PregnancyWeekSummary.ListArticle symptoms;
	@Nullable
	public WeekByWeekBuilder.Callback callback;
	@Nullable
	public SparseBooleanArray previousVideoErrors;
	@Nullable
	public SparseArrayCompat<PregnancyFeed.VideoEntry> previousVideos;
	@Nullable
	public String symptomsBodyText;
	@Nullable
	public MyPregnancyAdapterState symptomsState;
	@Nullable
	public VideoStatus videoStatus;
	/**
	 * Keyed by the video index carried in each type-30 block; binding another holder under the
	 * same index replaces the entry, and nothing here removes entries.
	 */
	@Nullable
	public SparseArrayCompat<BabyBodyVideoViewHolder> videoViewHolders = new SparseArrayCompat<>();

	/**
	 * Set when the header row's holder is created and null before that, in which case setTitle and
	 * setDateRange do nothing.
	 */
	public BabyBodyDetailsTitleViewHolder titleViewHolder;
	@Nullable
	public ViewLifecycleProvider lifecycleProvider;

	public YourBodyContentAdapter(@NonNull Context inflater, @NonNull Spannable[] paragraphs, @Nullable ClickableSpanCallback linkCallback, @Nullable ArticleImageListener imageListener, @Nullable ArticleVideoListener videoListener, @Nullable NativeProductsCallback recommendedProductsCallback, @Nullable AdsTrackingInfoProvider trackingInfoProvider, @Nullable ViewLifecycleProvider lifecycleProvider, boolean trackingAllowed) {
		super(inflater, paragraphs, linkCallback, imageListener, videoListener, recommendedProductsCallback, trackingInfoProvider, lifecycleProvider, trackingAllowed);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
			// The header is not bound here; its text arrives later through setTitle and
			// setDateRange on the stored holder.
			case TRIMESTER_TITLE_VIEW_TYPE: {
				break;
			}
			case 28: {
				// Without a state object the symptoms card stays unbound and keeps its default
				// margin.
				if (symptomsState != null) {
					CommonSymptomsCardViewHolder vh = (CommonSymptomsCardViewHolder) holder;
					vh.bind(getInflater(), symptomsBodyText, null, symptoms, symptomsState.getSymptomsState());
					setTopMargin(holder.itemView, com.qualalia.view.R.dimen.default_padding2);
				}
				break;
			}
			case 30: {
				// Type-30 blocks carry the video's index into videos rather than the video itself,
				// so the second video's row holds 1.
				final int dataPosition = (Integer) getData(position);
				BabyBodyVideoViewHolder vh = (BabyBodyVideoViewHolder) holder;

				// Registered before binding so that later status and video changes can find this
				// holder by its index.
				videoViewHolders.put(dataPosition, vh);
				// The previous-video map and error flags are indexed by the same video index.
				vh.bindPrevious(previousVideos, previousVideoErrors, dataPosition);
				break;
			}
			default:
				super.onBindViewHolder(holder, position);
				break;
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 28: {
				// Without a lifecycle provider the switch breaks and the parent creates the holder
				// for type 28 instead.
				if (lifecycleProvider != null) {
					LayoutInflater inflater = getInflater();
					final View v = inflater.inflate(com.qualalia.view.R.layout.view_native_article_common_symptoms_card, parent, false);
					return new CommonSymptomsCardViewHolder(v, callback, lifecycleProvider);
				}
				break;
			}
			case TRIMESTER_TITLE_VIEW_TYPE: {
				LayoutInflater inflater = getInflater();
				final View v = inflater.inflate(com.qualalia.view.R.layout.view_pregnancy_details_header_, parent, false);
				// The holder is stored so the title and date range can be applied after creation.
				return (titleViewHolder = new BabyBodyDetailsTitleViewHolder(v));
			}
			case 30: {
				LayoutInflater inflater = getInflater();
				final View v = inflater.inflate(com.qualalia.view.R.layout.view_baby_body_video, parent, false);
				return new BabyBodyVideoViewHolder(v, getTrackingInfoProvider(), getActionListener(), getLifecycleProvider());
			}
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onNotifyVideoChanged(int adapterPosition) {
		// Looks up a holder recorded in onBindViewHolder under this number; when there is none,
		// the parent handles the update.
		BabyBodyVideoViewHolder vh = videoViewHolders.get(adapterPosition);
		if (vh != null) {
			vh.bind(getVideo(adapterPosition), getVideoError(adapterPosition));
		} else {
			super.onNotifyVideoChanged(adapterPosition);
		}
	}

	@Override
	public void onPrepareItems(List<ArticleViewTypeDataBlock> list) {
		// prepareVideos and addTrimesterTitle run before the parent's items are prepared, and the
		// carousel and symptoms card after; with two videos this method first adds (30, 0) and
		// (30, 1), then the header.
		prepareVideos(list);
		addTrimesterTitle(list);
		super.onPrepareItems(list);
		prepareVideoCarousel(list);
		// The symptoms card is added only when symptoms exist; binding it also needs
		// symptomsState.
		if (symptoms != null) {
			list.add(new ArticleViewTypeDataBlock(28, symptoms));
		}
	}

	public final void setTopMargin(View v, @DimenRes int margin) {
		// The view's layout params must be LinearLayoutCompat.LayoutParams, or the cast throws
		// ClassCastException.
		LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) v.getLayoutParams();
		int topMargin = v.getResources().getDimensionPixelSize(margin);
		// Only the top margin changes; start, end and bottom margins are kept, and only the
		// existing params object is modified.
		params.setMargins(params.getMarginStart(), topMargin, params.getMarginEnd(), params.bottomMargin);
	}

	public void prepareVideos(@NonNull List<ArticleViewTypeDataBlock> dataBlock) {
		// A null list adds no rows, and an empty list adds none as well.
		if (Objects.nonNull(videos)) {
			for (int i = 0; i < videos.size(); i++) {
				dataBlock.add(new ArticleViewTypeDataBlock(30, Integer.valueOf(i)));
			}
		}
	}

	public void setSymptomsData(@Nullable PregnancyWeekSummary.ListArticle symptoms, @Nullable WeekByWeekBuilder.Callback callback, @Nullable ViewLifecycleProvider lifecycleProvider, @Nullable String bodyText, @Nullable MyPregnancyAdapterState symptomsState) {
		this.symptoms = symptoms;
		this.callback = callback;
		this.lifecycleProvider = lifecycleProvider;
		this.symptomsBodyText = bodyText;
		this.symptomsState = symptomsState;
	}

	@Override
	public void setDateRange(String dateRange) {
		if (titleViewHolder != null) {
			titleViewHolder.bindDateRange(dateRange);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (Objects.nonNull(titleViewHolder)) {
			titleViewHolder.bindTitle(title);
		}
	}

	@Override
	public void setVideoStatus(@Nullable VideoStatus videoStatus) {
		// Objects.equals handles null on either side, so repeating the same status does nothing; a
		// new status is pushed to every recorded video holder and then to the parent.
		if (!Objects.equals(this.videoStatus, videoStatus)) {
			this.videoStatus = videoStatus;
			for (int i = 0, count = videoViewHolders.size(); i < count; i++) {
				final BabyBodyVideoViewHolder vh = videoViewHolders.valueAt(i);
				vh.setVideoStatus(videoStatus);
			}
			super.setVideoStatus(videoStatus);
		}
	}

	@Override
	public int getSupportedArticleVideosCount(@NonNull NativeArticle article) {
		// Counts 1 whenever a video list is set, even an empty one, and 0 when it is null; the
		// article argument is not looked at.
		return Objects.nonNull(videos) ? BABY_SUPPORTED_VIDEO_COUNT : 0;
	}

	public final void addTrimesterTitle(List<ArticleViewTypeDataBlock> dataBlock) {
		// The header block carries no data, since the header is filled in through the stored
		// holder.
		dataBlock.add(new ArticleViewTypeDataBlock(TRIMESTER_TITLE_VIEW_TYPE));
	}

	public void setPreviousVideoErrors(SparseBooleanArray previousVideoErrors) {
		this.previousVideoErrors = previousVideoErrors;
	}

	public void setPreviousVideos(SparseArrayCompat<PregnancyFeed.VideoEntry> previousVideos) {
		this.previousVideos = previousVideos;
	}

	@Override
	public void setVideos(List<Video> videos) {
		// Takes effect the next time the items are prepared, because prepareVideos reads this
		// list.
		this.videos = videos;
	}
}
