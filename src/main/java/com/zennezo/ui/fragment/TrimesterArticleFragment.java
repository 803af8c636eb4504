/*
 * Shows the article for one pregnancy trimester, with a horizontal RankAdapter strip for choosing
 * the trimester. notifyArticleLoaded derives the trimester from the article URL, selects it in the
 * strip and sets the title. When a due date is known and the pregnancy is active, it also formats
 * the trimester's week range into the footer. onViewCreated attaches a collapsing-toolbar tint
 * listener to the app bar, and onDestroyView removes it. The selected trimester is saved and
 * restored under TRIMESTER_STATE_KEY.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.DeepTrimesterArticleActivity;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.UrlUtils;
import app.account.AccountProfile;
import app.adapter2.RankAdapter;
import app.article.adapter.ArticleAdapter;
import app.article.adapter.FeedAdapterBuilder;
import app.article.adapter.FeedAdapterFactory;
import app.article.adapter.FeedItemsAdapter;
import app.feed.ui.AutoHideTextViewHolder;
import app.feed.ui.WeeksToGoViewHolder;
import app.loaders.SpannableHolder;
import app.error.MappingUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TrimesterArticleFragment extends NativeArticleFragment implements ContentMarker {
    public static final String TRIMESTER_STATE_KEY = TrimesterArticleFragment.class.getName() + ".TRIMESTER_OF_PREGNANCY";

    public final FragmentCallbackHolder adapterListener = new FragmentCallbackHolder(this, 20);

    public SimpleDateFormat dateFormat;
    public Calendar calendar;
    public ActionBarHelper toolbarHelper;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarTinter offsetListener;
    public RankAdapter articleAdapter;
    public RecyclerView recyclerView;
    public int trimester;
    /**
     * Built from the first due date seen and reused on later loads.
     */
    public PregnancyWeek pregnancyDates;

    @Override
    public final void notifyArticleLoaded(@NonNull SpannableHolder spannableHolder) {
        super.notifyArticleLoaded(spannableHolder);
        // The trimester index comes from the article's URL, so loading a different trimester
        // article also changes the strip's selection.
        trimester = DeepTrimesterArticleActivity.getTrimesterPosition(Uri.parse(spannableHolder.article.url));
        articleAdapter.selectItem(trimester);

        ArticleAdapter builder = articleBuilder;
        if (builder instanceof FeedItemsAdapter) {
            ((FeedItemsAdapter) builder).setTitle(spannableHolder.article.title);
        }

        // Date range of the trimester shown in the footer
        AccountProfile profile = getCurrentRequest();
        long dueDate = profile.getDueDateOrDefault();

        // Created once and cached; a later change of the profile's due date does not rebuild it.
        if (pregnancyDates == null) {
            pregnancyDates =  new PregnancyWeek(dueDate);
        }

        Context context = getContext();

        String title = null;

        // The footer range is computed only when the due date is not Long.MIN_VALUE and the
        // pregnancy is active; otherwise null is bound to the footer.
        if (dueDate != Long.MIN_VALUE
                &&
            pregnancyDates.state.isPregnancyActive(profile.isBabyBorn())) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            PregnancyWeek dates = pregnancyDates;
            int fromWeek = 1;
            int toWeek = 40;
            // Trimester 1 covers weeks 1–14, trimester 2 covers 14–28 and trimester 3 covers
            // 28–40. Any other value returns early and leaves the footer as it was.
            switch (trimester) {
                case 1:
                    toWeek = 14;
                    break;
                case 2:
                    fromWeek = 14;
                    toWeek = 28;
                    break;
                case 3:
                    fromWeek = 28;
                    break;
                default:
                    return;
            }
            // The final argument is true for trimesters 1 and 2 and false for trimester 3, whose
            // range ends at week 40.
            title = WeeksToGoViewHolder.formatWeeksToGo(
                    context.getResources(),
                    dates, dateFormat, calendar,
                    fromWeek,
                    toWeek,
                    toWeek != 40);
        }

        builder = articleBuilder;
        if (builder instanceof FeedItemsAdapter) {
            AutoHideTextViewHolder holder = ((FeedItemsAdapter) builder).footerHolder;
            if (holder != null) {
                holder.bindText(title);
            }
        }
    }

    @NonNull
    @Override
    public final FeedAdapterBuilder createArticleBuilder(
            @NonNull Context context,
            int viewType,
            @NonNull SpannableHolder spannableHolder) {
        // Only view types 65537 and 65538 are accepted, and both get the same factory; any other
        // type throws IllegalArgumentException.
        switch (viewType) {
            case 65537:
            case 65538:
                return new FeedAdapterFactory(context, 4);
            default:
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(
                         viewType, "No trimester article builder for type: "));
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must provide an ActionBarHelper. onCreateView uses it, and onAttach runs before
        // onCreateView.
        toolbarHelper = (ActionBarHelper) CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trimester, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbarHelper.setupToolbar(toolbar);
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in onViewCreated, so the old app bar stops calling it.
        appBarLayout.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TRIMESTER_STATE_KEY, trimester);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        offsetListener = CollapsingToolbarTinter
                .attachWithDefaultColors(requireActivity(), collapsingToolbar, toolbar);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.trimester_list);
        articleAdapter = new RankAdapter(context, adapterListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(articleAdapter);
        // After recreation, the saved trimester (default 0) is reselected and scrolled to, without
        // opening a link.
        if (savedInstanceState != null) {
            selectTrimester(savedInstanceState.getInt(TRIMESTER_STATE_KEY, 0),
                    false, false);
        }
    }

    /**
     * selectItem returns the adapter position, and scrolling happens only for a non-negative
     * position when disableScroll is false. With openLink, trimesters 1–3 map to
     * TRIMESTER_PATHS[0..2], and the resulting site URL is passed to articleListener.onLinkOpened.
     */
    public final void selectTrimester(int trimester, boolean openLink, boolean disableScroll) {
        this.trimester = trimester;
        int pos = articleAdapter.selectItem(trimester);
        if (!disableScroll && pos > -1) {
            recyclerView.scrollToPosition(pos);
        }
        if (openLink) {
            Uri link = Uri.parse(
                    trimester >= 1
                    &&
                    trimester <= 3
                            ? UrlUtils.toSiteUrl(
                                    DeepTrimesterArticleActivity.TRIMESTER_PATHS[trimester - 1])
                            : null);
            articleListener
                    .onLinkOpened(link);
        }
    }
}
