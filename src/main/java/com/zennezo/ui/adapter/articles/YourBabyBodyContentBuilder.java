/*
 * Collects the inputs for a week's baby and body article page and builds a YourBodyContentAdapter
 * from them. Callers store the week and article, optional symptoms data with its callback and
 * state, and optional video data, then call createAdapter, which reads those fields once and hands
 * them to the new adapter. The setters only record references, so values set after createAdapter
 * do not reach an adapter that was already built. Most constructor arguments and carousel settings
 * come from the ContentArticleBuilder base class.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.Video;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.qualalia.view.R;

import java.util.List;

public class YourBabyBodyContentBuilder extends ContentArticleBuilder
		implements YourBodyBuilder {

	@NonNull
	public PregnancyWeekSummary.Article article;
	/**
	 * Used as the format argument in getSymptomsBodyText; it is 0 until setWeekArticle is called.
	 */
	public int week;
	@Nullable
	public PregnancyWeekSummary.ListArticle symptoms;
	@Nullable
	public WeekByWeekBuilder.Callback callback;
	@Nullable
	public MyPregnancyAdapterState symptomsState;
	@Nullable
	public List<Video> videos;
	@Nullable
	public SparseArrayCompat<PregnancyFeed.VideoEntry> previousBabyVideos;
	@Nullable
	public SparseBooleanArray previousVideoErrors;

	public YourBabyBodyContentBuilder(@NonNull Context context) {
		super(context);
	}

	/**
	 * Fixed at false here and passed to the adapter by createAdapter, so adapters built by this
	 * class have the feedback module turned off unless a subclass overrides this.
	 */
	@Override
	public boolean isFeedbackModuleEnabled() {
		return false;
	}

	@NonNull
	@Override
	public BaseArticleAdapter createAdapter() {
		// Paragraphs, listeners, tracking provider and lifecycle provider all come from base-class
		// getters read at this moment.
		YourBodyContentAdapter adapter = new YourBodyContentAdapter(getContext(), getParagraphs(),
				getLinkCallback(), getArticleImageListener(), getArticleVideoListener(),
				getRecommendedProductsCallback(), getTrackingInfoProvider(), getLifecycleProvider(),
				isTrackingAllowed());

		adapter.setVideoCarouselCallback(getVideoCarouselCallback());
		adapter.setVideoCarouselEnabled(isVideoCarouselEnabled());

		// The symptoms card data is handed over together with the body text formatted for the
		// current week.
		adapter.setSymptomsData(getSymptoms(), getCallback(), getLifecycleProvider(),
				getSymptomsBodyText(), getSymptomsState());
		adapter.setFeedbackModuleEnabled(isFeedbackModuleEnabled());
		// The previous-video map and error flags are passed only when a video list is set; with
		// videos null the adapter keeps its own null fields and adds no video rows.
		if (videos != null) {
			adapter.setPreviousVideos(previousBabyVideos);
			adapter.setPreviousVideoErrors(previousVideoErrors);
			adapter.setVideos(videos);
		}
		return adapter;
	}

	/**
	 * Sets both values together, since the article and its week number describe the same page.
	 */
	public void setWeekArticle(int week, @NonNull PregnancyWeekSummary.Article article) {
		this.week = week;
		this.article = article;
	}

	@Override
	public void setSymptoms(@Nullable PregnancyWeekSummary.ListArticle symptoms, @Nullable WeekByWeekBuilder.Callback callback, @Nullable MyPregnancyAdapterState symptomsState) {
		this.symptoms = symptoms;
		this.callback = callback;
		this.symptomsState = symptomsState;
	}


	@Nullable
	public PregnancyWeekSummary.ListArticle getSymptoms() {
		return symptoms;
	}

	@Nullable
	public MyPregnancyAdapterState getSymptomsState() {
		return symptomsState;
	}

	@Nullable
	public WeekByWeekBuilder.Callback getCallback() {
		return callback;
	}

	@NonNull
	public final String getSymptomsBodyText() {
		// Formats the common-symptoms string resource with the week number as its argument, so
		// week 12 passes 12 into the resource's format.
		return getContext().getString(R.string.my_pregnancy_common_symptoms_body, getWeek());
	}

	public int getWeek() {
		return this.week;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

	public void setPreviousBabyVideos(SparseArrayCompat<PregnancyFeed.VideoEntry> previousBabyVideos) {
		this.previousBabyVideos = previousBabyVideos;
	}

	public void setPreviousVideoErrors(SparseBooleanArray previousVideoErrors) {
		this.previousVideoErrors = previousVideoErrors;
	}
}
