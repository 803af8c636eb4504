/*
 * Routes loader callbacks and card, link and ad clicks for a pregnancy summary screen back into
 * its owning PregnancySummaryFragment. Each instance serves one branch, picked by the loaderId
 * given at construction: 0, 1 and 2 handle loader ids 21, 23 and 13, and any other value handles
 * loader id 15. Loaded results are written into fields of the owner's PregnancyModeAdapter after
 * comparison with the current value, so the adapter is rebuilt or refreshed only when something
 * changed. The card, link and ad methods start activities, dispatch tracking events or forward
 * URLs to the owner's feedCallbacks.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.adapter2.PregnancyModeAdapter;
import app.adapter2.SelectionState;
import compat.BundleUtils;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.ads2.Item;
import app.ads2.Keyword;
import app.ads2.KeywordArray;
import app.ads2.TimedEntry;
import app.loaders2.ContentCursorLoader;
import app.loaders2.GuidItemLoader;
import app.loaders2.ItemKeySet2;
import app.dialog2.AdActionListener;
import app.consent.util.IntentActions;
import app.loaders.TonePickerLoader;
import app.feed.model.Group2;
import app.sync2.History;
import app.tracking4.FeedController;
import app.tracking4.SurveyStartEvent;
import app.tracking4.TrackingManager;

import com.zennezo.R;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.SettingsPersonalizeExperienceActivity;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.SurveyDetailLoader;
import com.zennezo.ui.survey.SurveyCardFlow;
import com.zennezo.ui.survey.SurveyState;
import com.zennezo.ui.survey.SurveyResult;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class CommunityListClickHandler implements LoaderCallbacks, ItemCallback, AdActionListener {

    /**
     * Fixed per instance; it selects which switch branch onCreateLoader and onLoadFinished run,
     * independently of the id the loader manager passes in.
     */
    public final int loaderId;
    public final PregnancySummaryFragment owner;

    public CommunityListClickHandler(PregnancySummaryFragment owner, int id) {
        this.loaderId = id;
        this.owner = owner;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader result = null;
        // Both the branch and the requested id must match, e.g. loaderId 0 with id 21; any other
        // pairing returns null. The matching branches read extras from args, so args must be
        // non-null for them.
        switch (loaderId) {
            case 0:
                if (id == 21) {
                    Context context = owner.requireContext();
                    long userId = args.getLong(IntentActions.USER_ID_EXTRA);
                    Group2 group = BundleUtils.getParcelableCompat(args, PregnancySummaryFragment.EXTRA_GROUP, Group2.class);
                    result = new GuidItemLoader(context, userId, group);
                    break;
                }
                break;
            case 1:
                if (id == 23) {
                    // The pregnancy flag defaults to true when the extra is absent.
                    boolean pregnancy = args.getBoolean(IntentActions.PREGNANCY_EXTRA, true);
                    Context context = owner.requireContext();
                    Account account = BundleUtils.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class);
                    result = new TonePickerLoader(context, account, pregnancy);
                    break;
                }
                break;
            case 2:
                if (id == 13) {
                    long userId = args.getLong(IntentActions.USER_ID_EXTRA);
                    result = new ContentCursorLoader(owner.getActivity(), History.CONTENT_URI, userId);
                    break;
                }
                break;
            // default covers every loaderId other than 0, 1 and 2.
            default:
                if (id == 15) {
                    Context context = owner.requireContext();
                    Account account = BundleUtils.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class);
                    long surveyId = args.getLong(PregnancySummaryFragment.EXTRA_SURVEY_ID);
                    result = new SurveyDetailLoader(context, account, surveyId);
                    break;
                }
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object loadResult) {
        final PregnancySummaryFragment owner = this.owner;
        switch (loaderId) {
            case 0: {
                // The result is taken as an Outcome whose value is an ItemKeySet2; a null value is
                // compared and stored like any other.
                Outcome outcome = (Outcome) loadResult;
                Loader l = loader;
                int id = l.getId();
                if (id != 21) {
                    break;
                }
                Object value = outcome.getValue();
                ItemKeySet2 ks = (ItemKeySet2) value;
                PregnancyModeAdapter adapter = owner.adapter;
                ItemKeySet2 keys = adapter.twinCommunityState;
                // Rebuilding only on change keeps an equal, redelivered key set from rebuilding
                // the adapter's items.
                if (!Objects.equals(keys, ks)) {
                    adapter.twinCommunityState = ks;
                    adapter.rebuildItems();
                }
                break;
            }
            case 1: {
                Outcome outcome = (Outcome) loadResult;
                Loader l = loader;
                if (l.getId() != 23) {
                    break;
                }
                // Results arriving after the fragment has left its host are dropped.
                if (owner.getHost() == null) {
                    break;
                }
                // On failure the loader is destroyed and the adapter is left as it was.
                if (outcome.getException() != null) {
                    NavigationUtils.destroyLoader(owner.getJournalLoaderManager(), l.getId());
                    break;
                } else {
                    // Mood items are applied only when the current request's size type starts with
                    // "twin"; for other size types the result is ignored.
                    if (owner.getCurrentRequest().getSizeType().startsWith("twin")) {
                        Object value = outcome.getValue();
                        List itemList = (List) value;
                        boolean isCurrent = owner.isCurrentWeek();

                        // Outside the current week featuredEntries becomes null and combined stays
                        // empty, so the adapter's mood items are cleared; in the current week a
                        // null list also yields an empty combined list.
                        owner.featuredEntries = isCurrent ? itemList : null;
                        ArrayList combined = new ArrayList<>();
                        if (isCurrent && itemList != null) {
                            combined.addAll(itemList);
                        }
                        PregnancyModeAdapter adapter = owner.adapter;
                        ArrayList existingMoodItems = adapter.moodItems;
                        if (!Objects.equals(existingMoodItems, combined)) {
                            adapter.moodItems = combined;
                            adapter.setTwinContent(combined);
                        }
                    }
                    break;
                }
            }
            case 2: {
                Outcome outcome = (Outcome) loadResult;
                Loader l = loader;
                int id = l.getId();
                if (id != 13) {
                    break;
                }
                // This branch alone checks for a null Outcome before using it.
                if (outcome == null) {
                    break;
                }

                Object value1 = outcome.getValue();
                List<TimedEntry> entries = (List<TimedEntry>) value1;

                // The tag under R.id.summary_recycler works as a one-shot flag; it is cleared once
                // the scroll below has run.
                Object tagValue = owner.recyclerView.getTag(R.id.summary_recycler);
                Boolean isScrollAnchor = (Boolean) tagValue;

                // These flags are read before recentlyViewed is refilled below; read afterwards,
                // isListEmpty would be false whenever entries arrived and the scroll could never
                // be chosen.
                boolean isListEmpty = owner.adapter.recentlyViewed.isEmpty();
                boolean hasNewEntries = entries != null && !entries.isEmpty();
                boolean hasScrolled = isScrollAnchor != null && isScrollAnchor;

                boolean shouldScrollToEnd;
                // Example: the list was empty, three entries arrive, the tag is true and the list
                // cannot scroll further down, so shouldScrollToEnd is true; if any one of these
                // fails it is false.
                if (isListEmpty && hasNewEntries && hasScrolled && !owner.recyclerView.canScrollVertically(1)) {
                    shouldScrollToEnd = true;
                } else {
                    shouldScrollToEnd = false;
                }

                PregnancyModeAdapter adapter = owner.adapter;
                ArrayList currentlyViewed = adapter.recentlyViewed;
                if (!Objects.equals(entries, currentlyViewed)) {
                    // The adapter's list is updated in place with clear and addAll rather than
                    // replaced, so the adapter keeps the same ArrayList instance.
                    currentlyViewed.clear();
                    if (entries != null) {
                        currentlyViewed.addAll(entries);
                    }
                    adapter.rebuildItems();
                }

                adapter = owner.adapter;
                // keywords stays null for a null or empty entry list, so an empty history sets
                // adsConfig to null rather than to an empty array.
                KeywordArray keywords = null;
                if (entries != null) {
                    if (!entries.isEmpty()) {
                        ArrayList<String> urlList = new ArrayList<>(entries.size());
                        for (TimedEntry entry : entries) {
                            String url = entry.content.getUrl();
                            urlList.add(url);
                        }

                        String[] urls = urlList.toArray(new String[urlList.size()]);
                        Keyword[] mapped = new Keyword[urls.length];
                        for (int i = 0; i < urls.length; i++) {
                            String url = urls[i];
                            mapped[i] = new Keyword(url);
                        }

                        // Sorting by Keyword's natural order gives the array a fixed order, so the
                        // same URLs arriving in another order produce the same element sequence
                        // for the comparison with adsConfig below.
                        Arrays.sort(mapped);
                        keywords = new KeywordArray(mapped);
                    }
                }

                KeywordArray currentConfig = adapter.adsConfig;
                // When the ad keywords change, the existing mood items are passed to
                // setTwinContent again; nothing is reapplied if moodItems is null.
                if (!Objects.equals(currentConfig, keywords)) {
                    adapter.adsConfig = keywords;
                    ArrayList moodItems = adapter.moodItems;
                    if (moodItems != null) {
                        adapter.setTwinContent(moodItems);
                    }
                }

                // Scrolls to the position findPositionOfViewType returns for view type 11, then
                // clears the tag so later loads do not scroll again.
                if (shouldScrollToEnd) {
                    int badgePosition = adapter.findPositionOfViewType(11);
                    owner.recyclerView.scrollToPosition(badgePosition);
                    owner.recyclerView.setTag(R.id.summary_recycler, null);
                }
                break;
            }
            default: {
                Outcome outcome = (Outcome) loadResult;
                if (loader.getId() != 15) {
                    break;
                }
                Object surveyObj = outcome.getValue();
                SurveyResult survey = (SurveyResult) surveyObj;
                // A null survey resets the owner's survey state; a non-null one builds and starts
                // a new SurveyCardFlow.
                if (survey != null) {
                    FeedCallbacks callbacks = owner.feedCallbacks;
                    callbacks.getSubtitle2();
                    callbacks.getLabel2();
                    Survey surveyDef = survey.survey;
                    long surveyId = surveyDef.id;
                    owner.surveyStartEvent = new SurveyStartEvent("My_pregnancy", "My_pregnancy_summary", surveyId);

                    FeedController controller = owner.headerHelper;
                    if (controller != null) {
                        controller.setTimestamp(surveyId);
                    }

                    // Reuse the current progress only if it belongs to the same survey
                    SurveyState progress;
                    // Progress comes from the running SurveyCardFlow when there is one, otherwise
                    // from the owner's saved surveyState, which is cleared just below in both
                    // cases.
                    SurveyCardFlow client = owner.networkClient;
                    if (client != null) {
                        progress = client.state;
                    } else {
                        progress = owner.surveyState;
                    }

                    owner.surveyState = null;
                    // Example: saved progress for survey 7 while survey 9 has loaded gives a fresh
                    // SurveyState(9) and clears the selection extras; progress already for survey
                    // 9 is passed on to the new flow.
                    if (progress == null || progress.surveyId != surveyId) {
                        SelectionState selectionState = owner.selectionState;
                        if (selectionState != null) {
                            selectionState.extras.clear();
                        }
                        progress = new SurveyState(surveyId);
                    }

                    SurveyCardFlow nc = new SurveyCardFlow(surveyDef, progress);
                    owner.networkClient = nc;
                    // The submit callback is attached before start() is called.
                    nc.callback = owner.surveySubmitCallback;
                    try {
                        nc.start();
                    } catch (IllegalArgumentException ex) {
                        owner.resetSurveyState();
                    }
                } else {
                    String tag = PregnancySummaryFragment.TAG;
                    owner.resetSurveyState();
                }
                // The exception check comes after the value is handled, so a failed load with a
                // null value first resets the survey state and then has its loader destroyed.
                if (outcome.getException() == null) {
                    break;
                }
                String tag = PregnancySummaryFragment.TAG;
                NavigationUtils.destroyLoader(owner.getJournalLoaderManager(), loader.getId());
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loaderId) {
        }
    }

    private final void onLoaderFinished(Loader loader) {
    }

    private final void onLoaderStopped(Loader loader) {
    }

    private final void onLoaderAbandoned(Loader loader) {
    }

    private final void onLoaderUnused(Loader loader) {
    }

    @Override
    public void onCardShown(View v) {
        // Start tracker
        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setScreenType(16384);
        Intent trackerIntent = builder.buildIntent(v.getContext());
        owner.startActivity(trackerIntent);
    }

    @Override
    public void onCardAction(View view, Item item, int position) {
        String contentId = item.contentId;
        // Delegates to the owner's static openJournalItem with the item's contentId and adapter
        // position.
        PregnancySummaryFragment.openJournalItem(owner, view, contentId, position, 1);
    }

    @Override
    public void onCardSelected(View v, Item item) {
        String contentId = item.contentId;
        PregnancySummaryFragment owner = this.owner;
        // The read-more event is tracked only when isMissingOrInactive(owner.article) returns
        // true; navigation to the item's linkUrl happens either way.
        if (TrackingManager.isMissingOrInactive(owner.article)) {
            TrackingManager tracker = owner.getTracker();
            String readMoreAction = "Common_symptoms_read_more";
            String screenCategory = "My_pregnancy";
            String screenAction = "My_pregnancy_summary";
            tracker.dispatchEvent(null, readMoreAction, tracker.buildScreenParams(screenCategory, screenAction));
            tracker.trackReadMore(owner, contentId, 1);
        }

        String linkUrl = item.linkUrl;
        FeedCallbacks callbacks = owner.feedCallbacks;
        callbacks.navigateToLink(v, linkUrl);
    }

    @Override
    public void onCardClosed(View v) {
        // Closing the card opens SettingsPersonalizeExperienceActivity.
        Context context = v.getContext();
        String closeAction = SettingsPersonalizeExperienceActivity.fragmentTag;
        Intent closeIntent = new Intent(context, SettingsPersonalizeExperienceActivity.class);
        owner.startActivity(closeIntent);
    }

    @Override
    public void onCardHidden(View v) {
    }

    @Override
    public void onLinkClicked(View v, String linkUrl) {
        PregnancySummaryFragment owner = this.owner;
        FeedCallbacks callbacks = owner.feedCallbacks;
        callbacks.navigateToLink(v, linkUrl);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener listener) {
        // onItemUpdated removes the listener from owner.requestActions; onItemSelected below is
        // the method that adds it.
        owner.requestActions.unregister(listener);
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener listener) {
        owner.requestActions.register(listener);
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> entry) {
        PregnancySummaryFragment owner = this.owner;
        // As in onCardSelected, the hide-ad event is tracked only when
        // isMissingOrInactive(owner.article) is true; nothing else happens on close.
        if (TrackingManager.isMissingOrInactive(owner.article)) {
            TrackingManager tracker = owner.getTracker();
            String category = "My_pregnancy";
            owner.getClass();
            owner.getClass();
            String eventName = "My_pregnancy_summary";
            tracker.trackHideAd(category, eventName);
        }
    }
}
