/*
 * One object that serves a TtcFeedFragment both as the click listener for Group2 items and as
 * loader callbacks. The mode given at construction picks which loader role it plays. With mode 1
 * it creates a DataLoader for id 3; when the schedule list arrives, it takes the first entry that
 * passes three matchers and either requests article ads for it or clears the adapter's header
 * banner. With any other mode it creates a JournalModeLoader for id 7 and copies the returned mode
 * and target into the FeedAdapter4. In both roles the adapter is rebuilt only when a value
 * actually changes.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.adapter2.FeedAdapter4;
import app.adapter2.ObjectClickListener;
import app.ad.webbridge.WebBridgeHelper;
import app.breastfeeding.JournalModeLoader;
import app.breastfeeding.JournalModeResponse;
import app.breastfeeding.Target;
import app.consent.util.IntentActions;
import app.error.MappingUtils;
import app.feed.model.Group2;
import app.helpers.AppHelpers;
import app.taskloader.Loader;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.DataLoader;
import loader2.LoaderCallbacks;
import schedule.DateRangeMatcher;
import schedule.DateRangeProvider;
import schedule.Matcher2;
import schedule.NonNullMatcher;
import schedule.ScheduleMatcher;
import schedule.StringScheduleModule;

import java.util.List;
import java.util.Objects;

public final class MultiLoaderCallbacks implements ObjectClickListener, LoaderCallbacks {
    /**
     * 1 selects the schedule role and every other value selects the journal-mode role, in both
     * onCreateLoader and onLoadFinished.
     */
    public final int mode;
    public final TtcFeedFragment fragment;

    public MultiLoaderCallbacks(TtcFeedFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View view, Object object) {
        // Only Group2 objects may be passed here; anything else fails the cast.
        final Group2 group = (Group2) object;
        Intent intent = CommunityActivity.createIntent(view.getContext(), group.iconUrl);
        fragment.startActivity(intent);
    }

    @Override
    public void onItemAction(View view, Object object) {
        final Group2 group = (Group2) object;
        final TtcFeedFragment ttcFeedFragment = fragment;
        // When shouldSync(2) holds, the fragment shows a dialog for the group. Otherwise the group
        // goes into a one-entry Bundle under GROUP and is passed to executeRequest with 1 and 4.
        if (ttcFeedFragment.presenter.getAuthState().shouldSync(2)) {
            ttcFeedFragment.showDialogForEvent(group);
        } else {
            final Bundle actionArgs = new Bundle(1);
            actionArgs.putParcelable(TtcFeedFragment.GROUP, group);
            ttcFeedFragment.executeRequest(1, 4, actionArgs);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (mode) {
            case 1: {
                // In this role every id other than 3 yields a null loader.
                Loader loader = null;
                if (id == 3) {
                    final Context host = fragment.requireContext();
                    final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                    loader = new DataLoader(host, 1);
                }
                return loader;
            }
            default: {
                // Read once before the id switch so that the JournalModeLoader can receive it.
                final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                Loader loader = null;
                switch (id) {
                    case 7: {
                        final Context host = fragment.requireContext();
                        final WebBridgeHelper helper = new WebBridgeHelper(2);
                        loader = new JournalModeLoader(host, account, helper);
                        break;
                    }
                    default: {
                        // Any id other than 7 fails at once with an exception whose message
                        // combines the id and the prefix text.
                        throw new IllegalArgumentException(MappingUtils.concatIntAndString(id, "Unsupported loader id="));
                    }
                }
                return loader;
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final TtcFeedFragment fragment = this.fragment;
        switch (mode) {
            case 1: {
                // In mode 1 the result must be a non-null list of schedule entries, or the loop
                // below throws.
                final List<DateRangeProvider> schedule = ((List<DateRangeProvider>) data);
                final Context context = fragment.requireContext();
                // Each entry is tested against these matchers in array order, and testing stops at
                // the first one that rejects it.
                Matcher2[] matcherList = new Matcher2[]{
                        new NonNullMatcher(2),
                        new DateRangeMatcher(System.currentTimeMillis()),
                        new ScheduleMatcher(context)
                };
                // First entry accepted by every matcher
                DateRangeProvider found = null;
                // A rejection jumps to the next entry. For entries [A, B, C] where A fails the
                // date range test and B passes all three, found becomes B and C is never examined.
                search:
                for (DateRangeProvider entry : schedule) {
                    for (Matcher2 matcher : matcherList) {
                        if (!matcher.matches(entry)) {
                            continue search;
                        }
                    }
                    found = entry;
                    break;
                }
                // An accepted entry must be a StringScheduleModule. When no entry is accepted,
                // found stays null and the cast keeps it null.
                final StringScheduleModule article = (StringScheduleModule) found;
                if (article != null) {
                    fragment.requestArticleAds(article);
                } else {
                    final FeedAdapter4 adapter = fragment.adapter;
                    // The banner is cleared and the adapter rebuilt only if a banner was set, so a
                    // repeat load with no match does no extra work.
                    if (!Objects.equals(adapter.headerBanner, null)) {
                        adapter.headerBanner = null;
                        adapter.rebuildItems();
                    }
                }
                break;
            }
            default: {
                final Outcome outcome = (Outcome)data;
                final int id = loader.getId();
                // Only id 7 is handled, and only while the fragment still has a host.
                if (id == 7 && fragment.getHost() != null) {
                    if (outcome.getException() != null) {
                        // A failed load removes the loader and leaves the adapter as it was.
                        NavigationUtils.destroyLoader(fragment.getLoaders(), loader.getId());
                        return;
                    }
                    final FeedAdapter4 adapter = fragment.adapter;
                    final JournalModeResponse response = (JournalModeResponse) outcome.getValue();
                    final int index = response.getMode();
                    final Target target = response.getTarget();
                    // The target is compared by reference, so a new but equal Target object still
                    // triggers a rebuild.
                    if (adapter.bannerIndex != index || adapter.sectionState != target) {
                        adapter.bannerIndex = index;
                        adapter.sectionState = target;
                        adapter.rebuildItems();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
