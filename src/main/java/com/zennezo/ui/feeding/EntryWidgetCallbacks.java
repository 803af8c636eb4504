package com.zennezo.ui.feeding;

import android.accounts.Account;
import android.os.Bundle;

import androidx.core.os.BundleCompat;

import java.util.ArrayList;
import java.util.List;

import app.ads2.AdPlacement;
import app.ads2.ContentEntry;
import app.consent.util.IntentActions;
import app.loaders.AccountTextLoader;
import app.loaders.FetchLoader;
import com.zennezo.R;
import com.zennezo.utils.Outcome;
import content.articles.ArticleWidgetGroup;

/**
 * The entry editors' related content (AbstractFeedingFragment.loadWidgets), loaded as the history
 * screens load theirs: for a baby under 3 months loader 3 (n_2 kind 21) the recommended reading
 * widget, else loader 5 (DispatchingCallback kind 25) the child's daily reads with their read
 * marks; loader 4 (d_2 kind 13) the other topics widget. A load without content keeps what the
 * widget shows.
 */
public final class EntryWidgetCallbacks {

    private EntryWidgetCallbacks() {
    }

    /** Loaders 3 and 4: the widget group whose id loadWidgets put under {@code widgetKey}. */
    public static AccountTextLoader createWidgetLoader(AbstractFeedingFragment fragment, Bundle args, String widgetKey) {
        return new AccountTextLoader(fragment.requireContext(),
                BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class),
                args.getString(widgetKey),
                args.getBoolean(IntentActions.EXTRA_TRACKER_MODE, true));
    }

    /** Loader 5: the daily reads of the account's user and the child (its server id and birthday). */
    public static FetchLoader createDailyReadsLoader(AbstractFeedingFragment fragment, Bundle args) {
        return new FetchLoader(fragment.requireContext(), AdPlacement.CHILD,
                args.getLong(IntentActions.EXTRA_LAST_UPDATED, -1L),
                args.getLong(IntentActions.EXTRA_CHILD_ID, -1L),
                args.getLong(IntentActions.EXTRA_BIRTHDAY),
                args.getBoolean(IntentActions.EXTRA_TRACKER_MODE, true));
    }

    /** Loader 3: the recommended reading widget's title and articles. */
    public static void onRecommendedLoaded(AbstractFeedingFragment fragment, Outcome outcome) {
        ArticleWidgetGroup group = outcome.getException() == null ? (ArticleWidgetGroup) outcome.getValue() : null;
        if (group != null && fragment.recommendedReadingWidget != null) {
            fragment.recommendedReadingWidget.bindItems(group.title, FeedingItem.wrapEntries(group.items));
        }
    }

    /** Loader 4: the other topics widget's chips. */
    public static void onOtherTopicsLoaded(AbstractFeedingFragment fragment, Outcome outcome) {
        ArticleWidgetGroup group = outcome.getException() == null ? (ArticleWidgetGroup) outcome.getValue() : null;
        if (group != null && fragment.otherTopicsWidget != null) {
            fragment.otherTopicsWidget.bind(group);
        }
    }

    /** Loader 5: the daily reads in the recommended reading widget, then their read marks. */
    @SuppressWarnings("unchecked")
    public static void onDailyReadsLoaded(AbstractFeedingFragment fragment, Outcome outcome) {
        List<ContentEntry> entries = outcome.getException() == null ? (List<ContentEntry>) outcome.getValue() : null;
        if (entries == null || fragment.recommendedReadingWidget == null) {
            return;
        }
        fragment.recommendedReadingWidget.bindItems(fragment.getString(R.string.settings_group_supporting_content),
                FeedingItem.wrapVaccineItems(entries));
        ArrayList<String> urls = new ArrayList<>(entries.size());
        for (ContentEntry entry : entries) {
            urls.add(entry.url);
        }
        if (fragment.tipsController != null) {
            Bundle args = fragment.getArguments();
            fragment.tipsController.load(args != null ? args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L) : -1L, urls);
        }
    }
}
