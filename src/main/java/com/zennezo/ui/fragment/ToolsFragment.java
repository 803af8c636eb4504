/*
 * Shows the tools grid and sends each tap to the action for that tool: a link list screen, a
 * custom tab or link, or the feeding tracker flow. The feeding tracker depends on a per-user
 * status fetched through a loader; the adapter keeps that tool disabled until the result arrives
 * or no local user exists. Taps on the feeding tracker by a signed-out user start an authorization
 * prompt, and its action code comes back through onActionComplete, which reloads the status. While
 * the view exists, the nested ElevationController swaps the app bar's state list animator and puts
 * it back in onDestroyView.
 */
package com.zennezo.ui.fragment;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.Tools;
import com.zennezo.feeding.FeedingToolNewBadgeDecoration;
import com.zennezo.ui.AppBarProvider;
import com.zennezo.ui.LinkListWidgetActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.ToolsAdapter;
import com.zennezo.ui.decoration.NewToolsBadgeDecoration;
import com.zennezo.ui.feeding.FeedingActivity;
import com.zennezo.ui.feeding.promo.ChildrenFeedingsStatus;
import com.zennezo.ui.feeding.promo.FeedingChooseChildDialogFragment;
import com.zennezo.ui.feeding.promo.FeedingPromoActivity;
import com.zennezo.ui.feeding.promo.GetChildrenFeedingsLoader;
import com.zennezo.ui.feeding.promo.ToolsChildrenFeedingsStatus;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.tools.ToolsManager;
import com.qualalia.view.R;

/**
 * Provide list of tools allowed to user.
 */
