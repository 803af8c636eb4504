/*
 * Loads one pregnancy week's summary article from the server, then personalizes it and builds the
 * daily tips shown for that week. onSubmitCommand sends the account and week index. onSuccess
 * reads the NativeArticle from the result Bundle, rewrites symptom descriptions and interactive
 * point texts in place for the baby's gender, and calls buildDailyTips when a due date is known.
 * The static buildDailyTips dates each available tip from the pregnancy start that
 * PregnancyController computes, and adds locked placeholder entries for days not yet reached. The
 * article and the tip list are returned together in a SummaryLoaderResponse.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetPregnancyWeekSummaryCommand2;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.DailyTipUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;
import com.zennezo.utils.visibility.SummaryLoaderResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PregnancyWeekSummaryLoader2 extends AbstractExecutorAsyncLoader<NativeArticle> {

    public final Context context;
    public final Account account;
    public final int weekIndex;
    public final int dayCount;
    public final @Nullable String babyGender;
    public final long dueDate;
    /**
     * Captured once at construction, so every tip build by this instance computes dates against
     * the same moment.
     */
    public final long loadTime;

    public PregnancyWeekSummaryLoader2(@NonNull Context context,
                                       @Nullable Account account,
                                       int weekIndex,
                                       int dayCount,
                                       @Nullable String babyGender,
                                       long dueDate) {
        super(context);
        this.context = context;
        this.account = account;
        this.weekIndex = weekIndex;
        this.dayCount = dayCount;
        this.babyGender = babyGender;
        setPrettyErrorsEnabled(true);
        this.dueDate = dueDate;
        loadTime = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetPregnancyWeekSummaryCommand2(account, weekIndex);
    }

    @NonNull
    @Override
    public LoaderResponse<NativeArticle> onSuccess(@NonNull Bundle data) {
        List<DailyTipEntryWrapper> dailyTips = null;
        final NativeArticle article = GetArticleCommand.getEntry(data);
        PregnancyWeekSummary summary = article.getPregnancyWeekSummary();
        if (summary != null) {
            personalizeSymptoms(summary, babyGender);
            personalizeInteractivePoints(summary, babyGender);

            // Long.MIN_VALUE marks an unknown due date. In that case dailyTips stays null, as it
            // also does when the article carries no week summary.
            if (dueDate != Long.MIN_VALUE) {
                final Calendar c = Calendar.getInstance();
                dailyTips = buildDailyTips(
                    context,
                    dueDate,
                    summary.getDailyTips(),
                    weekIndex,
                    dayCount,
                    c,
                    loadTime,
                    babyGender
                );
            }
        }
        return new SummaryLoaderResponse<>(article, dailyTips);
    }

    /**
     * The Calendar c is mutated, and the entries taken from tips get their link and guid
     * overwritten, so callers should not expect either to keep its original state.
     */
    @NonNull
    public static List<DailyTipEntryWrapper> buildDailyTips(
            @NonNull Context context,
            long dueDate,
            @NonNull SparseArray<PregnancyFeed.Entry> tips,
            int weekIndex,
            int dayCount,
            @NonNull Calendar c,
            long loadTime,
            @Nullable String babyGender) {
        final PregnancyController pc = new PregnancyController(dueDate, loadTime);
        long time;
        // With no elapsed days or no due date, a single placeholder is returned. Its date comes
        // from getDateForParentingPassedDays with weekIndex * 7 days from the pregnancy start (for
        // example 28 for weekIndex 4), and screen-locked text is applied to it.
        if (dayCount <= 0 || dueDate == Long.MIN_VALUE) {
            time = MonthByMonthUtils.getDateForParentingPassedDays(
                    c,
                    pc.getPregnancyStartDate(),
                    weekIndex * 7);
            final DailyTipEntryWrapper wrapped
                    = new DailyTipEntryWrapper(new PregnancyFeed.Entry(ContentType.DAILY_TIP)
                    .setGuid("b"));
            wrapped.setPublishDate(time);
            ChildWeekSummaryLoader.applyScreenLockedText(context, c, time, wrapped);
            return Collections.singletonList(wrapped);
        }

        // c starts at the pregnancy start plus weekIndex weeks and moves forward one day on each
        // loop pass.
        c.setTimeInMillis(pc.getPregnancyStartDate());
        c.add(Calendar.WEEK_OF_YEAR, weekIndex);
        final List<DailyTipEntryWrapper> result = new ArrayList<>();
        // Week 2 reads day keys 8 to dayCount + 7, and other weeks read 1 to dayCount. For
        // example, weekIndex 2 with dayCount 3 reads tips 8, 9 and 10, while weekIndex 5 with
        // dayCount 3 reads tips 1, 2 and 3.
        for (int day = weekIndex == 2 ? 8 : 1, last = weekIndex == 2 ? dayCount + 7 : dayCount; day <= last; ++day) {
            // Missing days are skipped, but the calendar still advances below, so each tip keeps
            // the date of its own day.
            PregnancyFeed.Entry tip = tips.get(day);
            if (tip != null) {
                // The generated URL serves as both link and guid, which gives each tip an identity
                // per week and day.
                String url = DailyTipUtils.generatePregnancyUrlRemote(weekIndex, day);
                tip.setLink(url);
                tip.setGuid(url);
                time = c.getTimeInMillis();
                DailyTipEntryWrapper wrapped = new DailyTipEntryWrapper(tip);
                wrapped.setPublishDate(time);
                personalizeWrappedDailyTip(wrapped, babyGender);
                result.add(wrapped);
            }
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // After the loop, c points at the day after the last one read. When fewer than 7 days have
        // been reached, that next day gets a locked placeholder; for example, dayCount 3 adds it
        // on the fourth day.
        time = c.getTimeInMillis();
        if (dayCount < 7) {
            DailyTipEntryWrapper wrapped = new DailyTipEntryWrapper(new PregnancyFeed.Entry(ContentType.DAILY_TIP)
                    .setGuid("a"));
            wrapped.setPublishDate(time);
            ChildWeekSummaryLoader.applyDayLockedText(context, wrapped);
            result.add(wrapped);
        }
        return result;
    }

    /**
     * Personalized text is set only when the utility returns non-null; otherwise no personalized
     * title or description is set.
     */
    public static void personalizeWrappedDailyTip(
            @NonNull DailyTipEntryWrapper daily,
            @Nullable String babyGender) {
        CharSequence title = BabyTextPersonalizationUtils.personalizeTextGender(daily.getTitle(), babyGender);
        if (title != null) {
            daily.setPersonalizedTitle(title.toString());
        }
        CharSequence description = BabyTextPersonalizationUtils.personalizeTextGender(daily.getDescription(), babyGender);
        if (description != null) {
            daily.setPersonalizedDescription(description.toString());
        }
    }

    /**
     * A summary without symptoms is left untouched; otherwise each item's description is replaced
     * in place.
     */
    public final void personalizeSymptoms(
            @NonNull PregnancyWeekSummary summary,
            @Nullable String babyGender) {
        final PregnancyWeekSummary.ListArticle symptoms = summary.getSymptoms();
        if (symptoms != null) {
            for (PregnancyWeekSummary.ListArticle.Item item : symptoms.getItems()) {
                final CharSequence description =
                        BabyTextPersonalizationUtils.personalizeTextGender(item.getDescription(), babyGender);
                if (description != null) {
                    item.setDescription(description.toString());
                }
            }
        }
    }

    public final void personalizeInteractivePoints(
            @NonNull PregnancyWeekSummary summary,
            @Nullable String babyGender) {
        // The list is iterated without a null check, so getInteractivePoints() must return a list,
        // which may be empty.
        final List<PregnancyWeekSummary.InteractivePoint> points = summary.getInteractivePoints();
        for (PregnancyWeekSummary.InteractivePoint point : points) {
            final CharSequence text =
                    BabyTextPersonalizationUtils.personalizeTextGender(point.getText(), babyGender);
            if (text != null) {
                point.setText(text.toString());
            }
        }
    }
}
