/*
 * Loads the child week summary article for one screen and extracts a single daily tip from it. It
 * also derives ad extras and a content URL from the article. It submits the same summary command
 * as the full week summary loader, wraps the returned article in a content adapter for the screen
 * and looks up the tip at dayIndex.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ad.AdManager;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapperFactory;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetChildWeekSummaryCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class ChildWeekSummaryDailyTipLoader extends AbstractExecutorAsyncLoader<DailyTipLoaderResult> {
	public final Account account;
	public final int screenId;
	public final int dayIndex;

	@NonNull
	@Override
	public LoaderResponse<DailyTipLoaderResult> onSuccess(@NonNull Bundle data) {
		NativeArticleContentWrapper contentWrapper = NativeArticleContentWrapperFactory
				.getContentAdapter(GetArticleCommand.getEntry(data), screenId);
		PregnancyFeed.Entry dailyTip = contentWrapper.getDailyTip(dayIndex);
		// A missing tip for the requested day is reported as a failure built from the same
		// response data, not as an empty result.
		if (dailyTip == null) {
			return onFailure(data);
		}
		// Both ad values are derived from the wrapped article, not from the tip itself.
		return new LoaderResponse<>(new DailyTipLoaderResult(
				dailyTip,
				AdManager.buildNativeArticleAdExtras(contentWrapper.getArticle()),
				AdManager.getContentUrlNativeArticle(contentWrapper.getArticle())
		));
	}

	/**
	 * account may be null and is passed through to the command unchanged. screenId selects both
	 * the fetched article and the adapter.
	 */
	public ChildWeekSummaryDailyTipLoader(@NonNull Context context,
	                                      @Nullable Account account,
	                                      int screenId,
	                                      int dayIndex) {
		super(context);
		this.account = account;
		this.screenId = screenId;
		this.dayIndex = dayIndex;
		setPrettyErrorsEnabled(true);
	}

	@NonNull
	@Override
	public ServiceCommand onSubmitCommand(@NonNull Context context) {
		return new GetChildWeekSummaryCommand(context, account, screenId);
	}
}
