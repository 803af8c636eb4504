/*
 * Shows the baby size comparison for one week of pregnancy as a horizontally scrolling list of
 * size categories under a collapsing toolbar. After the view is created, initUI builds the
 * adapter, the scroll helper and the toolbar painter, and then loadBabySizes starts or reuses
 * loader 0. The loader result goes to applyBabySizes, which fills the adapter and scrolls to a
 * start position: the one saved in the instance state, or else the user's stored category type.
 * Scrolling reports the centered position back through activeItemChangedListener to mark the
 * active category, while tapping a category stores it as the account's preferred type, which
 * requires a signed-in account.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.loaders.BabySizesLoader;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ActiveItemScrollHelper;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.PregnancyWeekDetailsActivity;
import com.zennezo.ui.adapter.BabySizesAdapter;
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.zennezo.widget.FeedAppWidget;
import com.qualalia.view.R;

import java.util.List;

public class BabySizeDetailsFragment extends BaseAccountFragment
    implements ActionBarCreator {

    public static final String CLASS_NAME = BabySizeDetailsFragment.class.getName();

    public static final String
        KEY_ACTIVE_SIZE_POSITION = CLASS_NAME.concat(".SAVED_ACTIVE_SIZE_POSITION");

    public static final String
        KEY_TWINS_ONLY = CLASS_NAME.concat(".TWINS_ONLY");

    /**
     * Adapter position restored from saved state, or NO_POSITION on a fresh start; when set, it
     * takes priority over selectedCategoryType in applyBabySizes.
     */
    public int savedActivePosition;
    public int weekOfPregnancy;
    @Nullable
    public String selectedCategoryType;
    @Nullable
    public BabySizes babySizes;
    /**
     * Category currently centered in the list, which can differ from the stored
     * selectedCategoryType.
     */
    @Nullable
    public Category activeCategory;

    public BabySizesAdapter adapter;
    public ActiveItemScrollHelper activeItemScrollHelper;

    public ChildToolbarHandler childToolbarHandler;
    public ToolbarPainter toolbarPainter;
    public AppBarLayout appBarLayout;

    // UI
    public RecyclerView recyclerView;
    public View progressView;
    public ViewGroup scrollContainer;

    /**
     * Handles only loader id 0; the week and twins flag come from the args built in loadBabySizes.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<BabySizes>>
    loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<BabySizes>>() {

        @Override
        public Loader<LoaderResponse<BabySizes>> onCreateLoader(int id, Bundle args) {
            if (id == 0) {
                setProgressEnabled(true);

                final int week = args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY);
                final boolean twins = args.getBoolean(KEY_TWINS_ONLY);
                return new BabySizesLoader(requireContext(), week, true, twins);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(
            Loader<LoaderResponse<BabySizes>> loader,
            LoaderResponse<BabySizes> response) {

            // Results for other ids, or results that arrive while the fragment has no host, are
            // dropped before any view is touched.
            if (loader.getId() != 0 || getHost() == null) {
                return;
            }

            setProgressEnabled(false);

            // A failed loader is destroyed so the next loadBabySizes call creates a fresh one
            // instead of redelivering the error; the data, possibly null, is still applied, which
            // leaves the adapter empty.
            if (response.getException() != null) {
                LoaderUtils.destroyLoader(LoaderManager.getInstance(BabySizeDetailsFragment.this),
                    loader.getId());
            }
            final BabySizes babySizes = response.getData();
            applyBabySizes(babySizes);
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<BabySizes>> loader) {

        }
    };

    /**
     * Tapping a category stores it as the preferred type, and "view all" opens the full list of
     * sizes for this week, starting at that category.
     */
    public final BabySizesAdapter.BabySizeAdapterCallback adapterCallback =
        new BabySizesAdapter.BabySizeAdapterCallback() {
        @Override
        public void onCategorySelect(@NonNull View view, @NonNull Category category) {
            selectCategory(category);
        }

        @Override
        public void onCategoryViewAll(@NonNull View view, @NonNull Category category) {
            getTrackingManager().trackBabySizeViewAll();

            Context context = view.getContext();
            Intent intent = new Intent(context, PregnancyWeekDetailsActivity.class);
            Bundle extras = new Bundle();
            PregnancyWeekDetailsActivity.prepareAllBabySizesArgs(
                extras,
                weekOfPregnancy,
                category
            );
            intent.putExtras(extras);
            startActivity(intent);
        }
    };

    /**
     * Turns the position that the scroll helper reports as active into a category and marks it in
     * the adapter.
     */
    public final ActiveItemScrollHelper.OnActiveItemChangedListener
        activeItemChangedListener = new ActiveItemScrollHelper.OnActiveItemChangedListener() {
        @Override
        public void onActiveItemPositionChanged(int position) {
            Category category = adapter.getBabySizeCategory(position);
            setActiveCategory(category);
        }

        @Override
        public void onActiveItemCentered() {
            // do nothing
        }
    };

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo account) {
        super.onAccountDataChanged(account);
        // Rebinds every row when account data changes, but only while the fragment is attached and
        // its view has built an adapter.
        if (getHost() != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView relies on this handler to attach the toolbar.
        childToolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedActivePosition = savedInstanceState == null
            ? RecyclerView.NO_POSITION
            : savedInstanceState.getInt(KEY_ACTIVE_SIZE_POSITION);
        // Requires arguments with the week, as written by prepareArgs.
        weekOfPregnancy = requireArguments().getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY);
        AccountInfo account = getAccountInfo();
        // The account's stored category type decides which category is highlighted and where
        // scrolling starts.
        selectedCategoryType = account.getBabySizeType();
    }

    @Override
    public @Nullable View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
            R.layout.fragment_baby_size_details,
            container,
            false
        );
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        childToolbarHandler.attachToolbar(toolbar);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both helpers belong to the view being destroyed; initUI creates fresh ones for the next
        // view.
        activeItemScrollHelper.destroy();
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
        // The next view gets a new adapter, so a redelivered result must be applied again.
        babySizes = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads from the scroll helper, so this depends on initUI having run for the current view.
        outState.putInt(KEY_ACTIVE_SIZE_POSITION, activeItemScrollHelper.getActivePosition());
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenBabySizeComparison(getActivity(), getTrackingSection(),
            getTrackingScreen(), AdManager.buildContentStagePregnancyNoTrimester(weekOfPregnancy));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // Loading starts only after initUI, because the callbacks write into the adapter, progress
        // view and scroll helper that initUI creates.
        loadBabySizes();
    }

    @Override
    public @Nullable String getTrackingSection() {
        return "My_pregnancy";
    }

    @Override
    public @Nullable String getTrackingScreen() {
        return "Size_comparison";
    }

    /**
     * Creates arguments for the starting fragment
     * @param args the arguments to prepare
     * @param week the week of pregnancy for which size should be shown
     */
    public static void prepareArgs(
        @NonNull Bundle args,
        int week) {
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, week);
    }

    /**
     * Finds the index of the first category whose type equals type, using TextUtils.equals so two
     * nulls match; for categories [fruits, nostalgia], "nostalgia" gives 1, while an unknown type
     * or a null size gives 0.
     */
    public static int indexOfCategory(@Nullable BabySize size, @Nullable String type) {
        if (size != null) {
            int index = 0;
            for (Category category : size.getCategories()) {
                String categoryType = category.getType();
                if (TextUtils.equals(categoryType, type)) {
                    return index;
                }
                ++index;
            }
        }
        return 0;
    }

    public final void setProgressEnabled(final boolean enable) {
        progressView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads baby sizes for the current week of pregnancy
     */
    public final void loadBabySizes() {
        // These args are read back in onCreateLoader and matter only when a new loader is created.
        Bundle args = new Bundle(2);
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, weekOfPregnancy);
        boolean twins = getAccountInfo().hasTwins();
        args.putBoolean(KEY_TWINS_ONLY, twins);

        LoaderManager manager = LoaderManager.getInstance(this);
        // Restarts only when an existing loader was built for another week or twins setting; for
        // example, a loader for week 12 with the fragment now at week 13 is restarted. Otherwise
        // initLoader reuses the loader and redelivers its last result, or creates it if none
        // exists.
        BabySizesLoader loader = (BabySizesLoader) (Loader<?>) manager.getLoader(0);
        final boolean restart = loader != null
            && (weekOfPregnancy != loader.getWeek() ||
            loader.isTwinsOnlyEnabled() != twins);
        if (restart) {
            manager.restartLoader(0, args, loaderCallbacks);
        } else {
            manager.initLoader(0, args, loaderCallbacks);
        }
    }

    public final void setActiveCategory(@Nullable Category category) {
        activeCategory = category;
        // Passes both the centered and the stored type so the adapter can show them apart; the
        // layout request follows only for a real category.
        adapter.setActiveCategoryType(category != null ? category.getType() : null, selectedCategoryType);
        if (category != null) {
            scrollContainer.requestLayout();
        }
    }

    /**
     * Selects baby size category.
     * @param category the category that have been selected
     */
    public final void selectCategory(@NonNull Category category) {
        // Changing the preference needs an account; without one, an auth prompt of type 0 is
        // requested and nothing is stored.
        final AccountInfo account = getAccountInfo();
        if (account.hasAccount()) {
            String type = category.getType();
            // Tapping the already stored type does nothing, so it is neither saved again nor
            // tracked twice.
            if (!TextUtils.equals(selectedCategoryType, type)) {
                saveBabySizeType(type);
                activeCategory = category;
                selectedCategoryType = type;
                adapter.setSelectedCategoryType(type);

                trackCategorySelect(type);
            }
        } else {
            requestAuthPrompt(0, Bundle.EMPTY);
        }
    }

    public final void applyBabySizes(@Nullable BabySizes babySizes) {
        // Skips a redelivery of the same result object; onDestroyView clears the field so a new
        // view's adapter is filled again.
        if (this.babySizes == babySizes) {
            return;
        }
        this.babySizes = babySizes;
        final BabySize babySize;
        final List<Sponsor> sponsors;

        if (babySizes == null || babySizes.getBabySizes().isEmpty()) {
            babySize = null;
            sponsors= null;
        } else {
            // Only the first entry of the result is displayed.
            babySize= babySizes.getBabySizes().get(0);
            sponsors = babySizes.getSponsors();
        }

        adapter.setBabySize(babySize, sponsors, selectedCategoryType);
        // Infinite scrolling is enabled only with at least two categories.
        adapter.setInfiniteModeEnabled(babySize != null && babySize.getCategories().size() >= 2);
        int activePosition = savedActivePosition;
        if (activePosition == RecyclerView.NO_POSITION) {
            final int activeCategoryIndex = indexOfCategory(
                babySize,
                selectedCategoryType
            );
            // Converts the category index into an adapter position, which can differ from the
            // index when infinite mode is on.
            activePosition = adapter.getAdapterPosition(activeCategoryIndex);
        }
        // The listener is called directly so the active category is set even if scrolling to the
        // position does not report a change.
        activeItemChangedListener.onActiveItemPositionChanged(activePosition);
        activeItemScrollHelper.scrollToPosition(activePosition);
    }

    public final void saveBabySizeType(String sizeType) {
        AccountInfo account = getAccountInfo();
        // Stores the type on the account, tells the account manager that the account state changed
        // (code 3), and refreshes home screen widgets that may show the size.
        account.setBabySizeType(sizeType);
        AccountManagerHelper.getInstance(getContext())
            .notifyAccountStateChanged(account.account, 3);
        FeedAppWidget.updateWidgets(getContext());
    }

    public final void trackCategorySelect(@NonNull String categoryType) {
        // Only these three types send a tracking event; any other type is stored but not tracked.
        switch(categoryType) {
            case "movieprops": {
                getTrackingManager().trackBabySizeSelectMovieProps();
                break;
            }
            case "fruits": {
                getTrackingManager().trackBabySizeSelectFruit();
                break;
            }
            case "nostalgia": {
                getTrackingManager().trackBabySizeSelectNostalgia();
                break;
            }
        }
    }

    public final void initUI(@NonNull View view) {
        CollapsingToolbarLayout collapsibleToolbar = view.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Context context = view.getContext();

        toolbarPainter = ToolbarPainter.getInstance(
            collapsibleToolbar,
            toolbar,
            UIUtils.getThemedAttributeColor(toolbar.getContext(), android.R.attr.textColorSecondary),
            UIUtils.getColor(context, R.color.neutral1_5)
        );
        // The painter runs as an app bar offset listener and is removed again in onDestroyView.
        toolbarPainter.setTitleVisibilityChangeEnabled(false);
        appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);

        recyclerView = view.findViewById(R.id.recycler);

        activeItemScrollHelper = new ActiveItemScrollHelper(recyclerView);
        activeItemScrollHelper.setActiveItemListener(activeItemChangedListener);

        adapter = new BabySizesAdapter(context, weekOfPregnancy);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new CenteringItemDecoration());
        // The callback is set last, so adapter events reach the fragment only after the list is
        // fully wired.
        adapter.setNotifyDataSetEnabled(true);
        adapter.setCallback(adapterCallback);

        progressView = view.findViewById(android.R.id.progress);
        scrollContainer = view.findViewById(R.id.scroll_container);
        new ViewPostTask(scrollContainer).post();
    }

    /**
     * Adds half of the unused width before the first item and after the last one, so that each end
     * item can be scrolled to the center.
     */
    public static class CenteringItemDecoration extends RecyclerView.ItemDecoration {
        public int lastWidth = -1;
        public int sideInset = -1;

        public CenteringItemDecoration() {
        }

        public void updateInset(View v, RecyclerView parent) {
            // Usable width is the list's measured width minus its horizontal padding; the inset is
            // recomputed only when this width changes.
            int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (width != lastWidth) {
                lastWidth = width;
                // The item width comes from the view's layout params, not its measured size.
                final int itemWidth = CommunityEntryViewHolder.validate(v.getLayoutParams()).width;
                // For a usable width of 1080 and an item width of 600, the inset is (1080 - 600)
                // >> 1 = 240; an item at least as wide as the list gets 0. While the width is not
                // positive, the previous inset is kept, which is -1 before the first positive
                // measurement.
                if (width > 0) {
                    sideInset = itemWidth < width ? (width - itemWidth) >> 1 : 0;
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            int position = holder.getBindingAdapterPosition();
            if (position == 0) {
                updateInset(view, parent);
                outRect.set(
                    outRect.left + sideInset,
                    outRect.top,
                    outRect.right,
                    outRect.bottom
                );
            } else if (position + 1 == state.getItemCount()) {
                updateInset(view, parent);
                outRect.set(
                    outRect.left,
                    outRect.top,
                    outRect.right + sideInset,
                    outRect.bottom
                );
            }
        }
    }
}
