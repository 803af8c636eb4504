/*
 * Builds a timeline of dated tip entries for a stage of pregnancy, in one of two modes fixed by
 * the constructor. Mode 0, from an Account, runs a BabyScreenCommand and returns an ArticleItem
 * card with daily entries personalised from the account's profile. Mode 1, from a string stamp,
 * runs a TimeoutCommand and returns a ListHolder with the article and entries personalised with
 * that stamp. Both modes date entries from the last-period time and the construction instant, and
 * may add a scheduled entry or a single dated link entry that applyDateLabels titles.
 */
package app.loaders;

import app.feed.ui.ProfileInfo;

import app.account.AccountUtil;
import app.util2.AppUtils;

import app.community.BabyScreenCommand;
import app.community.JobSchedulingCommand;
import app.community.NativeArticleLoader;
import app.community.TimeoutCommand;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import content.articles.Article;
import com.zennezo.R;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import app.article.ArticleItem;
import app.article.ArticleSummaryHolder;
import app.consent.util.IntentActions;
import app.ads2.ContentEntry;
import app.ads2.ContentGroup;
import app.ads2.DailyTipEntryWrapper;
import app.ads2.Item;
import app.ads2.PageState;
import app.ads2.WeekItem;
import app.visibility.ListHolder;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loader to get Pregnancy timeline
 * */
public final class PregnancyTimelineLoader extends CommandLoader {

    /**
     * Set to 0 by the Account constructor and 1 by the stamp constructor; createCommand and
     * parseSuccess both switch on it.
     */
    public final int kind;
    /**
     * Holds the Account for kind 0 and the String stamp for kind 1. parseSuccess casts it to the
     * type matching kind, so the constructors alone keep that pairing correct.
     */
    public final Object accountOrStamp;
    public final int week;
    public final int count;
    /**
     * Captured once at construction, so every parse measures progress against the same instant.
     */
    public final long now;
    /**
     * When Long.MIN_VALUE, kind 0 falls back to PhotoTransform.TYPE_ONE for progress, and kind 1
     * builds no timeline entries at all.
     */
    public final long lastPeriod;

    public PregnancyTimelineLoader(Context context, Account account, int week, int count, long lastPeriod) {
        super(context);
        kind = 0;
        this.accountOrStamp = account;
        this.week = week;
        this.count = count;
        this.lastPeriod = lastPeriod;
        now = System.currentTimeMillis();
        localizedErrors = true;
    }

    public PregnancyTimelineLoader(Context context, int week, int count, String stamp, long lastPeriod) {
        super(context);
        kind = 1;
        this.week = week;
        this.count = count;
        accountOrStamp = stamp;
        localizedErrors = true;
        this.lastPeriod = lastPeriod;
        now = System.currentTimeMillis();
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (kind) {
            case 0:
                return new BabyScreenCommand(context, week);
            default:
                return new TimeoutCommand(week);
        }
    }