public class ToolsFragment extends BaseAccountFragment
        implements ActionHandler.Callback, EntryClickListener<Tools>, DialogClickListener {

    public static final String TAG = FragmentUtils.getTag(ToolsFragment.class);

    public static final String DIALOG_CHOOSE_CHILD_TAG = TAG + ".DIALOG_CHOOSE_CHILD";

    /**
     * Both keys are written in onSaveInstanceState and read back in onViewCreated when a saved
     * state exists.
     */
    public static final String CHILDREN_FEEDING_STATUS_KEY = TAG + ".CHILDREN_FEEDING_STATUS";
    public static final String ROTATE_SCREEN_KEY = TAG + ".ROTATE_SCREEN";

    public RecyclerView recyclerView;
    public AppBarProvider appBarProvider;
    public ElevationController elevationController;
    public ChromeCustomTabs chromeCustomTabs;
    public ToolsAdapter toolsAdapter;
    /**
     * Stays null until the loader delivers a result or a saved state restores it; feeding tracker
     * taps do nothing while it is null.
     */
    public ToolsChildrenFeedingsStatus childrenFeedingsStatus;
    public ActionHandler<ToolsFragment> actionHandler;

    /**
     * Kept in a field so that onDestroy removes the same listener instance that onViewCreated
     * registered.
     */
    public final ToolsManager.OnNewBadgeStateChangedListener newBadgeObserver =
            this::invalidateDecorations;

    /**
     * Read in onResume to skip one screen-tracking call after the fragment is recreated from saved
     * state, then reset to false.
     */
    public boolean screenRotated = false;

    /**
     * Loader id 0 is the only id this class creates, inits or destroys, and the callbacks read the
     * user id from the arguments bundle built in loadChildrenFeedingsStatus.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<ChildrenFeedingsStatus>> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<ChildrenFeedingsStatus>>() {

        @NonNull
        @Override
        public Loader<LoaderResponse<ChildrenFeedingsStatus>> onCreateLoader(int id, @Nullable Bundle args) {
            if (id == 0) {
                return new GetChildrenFeedingsLoader(requireContext(),
                        args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID),
                        1
                );
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<ChildrenFeedingsStatus>> loader,
                                   LoaderResponse<ChildrenFeedingsStatus> data) {
            // Storing the status before re-enabling the tool means a tap handled after this line
            // already finds a non-null status.
            childrenFeedingsStatus = (ToolsChildrenFeedingsStatus) data.getData();
            toolsAdapter.disableFeedingTracker(false);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<ChildrenFeedingsStatus>> loader) {
            // no-op.
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both objects are built here, before onViewCreated, because setupRecyclerView needs the
        // app bar provider and onEntryClick needs the custom tabs helper.
        chromeCustomTabs = new ChromeCustomTabs(context);
        // Get callback if it exist.
        appBarProvider = CallbackUtils.getCallback(this, AppBarProvider.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionHandler = new ActionHandler<>(this);
        // Must run before the disableFeedingTracker call below, because toolsAdapter is created
        // inside setupRecyclerView.
        setupRecyclerView(view);
        ToolsManager.getInstance(requireContext()).observerNewTools(newBadgeObserver);
        if (savedInstanceState != null) {
            // A restored status lets feeding taps work even before the loader result is delivered
            // again.
            childrenFeedingsStatus = savedInstanceState.getParcelable(CHILDREN_FEEDING_STATUS_KEY);
            screenRotated = savedInstanceState.getBoolean(ROTATE_SCREEN_KEY);
        }
        // Disable until loading completed.
        toolsAdapter.disableFeedingTracker(true);
        // With a positive local user id, initLoader reuses an existing loader with id 0, so a
        // recreated view gets the earlier result instead of starting a fresh load.
        loadChildrenFeedingsStatus();
    }

    public final void setupRecyclerView(@NonNull View view) {
        Context context = requireContext();
        Resources resources = context.getResources();
        int spanCount = resources.getInteger(R.integer.tools_tab_grid_span_count);
        // The padding becomes the full outer gap in GridSpacingDecoration, and half of it is used
        // between neighbouring columns.
        int padding = resources.getDimensionPixelSize(R.dimen.default_padding2);
        toolsAdapter = new ToolsAdapter(context, this,
                RemoteConfigReader.getProvider(context).isRegistryBuilderToolEnabled());
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, padding));
        recyclerView.addItemDecoration(FeedingToolNewBadgeDecoration.getToolsInstance(recyclerView, this));
        recyclerView.addItemDecoration(NewToolsBadgeDecoration.getInstance(context));
        recyclerView.setAdapter(toolsAdapter);
        // The app bar provider found in onAttach must be present here, otherwise this call fails.
        elevationController = ElevationController.attach(appBarProvider.getAppBarLayout(), recyclerView);
    }

    @Override
    public void onEntryClick(View view, Tools tool) {
        // The URL resource is resolved for every tool before the switch, even for tools whose
        // branch does not use it.
        String link = getString(tool.getUrlResId());
        switch (tool) {
            case BABY_PRODUCTS:
                openLinkListWidget(link, R.string.tools_baby_products_fallback_link, "Baby_product_tool");
                break;
            case RECIPES:
                openLinkListWidget(link, R.string.tools_recipes_fallback_link, "Recipe_tool");
                break;
            case BABY_REGISTRY:
                // The link opens through the general helper only when the custom tab cannot be
                // launched.
                if (!chromeCustomTabs.launchUrl(link)) {
                    // Fallback.
                    openLink(link);
                }
                break;
            case FEEDING_TRACKER: {
                // The action code passed here must match the one checked in onActionComplete, or
                // the reload after sign-in never happens.
                if (!getAccountInfo().hasAccount()) {
                    // Continued in onActionComplete after authorization.
                    requestAuthPrompt(49374, Bundle.EMPTY);
                    return;
                }
                ToolsChildrenFeedingsStatus childrenStatus = this.childrenFeedingsStatus;
                if (childrenStatus == null) {
                    return;
                }
                // Type 1 opens the history of the first record's child, type 3 asks which child to
                // use, and type 2 opens the promo screen; any other value does nothing here but
                // still reaches the marking and tracking below.
                switch (childrenStatus.getActionType()) {
                    case 1:
                        openFeedingHistory(childrenStatus.getFirstRecord().first);
                        break;
                    case 3:
                        showChooseChildDialog();
                        break;
                    case 2: {
                        Intent i = new Intent(requireContext(), FeedingPromoActivity.class);
                        i.setData(FeedingPromoActivity.WTE_APP_URI_FEEDING_TOOLS_PROMO_WITH_ARTICLE);
                        startActivity(i);
                        break;
                    }
                }
                break;
            }
            default:
                openLink(link);
                break;
        }
        // Clear new mark.
        ToolsManager.getInstance(view.getContext()).markNotNew(tool);
        // Only the two early returns in the feeding tracker branch skip clearing the new mark and
        // tracking the tap.
        getTrackingManager().trackToolTap(tool);
    }


    public final void openFeedingHistory(@NonNull Child child) {
        getTrackingManager().trackFeedingHistoryTap(getTrackingSection(), getTrackingScreen());
        startActivity(FeedingActivity.buildHistoryIntent(requireContext(), getCached().getLocalUserId(), child.getLocalId()));
    }

    public final void showChooseChildDialog() {
        FragmentManager fm = getChildFragmentManager();
        // The tag lookup prevents a second dialog from stacking when the tile is tapped again
        // while one is showing.
        if (fm.findFragmentByTag(DIALOG_CHOOSE_CHILD_TAG) == null) {
            // Show dialog to choose child.
            Bundle args = new Bundle(1);
            // In this class the method is called only after onEntryClick has checked that the
            // status is not null.
            args.putParcelableArrayList(FeedingChooseChildDialogFragment.EXTRA_DIALOG_CHILDREN, childrenFeedingsStatus.getChildren());
            FeedingChooseChildDialogFragment dfragment = FeedingChooseChildDialogFragment.getInstance(args);
            dfragment.show(fm, DIALOG_CHOOSE_CHILD_TAG);
            trackChildSelectionScreen();
        }
    }

    public final void openLink(@NonNull String link) {
        Intent intent = UriOpenHelper.getInstance()
                .uri(link)
                .trackingProvider(this)
                .customTabs(chromeCustomTabs)
                .build(requireContext());
        // The helper may produce no intent, in which case the tap opens nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    public final void loadChildrenFeedingsStatus() {
        Bundle args = new Bundle();
        long localId = getCached().getLocalUserId();
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localId);
        LoaderManager lm = LoaderManager.getInstance(this);
        // Without a positive local user id there is nothing to load, so the tool is re-enabled and
        // any earlier loader is destroyed so that it delivers no stale result.
        if (localId > 0) {
            lm.initLoader(0, args, loaderCallbacks);
        } else {
            // Reset state.
            toolsAdapter.disableFeedingTracker(false);
            LoaderUtils.destroyLoader(lm, 0);
        }
    }

    /**
     * Redraws the badge decorations on every change; the flag passed in is not read.
     */
    private void invalidateDecorations(boolean newToolsAppeared) {
        recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the app bar animator and removes the scroll listener before the recycler view
        // goes away.
        elevationController.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToolsManager.getInstance(requireContext()).removeNewToolsObserver(newBadgeObserver);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(CHILDREN_FEEDING_STATUS_KEY, childrenFeedingsStatus);
        // Always true, so any recreation from saved state counts as a rotation in onResume.
        outState.putBoolean(ROTATE_SCREEN_KEY, true);
    }

    public final void openLinkListWidget(String url, @StringRes int title, String tag) {
        LinkListWidgetActivity.start(requireContext(), url, getString(title), tag, isTrackingAllowed());
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenTools(requireActivity(), getTrackingSection());
    }

    public final void trackChildSelectionScreen() {
        getTrackingManager().trackScreenChildSelectionSnowPlow(getTrackingSection());
    }

    public final void trackToolsTabScreen() {
        getTrackingManager().trackScreenToolsTabSnowPlow(getTrackingScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking is skipped when the last tracked screen has this fragment's id or the other
        // fixed id, or right after recreation; in the skip case only the rotation flag is cleared.
        if (isTrackingAllowed()) {
            // Avoid tracking the screen twice.
            if (getTrackingManager().getLastSnowplowScreen() != null
                    && (getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId())
                    || getTrackingManager().getLastSnowplowScreen().getId().equals("2ee73696814e4177b2e299a69fa53616")
                    || screenRotated)) {
                screenRotated = false;
            } else {
                trackToolsTabScreen();
            }
        }
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle arguments) {
        // none.
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle arguments) {
        // Only the choose-child dialog is handled, and its chosen child opens the feeding history.
        if (dialog == Dialogs.FEEDING_CHOOSE_CHILD) {
            Child child = arguments.getParcelable(FeedingChooseChildDialogFragment.EXTRA_DIALOG_CHOSEN_CHILD);
            openFeedingHistory(child);
        }
    }

    @Override
    public void onAuthorizationComplete(int actionCode, @Nullable Bundle args) {
        // The code and arguments are handed to the action handler created in onViewCreated.
        actionHandler.postAction(actionCode, args);
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        return "be208bf1eb944948bd3d7fea023a08bf";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Tools";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Tools";
    }

    @Nullable
    @Override
    public String getTrackingSubSource() {
        return "tools";
    }

    @Override
    public void onActionComplete(int actionCode, @Nullable Bundle args) {
        // Reacts only to the code sent by the signed-out feeding tracker tap and reloads the
        // status for the newly signed-in user.
        if (actionCode == 49374) {
            // Disable until loading completed.
            toolsAdapter.disableFeedingTracker(true);
            loadChildrenFeedingsStatus();
        }
    }

    /**
     * Gives each cell a full gap at the top and at the grid's outer edges and half a gap on inner
     * sides, so two neighbours together show one full gap; with span 3 and spacing 16, position 0
     * gets left 16 and right 8, position 1 gets 8 and 8, and position 2 gets 8 and 16.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        public final int spanCount;
        public final int spacing;
        public final int halfSpacing;

        public GridSpacingDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            // Integer division, so an odd spacing such as 15 gives 7 and inner gaps become 14.
            this.halfSpacing = spacing / 2;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildViewHolder(view).getBindingAdapterPosition();
            outRect.top = spacing;
            // A position divisible by the span count starts a row and gets the full left gap; the
            // right check uses position + 1 to find the last column.
            outRect.left = (position % spanCount == 0 ? spacing : halfSpacing);
            outRect.right = ((position + 1) % spanCount == 0 ? spacing : halfSpacing);
            // Bottom spacing goes to the row whose index equals (itemCount - 1) / spanCount.
            // Example: 7 items, span 3 gives 2, so position 6 gets it.
            if ((state.getItemCount() - 1) / spanCount == position / spanCount) {
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Changes the app bar's elevation animator while a recycler view is attached and remembers the
     * previous animator so that detach can put it back.
     */
    public static final class ElevationController {

        @NonNull
        public final AppBarLayout appBarLayout;
        public final RecyclerView recyclerView;
        public final StateListAnimator stateListAnimator;
        public AppBarScrollListener scrollListener;

        @NonNull
        public static ElevationController attach(@NonNull AppBarLayout appBarLayout, @NonNull RecyclerView recyclerView) {
            // The current animator is read before it is replaced, so the value saved in the
            // controller is the one the app bar had before.
            StateListAnimator sla = appBarLayout.getStateListAnimator();
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(appBarLayout.getContext(), R.animator.appbar_elevated2));
            ElevationController controller = new ElevationController(appBarLayout, recyclerView, sla);
            controller.attachScrollListener();
            return controller;
        }

        public ElevationController(@NonNull AppBarLayout appBarLayout, @NonNull RecyclerView recyclerView, StateListAnimator stateListAnimator) {
            this.appBarLayout = appBarLayout;
            this.recyclerView = recyclerView;
            this.stateListAnimator = stateListAnimator;
        }

        public final void attachScrollListener() {
            AppBarScrollListener ss = new AppBarScrollListener(appBarLayout);
            recyclerView.addOnScrollListener(ss);
            this.scrollListener = ss;
        }

        public void detach() {
            // The animator is set again only when it differs from the saved one.
            if (appBarLayout.getStateListAnimator() != stateListAnimator) {
                appBarLayout.setStateListAnimator(stateListAnimator);
            }
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
                // The listener is cleared after release, so a second detach call skips this block.
                scrollListener.release();
                scrollListener = null;
            }
        }
    }
}
