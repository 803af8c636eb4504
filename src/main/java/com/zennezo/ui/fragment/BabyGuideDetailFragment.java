/*
 * Shows a baby development guide article with a horizontal week/month picker, and feeds the chosen
 * stage into tracking and ad requests. Two packed stage values are kept. currentWeek is derived
 * from the request's due date in onViewCreated and onRetryScheduled. selectedWeek follows the
 * loaded article's URL path or the user's picker choice. notifyArticleLoaded parses that path,
 * updates the picker through updateWeekSelection, fills the header and posts any call-to-action to
 * the fragment handler. onAttach must run before onCreate, and the views from onViewCreated must
 * exist before an article load touches them.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.DeepBabyGuideArticleActivity;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.CommonUtils;

import app.adapter2.SelectionState;
import app.adapter2.WeekPickerAdapter;
import app.article.adapter.FeedAdapterBuilder;
import app.article.adapter.FeedAdapterFactory;
import app.article.adapter.MilestoneTaskFeedAdapter;
import app.article.adapter.MilestoneTaskFeedBuilder;
import app.ads2.VideoEntry;
import app.helpers.AppHelpers;
import app.feed.ui.TagListHolder;
import app.loaders.SpannableHolder;
import content.articles.Article;
import content.articles.Playlist;
import app.sync2.ProviderUtils;
import app.tracking4.FeedController;
import app.tracking4.ScreenSourceContext;
import app.visibility.VisibilityTracker;

import java.util.ArrayList;

public class BabyGuideDetailFragment
        extends NativeArticleFragment implements ContentMarker {

    /**
     * Bundle key for selectedWeek across recreation; onViewCreated reads it back with 0 as the
     * default.
     */
    public static final String SCREEN_ID_KEY =
            BabyGuideDetailFragment.class.getName() + ".SCREEN_ID";

    /**
     * Bundle key for the parcelable contentState, restored in onCreate.
     */
    public static final String GLANCE_CONTENT_STATE_KEY =
            BabyGuideDetailFragment.class.getName() + ".GLANCE_CONTENT_STATE";

    /**
     * Passed to milestone-task builders as their helper when the article has settings.
     */
    public final FeedCallbacks feedingListener2 = new FeedCallbacks(this, 1);
    /**
     * Callback handed to the week picker adapter in onViewCreated.
     */
    public final androidx.appcompat.view.menu.n_2 menuCallback =
            new androidx.appcompat.view.menu.n_2(this, 28);

    public ActionBarHelper toolbarHelper;

    /**
     * Stage computed from the due date and the current time, used for the tracking content stage.
     */
    public int currentWeek;
    /**
     * Stage currently shown in the picker; it is the source of the csw ad parameter and is saved
     * across recreation.
     */
    public int selectedWeek;

    public TextView headerText;
    public RecyclerView recyclerView;
    public WeekPickerAdapter adapter2;
    public SelectionState contentState;
    public AppBarLayout appBarLayout;
    public FeedController screenTracker;

    /**
     * Added to the app bar in onViewCreated and removed in onDestroyView.
     */
    public CollapsingToolbarTinter offsetListener;

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Starts from a copy of the parent's tracking info and overrides only the fields set
        // below.
        ScreenSourceContext t = new ScreenSourceContext(super.getTrackingInfo());
        t.subSource = "homescreen";
        t.tactic = "baby_development_guide";
        t.section = "baby";
        t.pageType = "stage_detail";

        Article a = getArticle();
        if (a != null) {
            // pageId keeps its inherited value until an article has loaded.
            t.pageId = a.subtitle;
        }

        // Stage values keep the months in the upper 16 bits and the weeks in the lower ones.
        t.contentStage = AdManager.buildContentStageBabyJustMonth(
                currentWeek >> 16,
                (short) currentWeek);

        return t;
    }

    @Override
    public final void putVideoAdExtras(Bundle extras, Article article) {
        Bundle adExtras = null;
        // With no article, the extras stay null, but the unit id is still created from the null
        // article and passed on.
        if (article != null) {
            adExtras = AdManager.buildNativeArticleAdExtras(article);
            // csw uses selectedWeek, the stage being viewed, whereas tracking uses currentWeek.
            adExtras.putString("csw",
                    AdManager.buildContentStageBaby(
                            selectedWeek >> 16,
                            (short) selectedWeek
                    ));
        }
        VideoActivity.putAdExtras(extras, Ad.createNativeArticlesUnitId(article), adExtras);
    }

    @Override
    @NonNull
    public final String getSubtitle() {
        return "Baby_guide_detail";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(
                requireActivity(),
                "Baby_guide_detail",
                "Parenting",
                null);

        getTracker().trackContentView("Parenting", subSection, getArticle());
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    @NonNull
    public final String getDescription() {
        return "Parenting";
    }

    @Override
    public final String getLabel() {
        return "342ed35447ce472f8f6fea309aca3745";
    }

    @Override
    @NonNull
    public final String getLink() {
        return "baby_development_guide";
    }

    @Override
    @NonNull
    public final String getImageUrl() {
        return "stage_detail";
    }

    @Override
    @NonNull
    public final AdOptions buildAdOptions(AdOptions.Builder builder) {
        // Same csw stage as the video ad extras, so page ads and video ads carry the same selected
        // stage.
        builder.getExtraParams().putString("csw",
                AdManager.buildContentStageBaby(
                        selectedWeek >> 16,
                        (short) selectedWeek
                ));

        // Tracking info uses this screen's fixed label and the current screen view id.
        builder.setTrackingInfo(
                getLabel(),
                getScreenViewId()
        );

        return builder.build();
    }

    @Override
    public final boolean isFirstYearOrToddler(Article article) {
        return false;
    }

    @Override
    public final void notifyArticleLoaded(SpannableHolder holder) {
        // The base class runs first. The rest reads the same holder's article and needs headerText
        // and recyclerView from onViewCreated.
        super.notifyArticleLoaded(holder);

        Article a = holder.article;
        Uri uri = Uri.parse(a.summary);
        int newWeek;
        // Only a URL whose host passes isWteHost and whose path is non-empty can set a stage;
        // anything else sets UNSET.
        if (uri != null && CommonUtils.isWteHost(uri.getHost()) && !TextUtils.isEmpty(uri.getPath())) {
            String path = uri.getPath();
            int weeks = DeepBabyGuideArticleActivity.parseWeekNumber(
                    path, DeepBabyGuideArticleActivity.weekPatterns);
            // Week numbers 1 to 7 give a weeks-only stage; for example, a path parsed as week 3
            // gives pack(0, 3).
            if (weeks >= 1 && weeks <= 7) {
                newWeek = CalendarUtils.pack(0, weeks);
            } else {
                int months = DeepBabyGuideArticleActivity.parseWeekNumber(
                        path, DeepBabyGuideArticleActivity.monthPatterns);
                // Otherwise, month numbers 2 to 35 give a months-only stage, e.g. 10 gives
                // pack(10, 0); ages below month 2 are covered by the weekly form.
                if (months >= 2 && months <= 35) {
                    newWeek = CalendarUtils.pack(months, 0);
                } else {
                    newWeek = CalendarUtils.UNSET;
                }
            }
        } else {
            newWeek = CalendarUtils.UNSET;
        }
        // An invalid stage hides the picker instead of selecting an item.
        updateWeekSelection(newWeek);

        headerText.setText(ProviderUtils.firstNonEmpty(a.author, a.body));

        final Article article = holder.article;

        String ctaLabel = article.ctaLabel;
        String ctaUrl = article.ctaUrl;

        if (!TextUtils.isEmpty(ctaLabel) && !TextUtils.isEmpty(ctaUrl)) {
            Handler handler = this.handler;
            // Message 6 is queued on the fragment's handler, so the CTA is handled after this call
            // returns; the URL and label travel under the playlist extra keys.
            Message msg = handler.obtainMessage(6);
            Bundle b = new Bundle(2);
            b.putString(NativeArticleFragment.EXTRA_PLAYLIST_PROVIDER, ctaUrl);
            b.putString(NativeArticleFragment.EXTRA_PLAYLIST_ID, ctaLabel);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    @NonNull
    public final FeedAdapterBuilder createArticleBuilder(
            @NonNull Context context,
            int type,
            @NonNull SpannableHolder holder) {
        FeedAdapterBuilder builder;
        // Only the two listed article types are supported. Any other type throws, so a new type
        // needs its own case here.
        switch (type) {
            case 65537: {
                builder = new FeedAdapterFactory(context, 1);
                break;
            }

            case 262146: {
                builder = new MilestoneTaskFeedBuilder(context);
                break;
            }

            default:
                throw new IllegalArgumentException(
                        "No baby guide article builder for type: " + type);
        }

        // Milestone builders get the feeding listener and the shared contentState only when the
        // article has settings; the thread pool is set in every case.
        if (builder instanceof MilestoneTaskFeedBuilder) {
            MilestoneTaskFeedBuilder b = (MilestoneTaskFeedBuilder) builder;
            if (holder.article.settings != null) {
                SelectionState state = contentState;
                b.helper = feedingListener2;
                b.milestoneData = state;
            }

            b.threadPool = new com.google.firebase.crashlytics.internal.concurrency.b_2(this, 25);
        }

        return builder;
    }

    @Override
    public final void onLinkListUpdated(ArrayList linkList) {
        // A null list is treated as empty, and the copy gives the tip holder its own list.
        final int count = linkList != null ? linkList.size() : 0;

        ArrayList<VideoEntry> l = new ArrayList<>(count);
        if (count > 0) {
            //noinspection ConstantConditions
            l.addAll(linkList);
        }

        // Only a milestone adapter with a tip holder is updated; otherwise the new list is
        // dropped.
        if (articleBuilder instanceof MilestoneTaskFeedAdapter) {
            MilestoneTaskFeedAdapter adapter = (MilestoneTaskFeedAdapter) articleBuilder;
            TagListHolder tipHolder = adapter.tipHolder;
            if (tipHolder != null) {
                final Playlist pl = adapter.article.metadata;
                tipHolder.carouselItems = l;
                // The first entry is bound. Visibility is then reported again with the current
                // state so tracking reflects the new binding.
                tipHolder.bind(!l.isEmpty() ? l.get(0) : null, false);
                VisibilityTracker tracker = tipHolder.visibilityTracker;
                tipHolder.onVisibilityChange(tipHolder.itemView, tracker.visibleState.visible);
                TextView playlistLink = tipHolder.tagView;
                // The playlist link is shown only when the article's playlist has a URL. Its text
                // falls back to a string resource when the CTA is empty, and the URL is kept as
                // the view tag.
                if (pl != null && !TextUtils.isEmpty(pl.url)) {
                    playlistLink.setVisibility(View.VISIBLE);
                    String title = pl.cta;
                    playlistLink.setText(TextUtils.isEmpty(title)
                            ? playlistLink.getContext().getString(2132017272)
                            : title);
                    playlistLink.setTag(pl.url);
                    return;
                }
                // Reached when there is no playlist URL.
                playlistLink.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must provide ActionBarHelper; toolbarHelper is used in onCreateView.
        this.toolbarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);

        // Created here so that onCreate can restore it from saved state.
        screenTracker = FeedController.getOrCreate(
                context,
                "Parenting",
                "Baby_guide_detail");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenTracker.onActivityCreated(savedInstanceState);
        // A restored state is reused. A fresh SelectionState is made on first launch, or when none
        // was saved.
        SelectionState state = savedInstanceState != null
                ? AppHelpers.getParcelableCompat(savedInstanceState, GLANCE_CONTENT_STATE_KEY, SelectionState.class)
                : null;
        this.contentState = state == null ? new SelectionState() : state;
    }

    @NonNull
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_guide_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.action_bar);
        toolbarHelper.setupToolbar(toolbar);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CollapsingToolbarLayout toolbarLayout = view.findViewById(R.id.toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.action_bar);
        offsetListener = CollapsingToolbarTinter.attachWithDefaultColors(
                requireActivity(),
                toolbarLayout,
                toolbar);

        appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        headerText = view.findViewById(R.id.header_text);

        recyclerView = view.findViewById(R.id.list);
        // Horizontal list of stage items that report through menuCallback.
        adapter2 = new WeekPickerAdapter(requireContext(), menuCallback);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter2);

        // Months since birth; during the first two months the stage is counted in weeks.
        long birthDate = getCurrentRequest().getDueDate();
        long currentTimeMillis = System.currentTimeMillis();
        PregnancyProgress age;
        // A birth date of Long.MIN_VALUE is treated as absent, and PhotoTransform.TYPE_ONE supplies the age.
        if (birthDate != Long.MIN_VALUE) {
            age = new PregnancyTimeline(birthDate, currentTimeMillis);
        } else {
            age = PhotoTransform.TYPE_ONE;
        }
        int months = age.getCurrentMonth();
        int week;
        // Ages 0 to 35 months get a stage; anything else is UNSET. From month 2 on, the stage is
        // months-only. Below that, whole weeks are used: at least 1, and more than 7 rolls up to
        // month 2. For example, 20 from getWeeksSinceDueDate gives 20 / 7 = 2, so pack(0, 2); 3
        // gives 0, so pack(0, 1); 56 gives 8, so pack(2, 0).
        if (months >= 0 && months <= 35) {
            if (months >= 2) {
                week = CalendarUtils.pack(months, 0);
            } else {
                int weeks = age.getWeeksSinceDueDate() / 7;
                week = weeks > 7 ? CalendarUtils.pack(2, 0) : CalendarUtils.pack(0, weeks == 0 ? 1 : weeks);
            }
        } else {
            week = CalendarUtils.UNSET;
        }
        currentWeek = week;

        // Restores the saved selection without tracking, so there is no reset and no link is
        // opened; a missing key falls back to 0.
        if (savedInstanceState != null) {
            selectWeek(savedInstanceState.getInt(SCREEN_ID_KEY, 0), false);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Each new view adds a fresh tinter, so the
        // old one has to be removed here.
        appBarLayout.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Records the pause time on the tracker's refresh helper.
        screenTracker.refreshHelper.timestamp = System.currentTimeMillis();
    }

    @Override
    public final void onRetryScheduled(long scheduledAt, boolean whileInvisible) {
        // Months since birth; during the first two months the stage is counted in weeks.
        long birthDate = getCurrentRequest().getDueDate();
        long currentTimeMillis = System.currentTimeMillis();
        PregnancyProgress age;
        // Repeats the onViewCreated calculation so that currentWeek reflects the time of the
        // retry; the two copies must stay in step.
        if (birthDate != Long.MIN_VALUE) {
            age = new PregnancyTimeline(birthDate, currentTimeMillis);
        } else {
            age = PhotoTransform.TYPE_ONE;
        }
        int months = age.getCurrentMonth();
        int week;
        if (months >= 0 && months <= 35) {
            if (months >= 2) {
                week = CalendarUtils.pack(months, 0);
            } else {
                int weeks = age.getWeeksSinceDueDate() / 7;
                week = weeks > 7 ? CalendarUtils.pack(2, 0) : CalendarUtils.pack(0, weeks == 0 ? 1 : weeks);
            }
        } else {
            week = CalendarUtils.UNSET;
        }
        currentWeek = week;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown stage, not currentWeek, which is recomputed from the due date.
        outState.putInt(SCREEN_ID_KEY, selectedWeek);
        outState.putParcelable(GLANCE_CONTENT_STATE_KEY, contentState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Tracker resume and pause follow the fragment's start and stop.
        screenTracker.resume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        screenTracker.pause();
    }

    /**
     * With track set, the tracker is reset, the picker is updated, and the period label for the
     * stage is opened as a link through articleListener. Without it, only the picker changes.
     */
    public final void selectWeek(int screenId, boolean track) {
        FeedController ft = screenTracker;
        if (ft != null && track) {
            ft.resetAll();
        }

        updateWeekSelection(screenId);
        if (track) {
            Uri u = Uri.parse(CalendarUtils.getPeriodLabel(screenId, requireContext()));
            articleListener.onLinkOpened(u);
        }
    }

    /**
     * Stores the stage even when it is invalid. A valid stage shows the picker and moves its
     * highlight; an invalid one hides the picker.
     */
    public final void updateWeekSelection(int newWeek) {
        this.selectedWeek = newWeek;

        if (CalendarUtils.isValidPeriod(newWeek)) {
            recyclerView.setVisibility(View.VISIBLE);

            WeekPickerAdapter adapter = adapter2;
            // indexOf boxes the int and returns -1 when the stage is not in the list, which equals
            // RecyclerView.NO_POSITION.
            int adapterPosition = ((ArrayList) adapter.weeks).indexOf(selectedWeek);
            int previousPosition = adapter.selectedPosition;
            // The old and new items are redrawn only when the selection moved; e.g. moving from 3
            // to 5 refreshes items 3 and 5 and scrolls to 5.
            if (previousPosition != adapterPosition) {
                adapter.selectedPosition = adapterPosition;
                if (previousPosition != RecyclerView.NO_POSITION) {
                    adapter.notifyItemChanged(previousPosition);
                }
                adapter.notifyItemChanged(adapterPosition);
            } else {
                // An unchanged position skips the scroll.
                adapterPosition = RecyclerView.NO_POSITION;
            }
            if (adapterPosition != RecyclerView.NO_POSITION) {
                recyclerView.scrollToPosition(adapterPosition);
            }
            return;
        }
        recyclerView.setVisibility(View.GONE);
    }
}