    @Override
    public final Outcome parseSuccess(Bundle data) {
        final int order = count;
        final int weekOfStage = week;
        final long now = this.now;
        final long lmp = lastPeriod;
        final Object profileOrStamp = accountOrStamp;
        switch (kind) {
            case 0: {
                Article article = NativeArticleLoader.getArticle(data);
                ArticleItem ai = AppUtils.createCard(weekOfStage, article);
                // The high 16 bits hold the period, the low ones the position
                int pg = ai.selectedPosition = weekOfStage >> 16;
                // The short cast keeps the low 16 bits. For example, weekOfStage 131077 (0x20005)
                // gives pg 2 above and position 5 here.
                ai.setPosition((short) weekOfStage);
                final Context context = getContext();
                Calendar when = Calendar.getInstance();
                List<DailyTipEntryWrapper> items;
                // With pg 2 or more, a card of fewer than 30 pages gets no entries. Otherwise a
                // positive count selects the daily list, and anything else selects the single link
                // entry.
                if (pg >= 2 && (ai.getPageCount() < 30)) {
                    items = Collections.emptyList();
                } else if (order > 0) {
                    // One entry per day from the start of the period
                    CalendarUtils.setCalendarPeriod(when, weekOfStage, lmp);
                    items = new ArrayList<>(order + 1);
                    // The calendar moves one day per index even when page i is missing, so each
                    // sortKey stays tied to its page number. With count 3, pages 1, 2 and 3 are
                    // stamped at start, start plus one day and start plus two days.
                    for (int i = 1; i <= order; ++i) {
                        ContentEntry entry = ai.getPage(i);
                        if (entry != null) {
                            // Setup the entry
                            String uri = IntentActions.CONTENT_URI.buildUpon()
                                    .appendQueryParameter("babyScreenId", String.valueOf(weekOfStage))
                                    .appendQueryParameter("order", String.valueOf(i))
                                    .build().toString();
                            // The page's name and url become a content URI with babyScreenId set
                            // to the packed weekOfStage and order set to the page index.
                            entry.name = uri;
                            entry.url = uri;

                            DailyTipEntryWrapper wrapper = new DailyTipEntryWrapper(entry);
                            wrapper.sortKey = when.getTimeInMillis();
                            items.add(wrapper);
                        }
                        when.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    // After the loop the calendar sits count days past the period start, one day
                    // after the last page, and the scheduled entry is placed there.
                    final long todayMillis = when.getTimeInMillis();
                    // Append Scheduled
                    when.setTimeInMillis(now);
                    // Progress is measured against one day after the construction instant, not
                    // against the instant itself.
                    when.add(Calendar.DAY_OF_YEAR, 1);
                    final long tomorrowTimestamp = when.getTimeInMillis();

                    PregnancyProgress progress;
                    if (lmp != Long.MIN_VALUE) {
                        progress = new PregnancyTimeline(lmp, tomorrowTimestamp);
                    } else {
                        progress = PhotoTransform.TYPE_ONE;
                    }

                    // The month is converted through CalendarUtils.pack so it can be compared with
                    // weekOfStage below. Values outside 0..35 become UNSET, 2 and above pack as
                    // (month, 0), and below 2 the weeks-since-due-date value decides.
                    int currentMonth = progress.getCurrentMonth();
                    if (currentMonth < 0 || currentMonth > 35) {
                        currentMonth = CalendarUtils.UNSET;
                    } else if (currentMonth >= 2) {
                        currentMonth = CalendarUtils.pack(currentMonth, 0);
                    } else {
                        // Integer division truncates. 20 gives 2 and packs as (0, 2), 60 gives 8
                        // and packs as (2, 0), and anything under 7 gives 0, which packs as (0,
                        // 1).
                        int w2 = progress.getWeeksSinceDueDate() / 7;
                        if (w2 > 7) {
                            currentMonth = CalendarUtils.pack(2, 0);
                        } else {
                            currentMonth = CalendarUtils.pack(0, (w2 == 0) ? 1 : w2);
                        }
                    }
                    // Added only when the computed value equals weekOfStage exactly, sorted at the
                    // day after the last page.
                    if (currentMonth == weekOfStage) {
                        ContentEntry entry = new ContentEntry(1);
                        entry.url = "a";
                        DailyTipEntryWrapper wrapper = new DailyTipEntryWrapper(entry);
                        wrapper.sortKey = todayMillis;
                        wrapper.title = context.getString(R.string.celebration_momcast_schedule);
                        wrapper.description = context.getString(R.string.article_schedule_new);
                        items.add(wrapper);
                    }
                } else {
                    // With a count of 0 or less, a set weekOfStage yields one link entry dated at
                    // the period start and labelled by applyDateLabels; UNSET yields none.
                    if (weekOfStage != CalendarUtils.UNSET) {
                        CalendarUtils.setCalendarPeriod(when, weekOfStage, lmp);
                        ContentEntry entry = new ContentEntry(1);
                        entry.url = "b";
                        DailyTipEntryWrapper wrapper = new DailyTipEntryWrapper(entry);
                        wrapper.sortKey = when.getTimeInMillis();
                        applyDateLabels(context, when, wrapper.sortKey, wrapper);
                        // emptyList and singletonList are immutable, so no later step may add to
                        // items. The personalisation loop below only changes fields of existing
                        // wrappers.
                        items = Collections.singletonList(wrapper);
                    } else {
                        items = Collections.emptyList();
                    }
                }
                // The cast holds because kind 0 is set only by the Account constructor.
                ProfileInfo pi = ProfileInfo.create(AccountUtil.createProfile(getContext(), (Account) profileOrStamp));
                // Without a due date, the description and tips stay as built. For each tip, the
                // title goes to subtitle2 and the description, with HTML images stripped, goes to
                // caption, each adjusted for pi.stage.
                if (pi.hasDueDate) {
                    CharSequence headerText = app.consent2.CommonUtils.personalizeWithBabyName(ai.getDescription(),
                            pi.babyName, pi.stage, null);
                    ai.setDescription(headerText.toString());
                    for (DailyTipEntryWrapper tip : items) {
                        CharSequence title = app.consent2.CommonUtils.personalizeForGender(tip.title, pi.stage);
                        tip.subtitle2 = title;
                        CharSequence caption = app.consent2.CommonUtils.personalizeForGender(
                                CommonUtils.stripHtmlImages(tip.description), pi.stage);
                        tip.caption = caption;
                    }
                }
                // Items are attached only to an ArticleSummaryHolder; for any other ArticleItem
                // the built list does not reach the outcome.
                if (ai instanceof ArticleSummaryHolder) {
                    ((ArticleSummaryHolder) ai).items = items;
                }
                return new Outcome(ai);
            }
            default: {
                Article article = NativeArticleLoader.getArticle(data);
                // A null settings object returns the article with a null item list.
                PageState settings = article.settings;
                List<DailyTipEntryWrapper> items = null;
                if (settings != null) {
                    ContentGroup pregSect = settings.primarySection;
                    // The cast holds because kind 1 is set only by the stamp constructor, and this
                    // stamp is passed to every personalizeForGender call below.
                    String g = (String) profileOrStamp;
                    if (pregSect != null) {
                        for (Item widget : pregSect.items) {
                            CharSequence message = app.consent2.CommonUtils.personalizeForGender(widget.title, g);
                            if (message != null) {
                                // A null result from personalizeForGender leaves the original
                                // title in place, and the entries' titles below follow the same
                                // rule.
                                widget.title = message.toString();
                            }
                        }
                    }
                    for (WeekItem notice : settings.entries) {
                        CharSequence message = app.consent2.CommonUtils.personalizeForGender(notice.title, g);
                        if (message != null) {
                            notice.title = message.toString();
                        }
                    }
                    // and prepare the timeline
                    if (lmp != Long.MIN_VALUE) {
                        // Reached only with a last-period time; otherwise items stays null and
                        // ListHolder gets the article with no timeline.
                        Context context = getContext();
                        SparseArray<ContentEntry> itemsById = settings.itemsById;
                        Calendar when = Calendar.getInstance();
                        PregnancyProgress progress;
                        if (lmp != Long.MIN_VALUE) {
                            progress = new PregnancyTimeline(lmp, now);
                        } else {
                            progress = PhotoTransform.TYPE_ONE;
                        }
                        if (order > 0 && lmp != Long.MIN_VALUE) {
                            // For count days after weekStage
                            when.setTimeInMillis(progress.getLmpMillis());
                            // The first day is the last-period time plus weekOfStage weeks.
                            when.add(Calendar.WEEK_OF_YEAR, weekOfStage);
                            items = new ArrayList<>();
                            int start, end;
                            // For weekOfStage 2 the ids are shifted by a week, so count 3 reads
                            // ids 8, 9 and 10. Any other week reads ids 1, 2 and 3.
                            if (weekOfStage == 2) {
                                start = 7 + 1;
                                end = 7 + order;
                            } else {
                                start = 1;
                                end = order;
                            }
                            for (int i = start; i <= end; i++) {
                                ContentEntry entry = itemsById.get(i);
                                if (entry != null) {
                                    // Setup the entry
                                    String uri = IntentActions.CONTENT_URI.buildUpon()
                                            .appendQueryParameter("pregnancyWeek", String.valueOf(weekOfStage))
                                            .appendQueryParameter("order", String.valueOf(i))
                                            .build().toString();
                                    entry.name = uri;
                                    entry.url = uri;
                                    // As in kind 0, the calendar advances one day per id whether
                                    // or not the entry exists, so a missing id leaves a one-day
                                    // gap.
                                    long daily = when.getTimeInMillis();
                                    DailyTipEntryWrapper wrapper = new DailyTipEntryWrapper(entry);
                                    wrapper.sortKey = daily;
                                    // The wrapper's title and description are copied,
                                    // personalised, into subtitle2 and caption only when a
                                    // non-null text comes back.
                                    CharSequence text = app.consent2.CommonUtils.personalizeForGender(wrapper.title, g);
                                    if (text != null) {
                                        wrapper.subtitle2 = text.toString();
                                    }
                                    text = app.consent2.CommonUtils.personalizeForGender(wrapper.description, g);
                                    if (text != null) {
                                        wrapper.caption = text.toString();
                                    }
                                    items.add(wrapper);
                                }
                                when.add(Calendar.DAY_OF_YEAR, 1);
                            }
                            final long todayMillis = when.getTimeInMillis();
                            // Append Scheduled
                            if (order < 7) {
                                ContentEntry entry = new ContentEntry(1);
                                entry.url = "a";
                                DailyTipEntryWrapper wrapper = new DailyTipEntryWrapper(entry);
                                wrapper.sortKey = todayMillis;
                                wrapper.title = context.getString(R.string.celebration_momcast_schedule);
                                wrapper.description = context.getString(R.string.article_schedule_new);
                                items.add(wrapper);
                            }
                        } else {
                            // Append the link to Pregnancy
                            long entryTimestamp = progress.getLmpMillis();
                            // With a count of 0 or less, the single link entry is dated
                            // weekOfStage times 7 days after the last-period time, so weekOfStage
                            // 10 gives 70 days.
                            when.setTimeInMillis(entryTimestamp);
                            when.add(Calendar.DAY_OF_YEAR, weekOfStage * 7);
                            entryTimestamp = when.getTimeInMillis();
                            ContentEntry entry = new ContentEntry(1);
                            entry.url = "b";
                            DailyTipEntryWrapper wrapper = new DailyTipEntryWrapper(entry);
                            wrapper.sortKey = entryTimestamp;
                            applyDateLabels(context, when, entryTimestamp, wrapper);
                            items = Collections.singletonList(wrapper);
                        }
                    }
                }
                return new ListHolder(article, items);
            }
        }
    }

    /**
     * Sets the title, then a description combining the full month name in the default locale, the
     * day of month and that day's ordinal-suffix string. The caller's calendar is left set to
     * timestamp.
     */
    public static void applyDateLabels(Context context, Calendar when, long timestamp, DailyTipEntryWrapper wrapper) {
        wrapper.title = context.getString(R.string.daily_nutrition_entry);
        final Format sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        when.setTimeInMillis(timestamp);
        final int day = when.get(Calendar.DAY_OF_MONTH);
        String date = sdf.format(timestamp);
        String dayLabel;
        int dayResId;
        // Ordinal suffix of the day of month
        if (day >= 11 && day <= 13) {
            // Days 11, 12 and 13 are caught before the last-digit rule, so 11 gives default, 21
            // gives st, 22 gives nd, 23 gives rd and 30 gives default.
            dayResId = R.string.beaty_and_style_day_labels_default;
        } else {
            switch (day % 10) {
                case 1:
                    dayResId = R.string.beaty_and_style_day_labels_st;
                    break;
                case 2:
                    dayResId = R.string.beaty_and_style_day_labels_nd;
                    break;
                case 3:
                    dayResId = R.string.beaty_and_style_day_labels_rd;
                    break;
                default:
                case 0:
                    dayResId = R.string.beaty_and_style_day_labels_default;
                    break;
            }
        }
        dayLabel = context.getString(dayResId);
        // The format receives the month name, the day number and the suffix string in that order,
        // so day 2 passes 2 and the nd string.
        wrapper.description = context.getString(R.string.daily_header_format, date, day, dayLabel);
    }
}
