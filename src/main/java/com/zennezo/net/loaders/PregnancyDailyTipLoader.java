/*
 * Fetches a pregnancy week summary and picks one day's tip from it, together with ad details for
 * the same article. onSubmitCommand requests the week given to the constructor. onSuccess reads
 * the result as a NativeArticle, looks up tipDay in its daily tips through getDailyTip, and builds
 * a DailyTipLoaderResult. A missing summary or tip is treated as a failure.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ad.AdManager;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetPregnancyWeekSummaryCommand2;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.DailyTipUtils;
import com.zennezo.utils.LoaderResponse;

public class PregnancyDailyTipLoader extends AbstractExecutorAsyncLoader<DailyTipLoaderResult> {

    /**
     * Tips are keyed by day number. A day of 0 or less returns null without a lookup. A found
     * entry is changed in place: its link and guid are both set to the URL generated for this week
     * and day.
     */
    @Nullable
    public static PregnancyFeed.Entry getDailyTip(@NonNull SparseArray<PregnancyFeed.Entry> toDoList,
                                                  int week, int day) {
        PregnancyFeed.Entry entry = null;
        if (day > 0) {
            entry = toDoList.get(day);
            if (entry != null) {
                String link = DailyTipUtils.generatePregnancyUrlRemote(week, day);
                entry.setLink(link);
                entry.setGuid(link);
            }
        }
        return entry;
    }

    public final Account account;
    public final int week;
    public final int tipDay;

    public PregnancyDailyTipLoader(
            @NonNull Context context, @Nullable Account account, int week, int tipDay) {
        super(context);
        this.account = account;
        this.week = week;
        this.tipDay = tipDay;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Only the week goes into the request; the day is picked locally from the returned
        // summary.
        return new GetPregnancyWeekSummaryCommand2(account, week);
    }

    @NonNull
    @Override
    public LoaderResponse<DailyTipLoaderResult> onSuccess(@NonNull Bundle resultData) {
        // The week summary result is read through GetArticleCommand.getEntry, so it arrives as a
        // NativeArticle that holds the summary.
        NativeArticle nArticle = GetArticleCommand.getEntry(resultData);
        PregnancyWeekSummary summary = nArticle.getPregnancyWeekSummary();
        PregnancyFeed.Entry entry = null;
        if (summary != null) {
            entry = PregnancyDailyTipLoader.getDailyTip(summary.getDailyTips(), week, tipDay);
        }
        // A missing summary or tip is passed to onFailure, so the caller sees an error instead of
        // a result with no entry.
        if (entry == null) {
            return onFailure(resultData);
        }

        // The ad extras and content URL come from the whole article, not from the chosen tip.
        DailyTipLoaderResult result = new DailyTipLoaderResult(entry,
                AdManager.buildNativeArticleAdExtras(nArticle),
                AdManager.getContentUrlNativeArticle(nArticle));

        return new LoaderResponse<>(result);
    }
}
