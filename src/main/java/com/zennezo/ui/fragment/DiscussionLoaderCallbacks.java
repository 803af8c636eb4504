/*
 * Serves as the loader callbacks for one of several PregnancySummaryFragment loaders, chosen by a
 * loaderType fixed at construction, and as the click listener for group items. onCreateLoader
 * branches first on loaderType and then on the loader id, returning null for any pair it does not
 * handle. onLoadFinished branches the same way: it pushes results into the fragment's adapter,
 * configures and restarts the recommended-product loader, or feeds survey ids to the fragment's
 * survey loader. A click opens a group screen, and the action button either joins the group at
 * once or defers through the fragment's request flow.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter2.ObjectClickListener;
import app.adapter2.PregnancyModeAdapter;
import content.articles.Article;
import content.articles.ArticleWidgetGroup;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.content.commands.GroupStateCommand;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.survey.SurveyData;
import com.zennezo.utils.DataLoader;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.PregnancyWeek;
import app.dialog2.InfoDialog;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.loaders.AccountTextLoader;
import app.loaders.MultiModeLoader;
import app.loaders.RecommendedProductsLoader;
import app.loaders.ResultWithPostLoader;
import app.loaders2.AbstractSurveyLoader;
import app.loaders2.SurveyViewsLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Attachment;
import app.feed.model.Group2;
import schedule.ScheduleMatcher;
import schedule.StringScheduleModule;
import app.tracking4.TrackingManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class DiscussionLoaderCallbacks implements LoaderManager.LoaderCallbacks, ObjectClickListener {

    /**
     * Types 0, 2 and 4 have their own branches; any other value falls into the default branch,
     * which handles loader id 14.
     */
    public final int loaderType;
    public final PregnancySummaryFragment fragment;

    public DiscussionLoaderCallbacks(PregnancySummaryFragment fragment, int loaderType) {
        this.loaderType = loaderType;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View view, Object data) {
        // data must be a Group2; any other type fails the cast.
        final Group2 g = (Group2) data;
        PregnancySummaryFragment fragment = this.fragment;
        // The group's iconUrl is the value passed to createIntent to identify the target screen.
        final Intent intent = CommunityActivity.createIntent(view.getContext(), g.iconUrl);
        fragment.startActivity(intent);
    }

    private void onLoaderStarted(Loader loader) {
    }

    private void onLoaderStopped(Loader loader) {
    }

    private void onLoaderAbandoned(Loader loader) {
    }

    private void onLoaderDiscarded(Loader loader) {
    }

    /**
     * Sends a simple link-click event only when the fragment has an article and the tracking check
     * on it passes. The event carries a fixed identifier, the link and title, and the fragment's
     * source context.
     */
    public void trackLinkClick(String linkUrl, String title) {
        PregnancySummaryFragment fragment = this.fragment;

        if (TrackingManager.isMissingOrInactive(fragment.article) && fragment.article != null) {
            TrackingManager tm = fragment.getTracker();
            Map<String, String> params = TrackingManager.buildSimpleLinkClickParams(
                    "1e384f54acc440478bebd74ff24d92d4", linkUrl, title,
                    "native", "mood_tracker");
            Map<String, String> sourceContextParams = TrackingManager.buildSourceContextParams(fragment.getTrackingInfo());

            // Added to the map after it is built, so the subtype travels with the same event
            // parameters.
            params.put("Link_click_subtype", "link_click_simple");
            tm.sendSnowplowEvent("snowplow_link_click", params, sourceContextParams);
        }
    }

    @Override
    public void onItemAction(View view, Object data) {
        final Group2 group = (Group2) data;
        PregnancySummaryFragment fragment = this.fragment;
        // When the auth state passes shouldSync(2), the join happens immediately: show the info
        // dialog, run the join command for the account, then track it. Otherwise the group is
        // bundled and handed to executeRequest for later handling.
        if (fragment.presenter.getAuthState().shouldSync(2)) {
            AccountSettings accountSettings = fragment.presenter.getAuthState();
            final Context context = fragment.requireContext();
            final Account mAccount = accountSettings.account;
            final CharSequence title = group.title;
            final String groupTitle = title.toString();
            // The dialog is titled with the group's title and shown under the fragment's shared
            // info-dialog tag.
            InfoDialog.newInstance(fragment.requireContext(), groupTitle)
                    .show(fragment.getChildFragmentManager(), PregnancySummaryFragment.INFO_DIALOG_TAG);

            final GroupStateCommand command = GroupStateCommand.createJoin(mAccount, group);
            command.execute(context, null);
            TrackingManager tracker = fragment.getTracker();
            CharSequence title1 = group.title;
            String title2 = title1.toString();
            Attachment[] attachments = group.attachments;

            tracker.trackJoinGroup("My_pregnancy",
                    "My_pregnancy_summary", title2, attachments);
        } else {
            Bundle args = new Bundle(1);
            // The group is carried in the arguments, so the deferred request still knows which
            // group it concerns.
            args.putParcelable(PregnancySummaryFragment.EXTRA_GROUP, group);
            fragment.executeRequest(3, 4, args);
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The default branch is written first but, as in any Java switch, it only runs when
        // loaderType is not 0, 2 or 4.
        switch (loaderType) {
            default: {
                PregnancySummaryFragment fragment = this.fragment;
                switch (id) {
                    case 14:
                    {
                        Context context = fragment.requireContext();
                        final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                        // A missing EXTRA_WEEK reads as 0.
                        final int type = args.getInt(IntentActions.EXTRA_WEEK);
                        // Id 14 creates the loader whose SurveyData result the default branch of
                        // onLoadFinished reads.
                        return new MultiModeLoader(context, account, type, 1);
                    }
                    default:
                        return null;
                }
            }
            case 0: {
                PregnancySummaryFragment fragment = this.fragment;
                switch (id) {
                    case 18: {
                        final Context context = fragment.requireContext();
                        final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                        // Id 18 under type 0 creates the loader whose list result onLoadFinished
                        // matches against the current pregnancy week.
                        return new DataLoader(context, 1);
                    }
                    default:
                        return null;
                }
            }
            case 2: {
                // All type-2 arguments are read before the id check, so args must be non-null even
                // for ids this branch rejects.
                final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                final String adUnitId = args.getString(PregnancySummaryFragment.EXTRA_URL);
                // A missing EXTRA_MISSING flag reads as true, and a missing week reads as 0.
                final boolean enabled = args.getBoolean(IntentActions.EXTRA_MISSING, true);
                final int pregnancyWeek = args.getInt(IntentActions.EXTRA_WEEK);
                PregnancySummaryFragment fragment = this.fragment;
                Context context = fragment.getContext();
                switch (id) {
                    case 6: {
                        // A null or empty ad unit id yields no loader.
                        if (!TextUtils.isEmpty(adUnitId)) {
                            // Two separate matchers are built from the same week and context, and
                            // both are passed to the loader.
                            ScheduleMatcher matcher1 = ConfigHelpers.buildChainWithLimit(pregnancyWeek, context);
                            ScheduleMatcher matcher2 = ConfigHelpers.buildChainWithLimit(pregnancyWeek, context);
                            return new RecommendedProductsLoader(context, adUnitId, enabled, matcher1, matcher2, pregnancyWeek);
                        }
                        else {
                            return null;
                        }
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 4: {
                // Type 4, id 17: the promo widget id, the account and an enabled flag that
                // defaults to true feed an AccountTextLoader.
                final String text = args.getString(PregnancySummaryFragment.EXTRA_PROMO_WIDGET_ID);
                final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                final boolean enabled = args.getBoolean(IntentActions.EXTRA_ENABLED, true);
                PregnancySummaryFragment fragment = this.fragment;
                switch (id) {
                    case 17: {
                        final Context context2 = fragment.requireContext();
                        return new AccountTextLoader(context2, account, text, enabled);
                    }
                    default: {
                        return null;
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int type = loaderType;
        switch (type) {
            case 0: {
                // Type 0: with a known pregnancy week, this picks the schedule module that matches
                // the current week from the preloaded list and loads its promo widget. With no
                // week or no match, the promo module is cleared.
                List preloaded = (List) data;
                PregnancySummaryFragment fragment = this.fragment;
                PregnancyWeek week = fragment.pregnancyWeek;
                if (week != null) {
                    int currentWeekNumber = week.getCurrentWeekNumber();
                    Context context = fragment.requireContext();
                    ScheduleMatcher matcher = ConfigHelpers.buildChainWithLimit(currentWeekNumber, context);
                    // select's result must be a StringScheduleModule or null.
                    StringScheduleModule schedule = (StringScheduleModule) matcher.select(preloaded);
                    if (schedule != null) {
                        fragment.loadPromoWidget(schedule);
                        return;
                    }
                }
                fragment.adapter.updatePromoModule(null);
                return;
            }
            case 2: {
                Outcome outcome = (Outcome) data;
                switch (loader.getId()) {
                    case 6: {
                        PregnancySummaryFragment fragment = this.fragment;
                        // A fragment with no host is detached, so the result is ignored.
                        if (fragment.getHost() != null) {
                            Article recommendedStories = (Article) outcome.getValue();
                            // Only a ResultWithPostLoader that carries no exception updates the
                            // adapter; anything else leaves the current recommendations in place.
                            if (outcome instanceof ResultWithPostLoader) {
                                ResultWithPostLoader v = (ResultWithPostLoader) outcome;
                                if (outcome.getException() == null) {
                                    PregnancyModeAdapter adapter = fragment.adapter;
                                    Article recommendedBannersAlt = adapter.recommendedBannersAlt;
                                    // Reference comparison: delivering the same article again
                                    // neither rebuilds the list nor reloads ads.
                                    if (recommendedBannersAlt != recommendedStories) {
                                        adapter.recommendedBannersAlt = recommendedStories;
                                        adapter.promoInfo = v.postResult;
                                        adapter.rebuildItems();
                                        // Loader changes are skipped while the fragment is being
                                        // removed, though the adapter has already been updated.
                                        if (!fragment.isRemoving()) {
                                            LoaderManager loaderManager = fragment.getJournalLoaderManager();
                                            // No recommendations means loader 7 is destroyed;
                                            // otherwise the recommended-product callback is fully
                                            // configured before loader 7 is restarted with it.
                                            if (recommendedStories == null) {
                                                NavigationUtils.destroyLoader(loaderManager, 7);
                                            } else {
                                                RecommendedProductAdLoaderCallback loaderCallback = fragment.recommendedProductCallback;
                                                if (fragment.adCorrelatorProvider == null) {
                                                    // Created lazily and cached on the fragment, so
                                                    // later results reuse the same correlator provider.
                                                    fragment.adCorrelatorProvider = AdUtils.getCorrelatorProvider(fragment);
                                                }
                                                loaderCallback.setCorrelator(fragment.adCorrelatorProvider.get());
                                                loaderCallback = fragment.recommendedProductCallback;
                                                Article storiesArticle = fragment.article;
                                                String unit = Ad.createNativeArticlesUnitId(storiesArticle);
                                                loaderCallback.setArticle(storiesArticle, recommendedStories, unit);
                                                loaderCallback = fragment.recommendedProductCallback;
                                                loaderCallback.setLocation(null);
                                                String state = AdManager.buildContentStagePregnancy(fragment.selectedWeek);
                                                loaderCallback = fragment.recommendedProductCallback;
                                                loaderCallback.setContentStage(state);
                                                loaderCallback = fragment.recommendedProductCallback;
                                                // Tracking permission comes from the same check
                                                // trackLinkClick applies, here applied to the loaded
                                                // article.
                                                boolean allowed = TrackingManager.isMissingOrInactive(recommendedStories);
                                                loaderCallback.setTrackingAllowed(allowed);
                                                loaderCallback = fragment.recommendedProductCallback;
                                                loaderCallback.setTrackingInfo("1e384f54acc440478bebd74ff24d92d4", fragment.getScreenViewId());
                                                // restartLoader discards any running loader 7, so it
                                                // starts again with the settings just applied.
                                                loaderManager.restartLoader(7, null, fragment.recommendedProductCallback);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            case 4: {
                Outcome pm = (Outcome) data;
                // canScrollVertically(-1) is false when the list is already at its top; this is
                // recorded before the promo module changes.
                boolean b = this.fragment.recyclerView.canScrollVertically(-1);
                this.fragment.adapter.updatePromoModule((ArticleWidgetGroup) pm.getValue());
                if (!b) {
                    // Example: at the top, b is false, so after the promo update the list is
                    // pinned back to the first item with zero offset. A user who has scrolled
                    // further down keeps their position.
                    this.fragment.layoutManager.scrollToPositionWithOffset(0, 0);
                }
                this.fragment.adapter.updatePromoModule((ArticleWidgetGroup) pm.getValue());
                return;
            }
            default: {
                // Default type: loader 14 delivers SurveyData, whose survey ids decide the next
                // step.
                final Outcome surveysResult = (Outcome) data;
                switch (loader.getId()) {
                    default: {
                        return;
                    }
                    case 14: {
                        final Object outcomeValue = surveysResult.getValue();
                        final PregnancySummaryFragment fragment = this.fragment;
                        if (outcomeValue != null) {
                            final SurveyData result = (SurveyData) surveysResult.getValue();
                            final long[] surveyIds = result.surveyIds;
                            final FragmentLoader fragmentLoader = fragment.fragmentLoader;
                            if (fragmentLoader != null) {
                                final AccountSettings accountSettings = fragment.presenter.getAuthState();
                                final long userId = accountSettings.userId;
                                // With survey ids, the survey-views loader is started with the
                                // user id, the ids and the view counts. With none, the fragment's
                                // owner is told directly that the id list is empty.
                                if (surveyIds.length > 0) {
                                    final Bundle args = new Bundle(3);
                                    args.putLong(IntentActions.EXTRA_USER_ID, userId);
                                    args.putLongArray(AbstractSurveyLoader.SURVEY_IDS_KEY, surveyIds);
                                    final int[] viewCounts = result.viewCounts;
                                    args.putIntArray(AbstractSurveyLoader.MAX_VIEWS_COUNT_KEY, viewCounts);

                                    final int loaderId2 = fragmentLoader.getLoaderId();
                                    final LoaderManager loaderManager = fragmentLoader.getLoaderManager();

                                    // getLoader returns null when no loader with that id exists
                                    // yet, which leaves the flag false.
                                    final SurveyViewsLoader saddLoader = (SurveyViewsLoader) loaderManager.getLoader(loaderId2);
                                    final boolean customChecks;
                                    // Force a reload only when an existing loader holds different arguments
                                    if (saddLoader != null && (userId != saddLoader.userId || !Arrays.equals(surveyIds, saddLoader.surveyIds) || !Arrays.equals(viewCounts, saddLoader.viewCounts))) {
                                        // Example: an existing loader for user 5 with ids [1, 2],
                                        // given new ids [1, 3], makes Arrays.equals false, so
                                        // customChecks is true.
                                        customChecks = true;
                                    }
                                    else {
                                        customChecks = false;
                                    }
                                    // customChecks is passed as load's second argument.
                                    fragmentLoader.load(args, customChecks);
                                }
                                else {
                                    PregnancySummaryFragment.onSurveyIdsLoaded(fragmentLoader.owner, surveyIds);
                                }
                            }
                        }
                        else {
                            // A null value reports an empty id array rather than null, then
                            // destroys this loader through the journal loader manager.
                            PregnancySummaryFragment.onSurveyIdsLoaded(fragment, new long[0]);
                            NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.getId());
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        int loaderType = this.loaderType;
    }
}
