/*
 * Lists the items of one baby-size comparison category under a collapsing toolbar. onCreate reads
 * the category and the initial position from arguments. onViewCreated builds the RecyclerView with
 * an ImageAdapter, applies the account's detail setting through onAccountReady, attaches a scroll
 * listener tied to the app bar, and starts loader 0 for the category with loaderCallbacks.
 * onAccountReady turns the adapter's showDetails flag on or off from the m_msys profile value, the
 * same key that getAuthFeature declares.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;

import app.account.AccountProfile;
import app.adapter2.ImageAdapter;
import app.decor.InsetDividerDecoration;
import app.decor.SpacingItemDecoration;
import app.feed.ui.ScrollListener;
import app.feed.ui.TextBinder;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import state.StateStore;
import statebuilder.StateStoreBuilder;
import app.tracking4.ScreenSourceContext;

public class SizeComparisonCategoryFragment extends BaseCallbackFragment implements ContentMarker, ScrollOffsetProvider {

    /**
     * Prefixed with the simple class name. The same key names the category in the loader bundle.
     */
    public static final String BABY_SIZE_CATEGORY_KEY = SizeComparisonCategoryFragment.class.getSimpleName() + ".BABY_SIZE_CATEGORY";

    private static final int BABY_SIZE_COMPARISON_CATEGORY_LIST_LOADER_ID = 0;

    public ActionBarHelper viewModel;
    public CollapsingToolbarTinter collapsingHelper;
    public ImageAdapter adapter;
    public ScrollListener scrollListener;
    public RecyclerView recyclerView;
    public View progressView;
    public AppBarLayout appBarLayout;

    public String babySizeCategory;
    /**
     * Taken from arguments on first creation and set to -1 after recreation.
     */
    public int initialPosition;
    public TextBinder statusController;

    public final FeedingDispatcher loaderCallbacks = new FeedingDispatcher(this, 2);

    @NonNull
    @Override
    public final String getImageUrl() {
        return "homescreen";
    }

    @NonNull
    @Override
    public final String getDescription() {
        return "My_pregnancy";
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "5dd11ed7f07e48a9ad46db8f041bcd51";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "size_comparison_category";
    }

    /**
     * Names the m_msys profile key, which is the same key onAccountReady reads to decide
     * whether details are shown.
     */
    @Override
    public final StateStore getAuthFeature() {
        final StateStoreBuilder builder = new StateStoreBuilder(1);
        builder.add("m_msys");
        return builder.build();
    }

    @Override
    public final int getScrollOffset() {
        // Returns the resolved status_bar_background_alt color value, read from the context on
        // each call.
        return ContextCompat.getColor(requireContext(), R.color.status_bar_background_alt);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        viewModel = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: both reads below use args without a null check.
        final Bundle args = getArguments();
        //noinspection DataFlowIssue
        initialPosition = (savedInstanceState == null) ? args.getInt(IntentActions.BABY_SIZE_COMPARISON_CATEGORY_INITIAL_POSITION) : -1;
        babySizeCategory = args.getString(BABY_SIZE_CATEGORY_KEY);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View screenView = inflater.inflate(R.layout.screen_baby_size_comparison_category, container, false);
        final Toolbar toolbar = screenView.findViewById(R.id.toolbar);
        // The next line sets the up indicator to the close icon, which relies on the support
        // action bar existing after this setup.
        viewModel.setupToolbar(toolbar);

        ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        return screenView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CollapsingToolbarLayout collapsingLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        collapsingHelper = CollapsingToolbarTinter.attachWithDefaultColors(requireActivity(),
                collapsingLayout,
                toolbar);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(collapsingHelper);

        final TextView titleView = view.findViewById(R.id.title_text);
        // Copies the current action bar title into the header's title view.
        titleView.setText(((AppCompatActivity) getActivity()).getSupportActionBar().getTitle());

        final ImageLoader imageLoader = BitmapShaders.get(this);

        final TextView emptyView = view.findViewById(R.id.empty_text);
        statusController = new TextBinder(emptyView, 3, imageLoader);

        final Context context = view.getContext();

        recyclerView = view.findViewById(android.R.id.list);
        com.lansano.otpublishers.headless.Internal.Helper.b_2.v(recyclerView);

        final int cardSideMargin = view.getResources().getDimensionPixelSize(R.dimen.side_margin_standard);
        recyclerView.addItemDecoration(new SpacingItemDecoration(cardSideMargin));
        recyclerView.addItemDecoration(new InsetDividerDecoration(context, 3));
        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        adapter = new ImageAdapter(context, imageLoader);
        recyclerView.setAdapter(adapter);

        progressView = view.findViewById(android.R.id.progress);

        // This must run after the adapter is created, because onAccountReady dereferences
        // this.adapter.
        onAccountReady(getAccountProfile());

        // Setup scroll tracking.
        final AppBarLayout appBarLayout = this.appBarLayout;
        final RecyclerView list = this.recyclerView;
        // A listener left from an earlier view is removed and released before its replacement is
        // created.
        ScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            list.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }
        this.scrollListener
                = new ScrollListener(appBarLayout, 9);

        list.addOnScrollListener(this.scrollListener);
        // The loader receives only the category.
        final Bundle bundle = new Bundle(1);
        bundle.putString(BABY_SIZE_CATEGORY_KEY, babySizeCategory);
        loader2.LoaderManager.create(this).initLoader(
                BABY_SIZE_COMPARISON_CATEGORY_LIST_LOADER_ID,
                bundle,
                loaderCallbacks);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Only the offset listener is removed here. The scroll listener stays until onDetach or
        // the next onViewCreated.
        appBarLayout.removeOnOffsetChangedListener(collapsingHelper);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        final ScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            // recyclerView still holds the last view's list, because onDestroyView does not clear
            // it.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }
    }

    @NonNull
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        final ScreenSourceContext payload = new ScreenSourceContext(getParentTrackingInfo());
        payload.subSource = getImageUrl();
        // Example: category x gives the tactic size_comparison_x, and a null category gives
        // size_comparison_null.
        payload.tactic = "size_comparison_" + babySizeCategory;
        payload.section = "size_comparisons";
        payload.pageType = "category_list";
        return payload;
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Size_comparison_view_all";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(
                getActivity(),
                "Size_comparison_view_all",
                "My_pregnancy",
                null);
    }

    @Override
    public final void onAccountReady(@NonNull final AccountProfile ui) {
        // Skipped while the fragment has no host.
        if (getHost() != null) {
            final boolean show;
            // Example: an account whose m_msys value is m hides details. Any other value, a
            // missing value, or no account shows them.
            if (ui.hasAccount()) {
                show = !"m".equals(ui.getString("m_msys", null));
            } else {
                show = true;
            }
            final ImageAdapter adapter = this.adapter;
            // The list is rebound only when the flag actually changes, so repeated calls with the
            // same result cause no rebind.
            if (adapter.showDetails != show) {
                adapter.showDetails = show;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
