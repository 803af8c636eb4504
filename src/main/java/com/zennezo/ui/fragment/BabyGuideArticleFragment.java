/*
 * Shows a native baby-guide article under a collapsing app bar, with a horizontal strip of week or
 * month screens that the user can switch between. A screen id comes either from the strip's
 * callback or from the link of the article just displayed. updateScreenId keeps the strip in sync
 * with it, and loadArticleForScreen passes the matching content URL to loadArticle.
 * onArticleDisplayed then re-derives the id, sets the header title and, when the article names a
 * playlist, starts a load whose result onPlaylist hands to a video adapter. adapterState records
 * which cards are expanded and is saved and restored together with the screen id.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.ad.AdManager;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.loaders.NativeArticlesLoader;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.DeepBabyGuideArticleActivity;
import com.zennezo.ui.adapter.BabyGuideArticleNavigationAdapter;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.articles.BaseArticleAdapter;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.adapter.articles.MonthByMonthBuilder;
import com.zennezo.ui.adapter.articles.MonthByMonthVideoAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

import java.util.ArrayList;

public class BabyGuideArticleFragment extends BaseNativeArticleFragment implements ActionBarCreator {
    public static final String TAG = FragmentUtils.getTag(BabyGuideArticleFragment.class);
    public static final String SCREEN_ID_KEY = TAG + ".SCREEN_ID";
    public static final String GLANCE_CONTENT_STATE_KEY = TAG + ".GLANCE_CONTENT_STATE";

    /**
     * Handed to a MonthByMonthBuilder only when the article has a week summary. It turns link
     * clicks into intents and records card expansion in adapterState. Its tracking names come from
     * this fragment's constant getters, so onAttach can already use them to create the scroll
     * tracker.
     */
    public final WeekByWeekBuilder.CallbackAdapter builderCallbacks = new WeekByWeekBuilder.CallbackAdapter() {
        @Override
        public void onContentUrlClick(@NonNull View view, @NonNull String pUrl) {
            // UriOpenHelper may return null for a URL it cannot handle, and in that case the click
            // is simply ignored.
            Intent intent = UriOpenHelper.getInstance()
                    .uri(pUrl)
                    .trackingProvider(BabyGuideArticleFragment.this)
                    .customTabs(getCustomTabs())
                    .build(requireContext());
            if (intent != null) {
                startActivity(intent);
            }
        }

        @Override
        public void onExpandCard(@NonNull View view, int groupPos, int childPos, boolean isGroup) {
            // Records the expansion before delegating, so onSaveInstanceState saves it under
            // GLANCE_CONTENT_STATE_KEY.
            adapterState.setExpanded(groupPos, isGroup);
            super.onExpandCard(view, groupPos, childPos, isGroup);
        }

        @Override
        public String getScreen() {
            return getTrackingScreen();
        }

        @Override
        public String getSection() {
            return getTrackingSection();
        }

        @Override
        public boolean isTrackingAllowed() {
            return BabyGuideArticleFragment.this.isTrackingAllowed();
        }

        @Override
        public void trackGlanceViewDetails() {
            getTrackingManager().trackGlanceExpand(getTrackingSection(), getTrackingScreen());
        }

        @Override
        public void trackMilestonesReadMore() {
            getTrackingManager().trackMilestonesReadMore(getTrackingSection(), getTrackingScreen());
        }

        @Override
        public void trackMilestonesViewDetails() {
            getTrackingManager().trackMilestonesExpand(getTrackingSection(), getTrackingScreen());
        }
    };

    public ToolbarPainter toolbarPainter;
    public AppBarLayout appBarLayout;
    public TextView headerTitle;
    public RecyclerView navigationRecycler;
    public BabyGuideArticleNavigationAdapter navigationAdapter;
    public MyPregnancyAdapterState adapterState;
    public int screenId;
    public int dueDateScreenId;
    public ChildToolbarHandler toolbarHandler;
    public FeedScrollTracker scrollTracker;

    /**
     * Tapping the screen that is already selected does nothing. Any other choice clears the
     * expansion flags, so they do not carry over to the new article. It also resets page tracking
     * and selects the screen as a user action, which reloads the article.
     */
    public final BabyGuideArticleNavigationAdapter.Callback navigationCallback = new BabyGuideArticleNavigationAdapter.Callback() {
        @Override
        public void onSelectScreenId(int screenId) {
            if (BabyGuideArticleFragment.this.screenId != screenId) {
                adapterState.clear();
                resetPageTracked();
                selectScreen(screenId, true);
                getTrackingManager()
                        .trackBabyGuideSelectWeek(getTrackingSection(), getTrackingScreen());
            }

        }
    };

    /**
     * With fromUser true it starts a new scroll-tracking session and loads the article. With
     * false, as on restore, it only updates the strip, because loadArticleForScreen loads nothing
     * when showLoader is false. It touches navigationRecycler, so it may only run after
     * onViewCreated.
     */
    public final void selectScreen(int screenId, boolean fromUser) {
        if (scrollTracker != null && fromUser) {
            scrollTracker.onNewSession();
        }
        updateScreenId(screenId);
        loadArticleForScreen(screenId, fromUser);
    }

    @Override
    public void onArticleDisplayed(@NonNull NativeArticlesLoader.Response response) {
        super.onArticleDisplayed(response);
        NativeArticle pArticle = response.getArticle();
        // The id is parsed from the displayed article's link rather than taken from the last
        // request, so the strip and screenId match whatever content actually loaded.
        updateScreenId(DeepBabyGuideArticleActivity.screenIdForUri(Uri.parse(pArticle.getLink())));
        updateTitle(pArticle);
        final String id = response.getArticle().getPlaylistId();
        final String provider = response.getArticle().getPlaylistProvider();
        // A playlist is requested only when both the playlist id and the provider are non-empty.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(provider)) {
            loadVideoPlaylist(provider, id);
        }
    }

    @Override
    public void onPlaylist(@Nullable ArrayList<PregnancyFeed.VideoEntry> videoEntries) {
        // A null result counts as zero entries. An empty list is still passed on, so the video
        // adapter always receives a list and never null. Adapters other than
        // MonthByMonthVideoAdapter ignore the playlist.
        final int count = videoEntries != null ?
                videoEntries.size() :
                0;
        ArrayList<PregnancyFeed.Entry> entries = new ArrayList<>(count);
        if (count > 0) {
            entries.addAll(videoEntries);
        }
        BaseArticleAdapter adapter = getAdapter();
        if (adapter instanceof MonthByMonthVideoAdapter) {
            ((MonthByMonthVideoAdapter) adapter).setPlayList(entries);
        }
    }

    @Override
    public @Nullable
    String getTrackingScreen() {
        return "Baby_guide_detail";
    }

    @Override
    public @Nullable
    String getTrackingSection() {
        return "Parenting";
    }

    @Override
    public boolean isVideosCarouselSupported(@NonNull NativeArticle article) {
        // The videos carousel is never offered on this screen, whatever the article.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both lookups must happen here. onCreateView needs toolbarHandler, and onCreate calls
        // scrollTracker.onCreate.
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
        scrollTracker = FeedScrollTracker.getInstance(context, builderCallbacks.getSection(),
                builderCallbacks.getScreen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollTracker.onCreate(savedInstanceState);
        // Runs in onCreate, so adapterState is non-null before any builder or callback uses it.
        restoreAdapterState(savedInstanceState);
    }

    @NonNull
    @Override
    public BaseArticleBuilder onCreateArticleBuilder(@NonNull Context context, int screenId,
                                                     @NonNull NativeArticlesLoader.Response response) {
        // The builder type depends on the screen id. Only a MonthByMonthBuilder is wired to this
        // fragment's callbacks.
        final BaseArticleBuilder builder = BuilderFactory.getBabyGuideArticleBuilder(context, screenId);
        if (builder instanceof MonthByMonthBuilder) {
            MonthByMonthBuilder mbmBuilder = (MonthByMonthBuilder) builder;
            // Card callbacks and expansion state are attached only when the article carries a week
            // summary. The video header callback is attached in every case.
            if (response.getArticle().getPregnancyWeekSummary() != null) {
                mbmBuilder.setAdapterCallbacks(builderCallbacks, adapterState);
            }
            mbmBuilder.setVideoHeaderCallback(this::showVideoHeader);
        }
        return builder;
    }

    private void showVideoHeader(View view, PregnancyFeed.VideoEntry videoEntry) {
        showNativeVideo(videoEntry, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_guide_article, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbarHandler.attachToolbar(toolbar);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the painter that onViewCreated registered, so the app bar no longer refers to
        // it once the view is gone.
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
    }

    @Override
    public void onDueDateChanged(long dueDate, boolean isFirstPregnancy) {
        super.onDueDateChanged(dueDate, isFirstPregnancy);
        // dueDateScreenId is recomputed from the account's due date, not from the dueDate
        // argument, and is used only for the content stage in onTrackPage.
        PregnancyController pc = new PregnancyController(getAccountInfo().getDueDateSafe());
        this.dueDateScreenId = MonthByMonthUtils.getScreenId(pc);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollTracker.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only screenId and the expansion state are saved. The article itself is not saved and is
        // reloaded from the screen id.
        outState.putInt(SCREEN_ID_KEY, screenId);
        outState.putParcelable(GLANCE_CONTENT_STATE_KEY, adapterState);
    }

    @Override
    public void onStart() {
        super.onStart();
        scrollTracker.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        scrollTracker.onStop();
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenBabyGuide(requireActivity(), getTrackingSection());
        // getArticle must be non-null here, since its page id is read without a check.
        NativeArticle article = getArticle();
        getTrackingManager().trackNativeArticleContentView(getTrackingSection(),
                getTrackingCurationSource(), article);
        // The content stage uses the month and week of the user's due-date screen, not the screen
        // being viewed. So browsing other weeks does not change it.
        getTrackingManager().trackParentingBabyWeeklyGuide(getTrackingScreen(),
                getTrackingSection(), article.getPageId(),
                AdManager.buildContentStageBabyJustMonth(MonthByMonthUtils.getMonth(dueDateScreenId),
                        MonthByMonthUtils.getWeek(dueDateScreenId)));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbarLayout, toolbar);

        appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);

        headerTitle = view.findViewById(R.id.action_bar_header_title);
        navigationRecycler = view.findViewById(R.id.action_bar_header_navigation);

        navigationAdapter = new BabyGuideArticleNavigationAdapter(requireContext(), navigationCallback);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        navigationRecycler.setLayoutManager(layoutManager);
        navigationRecycler.setAdapter(navigationAdapter);

        PregnancyController pc =
                new PregnancyController(getAccountInfo().getDueDateSafe());
        // This is the first point where dueDateScreenId is set. onDueDateChanged refreshes it
        // later.
        dueDateScreenId = MonthByMonthUtils.getScreenId(pc);

        // On recreation only the strip is restored; fromUser is false, so no load happens here. A
        // missing key falls back to screen id 0.
        if (savedInstanceState != null) {
            selectScreen(savedInstanceState.getInt(SCREEN_ID_KEY, 0), false);
        }
    }

    public final void restoreAdapterState(@Nullable Bundle savedInstanceState) {
        // If there is no saved bundle, or it has no parcel under the key, a fresh empty state is
        // used. This keeps adapterState non-null.
        MyPregnancyAdapterState adapterState = savedInstanceState != null ?
                savedInstanceState.getParcelable(GLANCE_CONTENT_STATE_KEY) : null;
        this.adapterState = adapterState != null ? adapterState : new MyPregnancyAdapterState();
    }

    public final void updateScreenId(int screenId) {
        this.screenId = screenId;
        // For an invalid id the strip is hidden. For a valid one the adapter reports the selected
        // position, and NO_POSITION skips scrolling.
        if (MonthByMonthUtils.isValidScreenId(screenId)) {
            navigationRecycler.setVisibility(View.VISIBLE);
            int selectedAdapterPosition = navigationAdapter.setScreenId(this.screenId);
            if (selectedAdapterPosition != RecyclerView.NO_POSITION) {
                navigationRecycler.scrollToPosition(selectedAdapterPosition);
            }
        } else {
            navigationRecycler.setVisibility(View.GONE);
        }
    }

    public final void updateTitle(NativeArticle article) {
        // ContentUtils.optString chooses between the promo title and the regular title for the
        // header.
        headerTitle.setText(ContentUtils.optString(article.getPromoTitle(), article.getTitle()));
    }

    public final void loadArticleForScreen(int screenId, boolean showLoader) {
        // When showLoader is false this method does nothing.
        if (showLoader) {
            loadArticle(Uri.parse(MonthByMonthUtils.getContentUrl(requireContext(), screenId)));
        }
    }
}
