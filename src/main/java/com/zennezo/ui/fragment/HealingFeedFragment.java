/*
 * Shows a feed list and drives it through two loaders: id 0 for the feed itself and id 104, a
 * JournalModeLoader keyed by account. The feed type is either fixed by the TYPE_KEY argument or
 * follows the account's healing stage. onCreate settles currentType and restores adapterStates
 * before onViewCreated builds the FeedAdapter around them. refreshFeed, which every reload passes
 * through, needs the recyclerView and adapter that onViewCreated assigns. Whenever the followed
 * stage changes, the saved adapter states are dropped and the feed reloads from the top, and
 * lifecycle callbacks are forwarded to lifecycleTracker.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.content.commands.GroupStateCommand;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.utils.CommonUtils;

import java.util.Objects;

import app.account.AccountProfile;
import app.adapter2.FeedAdapter;
import app.adapter2.SelectionState;
import app.ui.animation.ScaleItemAnimator;
import content.articles.Article;
import app.decor.LineDecoration;
import app.decor.ItemSpacingDecoration;
import app.decor.SpacingItemDecoration;
import app.dialog2.InfoDialog;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import app.breastfeeding.JournalModeLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

public class HealingFeedFragment extends BaseCallbackFragment
        implements ScrollOffsetProvider {

    public static final String WELCOME_DIALOG_TAG_KEY =
            HealingFeedFragment.class.getName() + ".TAG_DIALOG_WELCOME";

    public static final String TYPE_KEY = HealingFeedFragment.class.getName() + ".TYPE";
    public static final String FEATURED_GROUP_GUID_KEY = HealingFeedFragment.class.getName() + ".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID";
    public static final String VIDEO_CONFIG_KEY = HealingFeedFragment.class.getName() + ".VIDEO_CONFIG";
    public static final String GROUP_KEY = HealingFeedFragment.class.getName() + ".GROUP";

    public static final String ADAPTER_STATES_KEY = HealingFeedFragment.class.getName() + ".ADAPTER_STATES";
    public static final String LAST_ARTICLE_GUID_KEY = HealingFeedFragment.class.getName() + ".LAST_HEALING_ARTICLE_GUID";

    /**
     * Receives a forwarded call on start, resume, pause, stop and view destruction.
     */
    public final RequestActionsFragment lifecycleTracker = new RequestActionsFragment();
    public final CommunityFeedCallbacks headerCallbacks = new CommunityFeedCallbacks(this);
    public final TabLoaderCallbacks tabLoaderCallbacks = new TabLoaderCallbacks(this, 0);
    public final AccountLoaderCallbacks accountCallbacks = new AccountLoaderCallbacks(this);
    public final TrackerItemListener trackerItemListener = new TrackerItemListener(this);
    /**
     * Serves loader 0 in loadFeed; headerCallbacks is a separate instance, set as the adapter's
     * header listener.
     */
    public final CommunityFeedCallbacks communityCallbacks = new CommunityFeedCallbacks(this);
    public final TabLoaderCallbacks alternateTabLoaderCallbacks = new TabLoaderCallbacks(this, 1);
    public final FeedCallbacks feedingCallbacks = new FeedCallbacks(this, 4);
    /**
     * This instance goes to the FeedAdapter, while accountCallbacks serves loader 104.
     */
    public final AccountLoaderCallbacks secondAccountCallbacks = new AccountLoaderCallbacks(this);
    public final TrackerItemListener secondTrackerItemListener = new TrackerItemListener(this);

    /**
     * True when the arguments fixed the type; onCreate, onAccountValidated and onRetryScheduled
     * then ignore the account's stage.
     */
    public boolean typeProvided;
    /**
     * -1 means no type yet; loadFeed and refreshFeed treat it as 0.
     */
    public int currentType = -1;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FeedAdapter adapter;
    /**
     * SelectionState values shared with the FeedAdapter. They are saved across recreation and
     * cleared whenever currentType changes, because they belong to the previous type.
     */
    public SparseArray adapterStates;
    /**
     * Only saved and restored within this class.
     */
    public String lastArticleGuid;

    /**
     * Created in onViewCreated, so onResume and onDestroyView rely on the view having been
     * created.
     */
    public FragmentMessageHandler impressionTracker;

    public View progressView;
    public Article article;

    public CustomSnackbar snackbar;

    @Override
    public final boolean isDisplayable() {
        return TrackingManager.isMissingOrInactive(article);
    }

    @Override
    public final String getLabel() {
        return "1e384f54acc440478bebd74ff24d92d4";
    }

    @Override
    public final String getSubtitle() {
        return "Healing_feed";
    }

    @Override
    public final String getDescription() {
        return "Healing";
    }

    @Override
    public final String getLink() {
        return "homescreen";
    }

    @Override
    public final String getImageUrl() {
        return "homescreen";
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager tracker = getTracker();
        tracker.trackScreenView(requireActivity(), "Healing_feed", "Healing", null);
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        tracker.trackScreenViewPage(this);
    }

    @Override
    public final boolean isScreenTrackable() {
        // Screen tracking also waits until an article is set.
        return super.isScreenTrackable() && article != null;
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Starts from the parent's tracking context and overrides five fields; all other fields
        // pass through unchanged.
        ScreenSourceContext msc = new ScreenSourceContext(getParentTrackingInfo());
        msc.subSource = "homescreen";
        msc.tactic = "homescreen_healing_feed";
        msc.section = "healing";
        msc.pageType = "feed";
        msc.contentStage = "healing";
        return msc;
    }

    public final void setProgressVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the layout space. Once an article is set, the bar stays
        // hidden even when show is true.
        progressView.setVisibility(show && article == null ? View.VISIBLE : View.INVISIBLE);
    }

    public final void loadFeed(boolean recreate) {
        setProgressVisible(true);
        int type = currentType;
        if (type == -1) {
            type = 0;
        }
        Bundle args = new Bundle(2);
        args.putInt(TYPE_KEY, type);
        // The account is taken from the presenter's auth state at call time.
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
        loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
        // recreate selects restartLoader instead of initLoader for the same id 0 and callbacks.
        if (recreate) {
            lm.restartLoader(0, args, communityCallbacks);
        } else {
            lm.initLoader(0, args, communityCallbacks);
        }
    }

    /**
     * Shows the welcome dialog titled with the group and schedules a join command for the current
     * account. It logs the join only when TrackingManager.isMissingOrInactive accepts the article.
     */
    public final void onHealingArticleSelected(Group2 group) {
        AccountSettings settings = presenter.getAuthState();
        Context context = requireContext();
        Account account = settings.account;

        String title = group.title.toString();
        InfoDialog dialog = InfoDialog.newInstance(requireContext(), title);
        dialog.show(getChildFragmentManager(), WELCOME_DIALOG_TAG_KEY);

        GroupStateCommand.createJoin(account, group).schedule(context, null);

        if (TrackingManager.isMissingOrInactive(this.article)) {
            getTracker().trackJoinGroup("Healing", "Healing_feed", group.title.toString(), group.attachments);
        }
    }

    @Override
    public final void onAccountValidated(AccountProfile request, AccountSettings settings) {
        int newType;
        boolean reset = false;
        // For example, currentType 1 and stage 2 clear the states, set currentType to 2 and call
        // refreshFeed(true, true), which scrolls to the top and restarts loader 0. An unchanged
        // stage gives refreshFeed(false, false).
        if (!typeProvided && (newType = request.getHealingStage()) != currentType) {
            adapterStates.clear();
            currentType = newType;
            reset = true;
        }
        refreshFeed(reset, reset);
    }

    @Override
    public final void onAuthResultReceived(int requestCode, Bundle data) {
        // Only request code 1 carries a group; a missing group is ignored.
        if (requestCode == 1) {
            Group2 group = AppHelpers.getParcelableCompat(data, GROUP_KEY, Group2.class);
            if (group != null) {
                onHealingArticleSelected(group);
            }
        }
    }

    /**
     * Runs the same stage check as onAccountValidated, but reads the stage from getCurrentRequest.
     */
    @Override
    public final void onRetryScheduled(long id, boolean scheduled) {
        int newType;
        boolean reset = false;
        AccountProfile accountProfile = getCurrentRequest();
        if (!typeProvided && (newType = accountProfile.getHealingStage()) != currentType) {
            adapterStates.clear();
            currentType = newType;
            reset = true;
        }

        refreshFeed(reset, reset);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_healing_feed, container, false);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved even when the arguments fixed the type; onCreate prefers the argument value in
        // that case.
        outState.putInt(TYPE_KEY, currentType);
        outState.putSparseParcelableArray(ADAPTER_STATES_KEY, adapterStates);
        outState.putString(LAST_ARTICLE_GUID_KEY, lastArticleGuid);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = requireArguments();
        int argType = args.getInt(TYPE_KEY, -1);

        typeProvided = argType != -1;
        // The saved type is only a fallback when the arguments did not fix one.
        if (!typeProvided && savedInstanceState != null) {
            argType = savedInstanceState.getInt(TYPE_KEY, -1);
        }
        currentType = argType;

        SparseArray states = null;
        if (savedInstanceState != null) {
            states = CommonUtils.getSparseParcelableArrayCompat(savedInstanceState, ADAPTER_STATES_KEY, SelectionState.class);
        }
        // Falls back to an empty array when there is no saved state or nothing was stored under
        // the key.
        adapterStates = states == null ? new SparseArray<>() : states;

        AccountProfile accountProfile = getCurrentRequest();
        // Reconciles the type with the account: a saved type 1 with a current stage of 3 clears
        // the restored states and leaves currentType at 3. Unlike the later callbacks, this starts
        // no reload, because the view does not exist yet.
        if (!typeProvided && (argType = accountProfile.getHealingStage()) != currentType) {
            adapterStates.clear();
            currentType = argType;
        }

        if (savedInstanceState != null) {
            lastArticleGuid = savedInstanceState.getString(LAST_ARTICLE_GUID_KEY);
        }
    }

    @Override
    public final int getScrollOffset() {
        // Returns the resolved color int of heal_color_accent.
        return androidx.core.content.ContextCompat.getColor(requireContext(), R.color.heal_color_accent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        lifecycleTracker.runRefresh();
    }

    @Override
    public final void onResume() {
        super.onResume();
        lifecycleTracker.runReload();
        impressionTracker.resume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleTracker.runRetryAlt();
    }

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleTracker.runPrivacy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Runs the tracker's retry step before unregistering everything, then drops queued
        // impression messages and any shown or queued snackbar.
        lifecycleTracker.runRetry();
        lifecycleTracker.unregisterAll();

        impressionTracker.clearPendingMessages();

        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        Resources resources = context.getResources();
        // One animator instance is shared by the RecyclerView and the FeedAdapter.
        ScaleItemAnimator itemAnimator = new ScaleItemAnimator(resources);

        progressView = view.findViewById(android.R.id.progress);

        recyclerView = view.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        // Decorations are applied in the order they are added.
        recyclerView.addItemDecoration(new SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.feed_padding)));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(context));
        recyclerView.addItemDecoration(new LineDecoration(context, 0));
        recyclerView.addItemDecoration(new app.dailydeals.SpacingItemDecoration(context, 5));

        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);
        SparseArray states = adapterStates;

        adapter = new FeedAdapter(
                context,
                secondAccountCallbacks,
                states,
                BitmapShaders.getImageLoader(this),
                itemAnimator,
                feedingCallbacks,
                this
        );
        adapter.headerListener = headerCallbacks;
        adapter.footerListener = trackerItemListener;
        recyclerView.setAdapter(adapter);

        this.impressionTracker = new FragmentMessageHandler(this, 3);

        // Must follow the adapter assignment, because refreshFeed reads adapter.selectedIndex and
        // may call buildItems.
        refreshFeed(false, false);

        Account account = getCurrentRequest().account;

        loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
        Bundle botArgs = new Bundle(1);
        botArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
        // An existing loader 104 that holds a different account is restarted with the current one;
        // otherwise initLoader is used.
        JournalModeLoader loader = (JournalModeLoader) lm.getLoader(104);
        if (loader != null && !Objects.equals(loader.getAccount(), account)) {
            lm.restartLoader(104, botArgs, accountCallbacks);
        } else {
            lm.initLoader(104, botArgs, accountCallbacks);
        }
    }

    /**
     * force restarts loader 0 instead of initialising it, and the scroll to the top happens only
     * when both flags are true.
     */
    public final void refreshFeed(boolean force, boolean showGroupHeader) {
        BaseTransientBottomBar<?> s = snackbar;
        // Dismissed on every refresh, even when type 4 then ends the call early.
        if (s != null && s.isShownOrQueued()) {
            s.dismiss();
        }

        int type = currentType;
        if (type == -1) {
            type = 0;
        }
        // Type 4 stops here with no adapter change and no load.
        if (type == 4) {
            return;
        }

        if (force && showGroupHeader) {
            recyclerView.scrollToPosition(0);
        }
        // Items are rebuilt only when the type differs from the one the adapter shows.
        if (adapter.selectedIndex != type) {
            adapter.selectedIndex = type;
            adapter.buildItems();
        }

        loadFeed(force);
    }

}
