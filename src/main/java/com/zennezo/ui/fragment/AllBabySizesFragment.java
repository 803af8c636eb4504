/*
 * Shows the baby sizes of one category as a list under a collapsing toolbar, with a header title
 * and a sponsor line. onCreate reads the category and a starting pregnancy week from the
 * arguments. onViewCreated builds the toolbar painter, list, adapter and decorations, applies the
 * account's units and then starts loader 0 with the category. When the loader delivers,
 * bindBabySizes hands the data to the adapter, scrolls to the starting week and shows the sponsor
 * that matches the category. pregnancyWeek is cleared to -1 once used, and it starts at -1 after a
 * state restore.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.loaders.BabySizesLoader;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.AllBabySizesAdapter;
import com.zennezo.ui.adapter.viewholder.SponsorViewHelper;
import com.zennezo.ui.decoration.ItemDividerDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.qualalia.view.R;

import java.util.List;

public class AllBabySizesFragment extends BaseAccountFragment
        implements ActionBarCreator {
    public static final String TAG = AllBabySizesFragment.class.getSimpleName();
    /**
     * Prefixed with the class name so it stays distinct from other keys in the same arguments
     * Bundle.
     */
    public static final String ARG_BABY_SIZE_CATEGORY = TAG + ".BABY_SIZE_CATEGORY";

    public RecyclerView recyclerView;
    public View progressView;

    public AppBarLayout appBarLayout;

    public ToolbarPainter toolbarPainter;
    public AppBarScrollListener scrollListener;
    public ChildToolbarHandler toolbarHandler;

    public String category;
    /**
     * Week to scroll to on the first bind, or -1 once used or after a restore.
     */
    public int pregnancyWeek;

    public AllBabySizesAdapter adapter;

    public SponsorViewHelper sponsorViewHelper;

    /**
     * Writes the two values onCreate reads back; the fragment needs arguments built this way,
     * since onCreate reads them without a null check.
     */
    public static void prepareArgs(@NonNull Bundle args,
                                   int pregnancyWeek,
                                   @NonNull String category) {
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, pregnancyWeek);
        args.putString(ARG_BABY_SIZE_CATEGORY, category);
    }

    public final void loadBabySizes() {
        Bundle args = new Bundle(1);
        args.putString(ARG_BABY_SIZE_CATEGORY, category);
        // initLoader keeps an existing loader with id 0 and redelivers its result, so the category
        // in args is read only when the loader is first created.
        LoaderManager.getInstance(this).initLoader(0, args, mLoaderCallbacks);
    }

    public final void bindBabySizes(@Nullable BabySizes babySizes) {
        // The adapter receives the data even when it is null; the scroll and sponsor steps below
        // run only for non-null data and a valid week.
        adapter.setBabySizes(babySizes);
        if (babySizes != null && PregnancyController.isValidPregnancyWeek(pregnancyWeek)) {
            int week;
            week = pregnancyWeek;
            // Cleared before scrolling so that a later bind does not take the week from here
            // again.
            pregnancyWeek = -1;
            List<BabySize> sizes = babySizes.getBabySizes();
            // A list of exactly 42 entries is indexed directly as one item per week from week 1,
            // so week 20 scrolls to position 19; any other size is searched for the matching week,
            // and nothing scrolls if none matches.
            if (sizes.size() == 42) {
                recyclerView.scrollToPosition(week - 1);
            } else {
                for (int i = 0, count = sizes.size(); i < count; ++i) {
                    BabySize size = sizes.get(i);
                    if (size.getWeek() == week) {
                        recyclerView.scrollToPosition(i);
                        break;
                    }
                }
            }
            // sponsorViewHelper is set in onViewCreated; the first sponsor whose type equals the
            // category is bound, and because this sits inside the valid-week branch it runs only
            // on the bind that scrolls.
            if (sponsorViewHelper != null) {
                for (Sponsor sponsor : babySizes.getSponsors()) {
                    if (TextUtils.equals(sponsor.getType(), category)) {
                        sponsorViewHelper.bind(sponsor);
                        break;
                    }
                }
            }
        }
    }

    public void attachScrollListener(@NonNull AppBarLayout appBarLayout, RecyclerView listView) {
        // Any earlier listener is removed and released first, so the list carries one listener
        // from this fragment at a time.
        if (scrollListener != null) {
            listView.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }
        scrollListener = new AppBarScrollListener(appBarLayout);
        listView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        // Skipped when the fragment is not attached; the adapter must already exist, which
        // onViewCreated ensures by creating it before its own call here.
        if (getHost() != null) {
            final boolean usesImperialSizes = WeekByWeekUtils.usesImperialSize(accountInfo);
            adapter.setUsesImperialSizes(usesImperialSizes);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved at attach so that onCreateView can hand it the toolbar.
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A saved state means the fragment was recreated, so the week jump is skipped by using -1.
        pregnancyWeek = savedInstanceState == null ? args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY) : -1;
        category = args.getString(ARG_BABY_SIZE_CATEGORY);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_all_baby_sizes, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarHandler.attachToolbar(toolbar);
        UIUtils.getSupportActionBar(requireActivity()).setHomeAsUpIndicator(R.drawable.ic_close_neutral2_24dp);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addOnOffsetChangedListener in onViewCreated, which registers a new painter
        // for each view.
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The scroll listener outlives the view and is released only here at detach.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenBabySizeComparisonViewAll(getActivity(), getTrackingSection());
        // The item name is built from the category; for example, category fruit gives
        // size_comparison_fruit.
        getTrackingManager().trackScreenHomeScreen(getTrackingScreen(),
                "size_comparisons",
                "category_list",
                "size_comparison_" + category,
                "",
                "5dd11ed7f07e48a9ad46db8f041bcd51",
                "homescreen",
                "size_comparison_category");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar_layout);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbarLayout, toolbar);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        // The painter is registered for app bar offset changes and removed again in onDestroyView.
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);

        final TextView titleTextView = (TextView) view.findViewById(R.id.action_bar_header_title);
        // The header shows the title of the current support action bar, read through
        // getToolbarTitle.
        titleTextView.setText(getToolbarTitle());
        final TextView sponsorTextViex = (TextView) view.findViewById(R.id.action_bar_header_subtitle);
        sponsorViewHelper = new SponsorViewHelper(sponsorTextViex);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        final Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final int maxWidth = view.getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width);
        recyclerView.addItemDecoration(new MaxWidthDecoration(maxWidth));
        // InsetDividerDecoration, defined below, puts an inset divider on every item.
        recyclerView.addItemDecoration(new InsetDividerDecoration(context));
        adapter = new AllBabySizesAdapter(context);
        recyclerView.setAdapter(adapter);

        progressView = view.findViewById(android.R.id.progress);

        // Applies the account's size units before any data is bound, so the first bind already
        // uses them.
        onAccountDataChanged(getAccountInfo());

        attachScrollListener(appBarLayout, recyclerView);

        // Started last because onCreateLoader runs inside initLoader and uses progressView, and
        // onLoadFinished uses the adapter, list and sponsor helper that are set above.
        loadBabySizes();
    }

    public final CharSequence getToolbarTitle() {
        // Reads the title of the activity's support action bar; onViewCreated shows it in the
        // header.
        final ActionBar actionBar = UIUtils.getSupportActionBar(getActivity());
        return actionBar.getTitle();
    }

    @Override
    public @Nullable String getTrackingScreen() {
        return "Size_comparison_view_all";
    }

    @Override
    public @Nullable String getTrackingSection() {
        return "My_pregnancy";
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void setProgressEnabled(boolean enabled) {
        // Needs progressView, which onViewCreated sets before loadBabySizes triggers the first
        // call.
        progressView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Divides every item with a line shortened by the margin at the left end and by twice the
     * margin at the right end.
     */
    public static class InsetDividerDecoration extends ItemDividerDecoration {
        public final int margin;

        public InsetDividerDecoration(Context context) {
            super(context);
            margin = context.getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin_between_fields2_small);
        }

        @Override
        public boolean applyDivider(int itemViewType, int itemPosition) {
            // Every item type and position gets a divider.
            return true;
        }

        @Override
        public void onDrawDividerHorizontal(Canvas c, View child, float left, float top,
                                            float right, Paint dividerPaint,
                                            RecyclerView.ViewHolder viewHolder, RecyclerView parent) {
            left += margin;
            // The line is drawn at the child's top edge, pushed down by the stroke width, instead
            // of at the given top; for example, margin 16 with left 0 and right 1080 passes left
            // 16 and right 1048.
            top = child.getTop() + dividerPaint.getStrokeWidth();
            super.onDrawDividerHorizontal(c, child, left, top, right - margin - margin, dividerPaint,
                    viewHolder, parent);
        }
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<BabySizes>> mLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<BabySizes>>() {
                @Override
                public Loader<LoaderResponse<BabySizes>> onCreateLoader(int id, Bundle args) {
                    switch (id) {
                        case 0: {
                            // Progress shows only when a new loader is created, not when an
                            // existing one is reused.
                            setProgressEnabled(true);
                            Context context = requireContext();
                            String category = args.getString(ARG_BABY_SIZE_CATEGORY);
                            return new BabySizesLoader(context, category);
                        }
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<BabySizes>> loader,
                                           LoaderResponse<BabySizes> response) {
                    // Results for other ids, or results that arrive after detach, are ignored.
                    if (loader.getId() == 0 && getHost() != null) {
                        setProgressEnabled(false);
                        // On failure the loader is passed to LoaderUtils.destroyLoader before
                        // binding; the response data, possibly null, is still bound.
                        if (response.getException() != null) {
                            LoaderManager lm = LoaderManager.getInstance(AllBabySizesFragment.this);
                            LoaderUtils.destroyLoader(lm, loader.getId());
                        }
                        final BabySizes sizes = response.getData();
                        bindBabySizes(sizes);
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<BabySizes>> loader) {

                }
            };
}
