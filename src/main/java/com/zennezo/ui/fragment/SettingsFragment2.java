/*
 * Builds a settings screen with two row lists, one of Child rows and one of MemoryRecord rows,
 * plus header, profile and link rows whose visibility follows the account profile. onViewCreated
 * finds the views, registers a content observer on Children.CONTENT_URI, pre-binds rows from the
 * stored profile and starts loader 1 for the record list; loadProfile does the same for the child
 * list with loader 0. bindItems and bindList reuse, inflate or trim row views and skip work when
 * given a list equal to the last one; bindItems also sets hasActiveItem and hasPendingItems, which
 * updateVisibility and handleMenuAction read. Link clicks go through handleMenuAction, which opens
 * SettingsActivity when the auth state allows it and otherwise defers through executeRequest.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.R;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;

import app.account.AccountProfile;
import app.consent.util.IntentActions;
import app.delegate2.ViewCallbacks;
import app.feed.ui.FeedingEntryViewHolder;
import app.feed.ui.ProfileInfo;
import app.feed.ui.RadioHolder;
import app.feed.ui.RadioViewHolder;
import app.feed.ui.SelectableHolder;
import app.error.MappingUtils;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.community2.DelayedRefreshObserver;
import app.sync2.Children;
import app.sync2.ThrottledContentObserver;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.feed.model.AccountSettings;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SettingsFragment2 extends BaseCallbackFragment implements View.OnClickListener {

    /**
     * Shared by the SelectableHolder rows and the FeedingEntryViewHolder rows built in bindItems
     * and bindList.
     */
    public final ViewCallbacks viewPool = new ViewCallbacks(16);
    /**
     * Passed to loader 0 in loadProfile.
     */
    public final MultiCallbacks profileLoaderCallbacks = new MultiCallbacks(this, 14);
    /**
     * Passed to loader 1 in onViewCreated.
     */
    public final FragmentCallbacks listLoaderCallbacks = new FragmentCallbacks(this, 0);
    /**
     * Click target for header, profile and child rows; onClick also reaches handleMenuAction
     * through its target.
     */
    public final FragmentCallbackHolder itemClickListener = new FragmentCallbackHolder(this, 17);
    /**
     * Click target for the record rows built in bindList.
     */
    public final FeedingDispatcher removeClickListener = new FeedingDispatcher(this, 16);
    public ViewGroup itemContainer;
    public View emptyView;
    public TextView addButton, actionText;
    public TextView settingsText;
    public View headerDivider, profileView, footerDivider, addDivider;
    public View actionDivider;
    public View headerView;
    public View sectionView;
    public RadioHolder headerHolder;
    public RadioViewHolder footerHolder;
    public View hintView;
    public TextView hintText;
    /**
     * Last list given to bindItems; compared with Objects.equals to skip rebinding, and reset to
     * null in onDestroyView.
     */
    public List items;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    public DelayedRefreshObserver contentObserver;
    /**
     * Set by bindItems: true when any child has reported a birth.
     */
    public boolean hasActiveItem;
    /**
     * Set by bindItems: true when any child has not reported a birth; it hides the add-pregnancy
     * link, the profile row and the action link.
     */
    public boolean hasPendingItems;

    // List
    public ViewGroup listContainer;
    public View emptyListView;
    public View countView;
    /**
     * Last list given to bindList; same skip rule as items.
     */
    public List itemList;

    /** Opens the settings screen of the stored record when that record can be edited. */
    public static void openRecordSettings(SettingsFragment2 fragment) {
        MemoryRecord record = AccountProfile.loadHealingMode(fragment.getAccountProfile());
        if (record != null && record.memoryEnabled) {
            Context context = fragment.requireContext();
            Intent intent = new Intent(context, SettingsActivity.class);
            // The outer bundle picks the SettingsActivity screen type, the nested bundle under
            // FRAGMENT_ARGS_KEY carries the screen arguments, and putChildExtras adds the account
            // row id and the record.
            Bundle extras = new Bundle(2);
            extras.putInt(SettingsActivity.TYPE_KEY, 2);
            Bundle screenArgs = new Bundle(1);
            screenArgs.putInt(MemoryRecordFragment.EXTRA_TYPE, 1);
            extras.putBundle(SettingsActivity.FRAGMENT_ARGS_KEY, screenArgs);
            SettingsActivity.putChildExtras(extras, fragment.getAccountProfile().getRowId(), record);
            intent.putExtras(extras);
            fragment.startActivity(intent);
        }
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Wraps the parent's tracking context and overrides only its tactic.
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.tactic = "settings";
        return context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.u_settings_v2, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each id must exist in u_settings_v2; findViewById returns null otherwise and the
        // setOnClickListener calls below would throw.
        itemContainer = view.findViewById(R.id.childrenList);
        emptyView = view.findViewById(R.id.emptyChildren);
        addButton = view.findViewById(R.id.addChildLink);
        addButton.setOnClickListener(this);
        addButton.setText(R.string.a_settings_menu_link_add_pregnancy);
        settingsText = view.findViewById(R.id.settingsText);
        settingsText.setOnClickListener(this);
        settingsText.setText(R.string.add_child);
        actionText = view.findViewById(R.id.actionLink);
        actionText.setOnClickListener(this);
        actionText.setText(R.string.settings_action_link);
        actionDivider = view.findViewById(R.id.actionDivider);
        sectionView = view.findViewById(R.id.sectionChildren);
        addDivider = view.findViewById(R.id.addChildDivider);
        hintView = view.findViewById(R.id.hintChildren);
        hintText = view.findViewById(R.id.reportBirth);
        hintText.setOnClickListener(this);
        hintText.setText(R.string.missed_to_report_birth_child);
        headerDivider = view.findViewById(R.id.stopRepDivider);
        headerView = view.findViewById(R.id.stopPregnancy);
        // headerView and profileView are two-line rows with text1, text2 and icon1; the header's
        // text2 is cleared here and filled later by updateVisibility.
        TextView title1 = headerView.findViewById(android.R.id.text1);
        title1.setText(R.string.tracking_mode_entry_title);
        TextView title2 = headerView.findViewById(android.R.id.text2);
        title2.setText(null);
        ImageView icon1 = headerView.findViewById(android.R.id.icon1);
        icon1.setImageResource(R.drawable.settings_stop_pregnancy);
        // Both holders share itemClickListener, so taps on these rows reach the same handler as
        // child rows.
        headerHolder = new RadioHolder(headerView, itemClickListener);
        profileView = view.findViewById(R.id.editProfile);
        footerHolder = new RadioViewHolder(profileView, itemClickListener);
        footerDivider = view.findViewById(R.id.editProfDivider);
        // List
        listContainer = view.findViewById(R.id.memoryList);
        emptyListView = view.findViewById(R.id.emptyMemories);
        countView = view.findViewById(R.id.memoriesCount);

        // Registered with notifyForDescendants false, so only notifications on
        // Children.CONTENT_URI itself trigger it, not those on URIs below it.
        contentObserver = new DelayedRefreshObserver(this);
        getContext().getContentResolver().registerContentObserver(
                Children.CONTENT_URI, false, contentObserver);

        // Runs before any binding, so it uses whatever hasPendingItems holds at this point, false
        // on first show; bindItems calls it again once the flags are known.
        updateVisibility();
        loadProfile(false, false);
        // Loader
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        AccountProfile accountProfile = getAccountProfile();
        if (accountProfile.hasAccount()) {
            // Only an empty container is pre-filled from the stored record, so rows already bound
            // are not replaced; a record counts only if healingActive and memoryEnabled are both
            // set.
            if (listContainer.getChildCount() == 0) {
                MemoryRecord record = AccountProfile.loadHealingMode(accountProfile);
                bindList(record != null && record.healingActive && record.memoryEnabled
                        ? Collections.singletonList(record) : null);
            }
            // Load data
            setListEnabled(true);
            Bundle args = new Bundle(1);
            args.putLong(IntentActions.EXTRA_ACCOUNT_ROW_ID, accountProfile.getRowId());
            // initLoader reuses an existing loader 1 and its result instead of starting over, so
            // recreating the view does not force a reload.
            loaderManager.initLoader(1, args, listLoaderCallbacks);
        } else {
            NavigationUtils.destroyLoader(loaderManager, 1);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // conceptionType is used directly as an index into upcoming_plan_section_header, so it
        // must lie within that array or this throws ArrayIndexOutOfBoundsException; the row is
        // refilled on every resume so it shows the profile's current value.
        int planIndex = AccountProfile.loadTryingToConceive(getAccountProfile()).conceptionType;
        String statusText = getResources().getStringArray(R.array.upcoming_plan_section_header)[planIndex];
        TextView planTitle = profileView.findViewById(android.R.id.text1);
        planTitle.setText(R.string.trying_to_conceive_feeds_title);
        TextView planSubtitle = profileView.findViewById(android.R.id.text2);
        planSubtitle.setText(statusText);
        ImageView planIcon = profileView.findViewById(android.R.id.icon1);
        planIcon.setImageResource(R.drawable.settings_tracking_pregnancy_list);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (contentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(contentObserver);
            ThrottledContentObserver observer = contentObserver;
            // Removing the pending runnable stops a throttled refresh queued before unregistering
            // from running after the view is gone.
            observer.handler.removeCallbacks(observer.pendingRunnable);
        }
        // Clearing the cached lists makes the next bindItems and bindList after view recreation
        // rebuild rows instead of returning early on an equal list.
        items = null;
        itemList = null;
    }

    @Override
    public final void onRetryScheduled(final long id, boolean isNetworkAvailable) {
        // A scheduled retry only refreshes the header, profile and link rows.
        updateVisibility();
    }

    @Override
    public final void onClick(View view) {
        // Three links go through itemClickListener.target, which must be a SettingsFragment2 for
        // the cast, while the report-birth link calls this fragment directly; add pregnancy maps
        // to action 1, add child to 2, report birth to 3 and the action link to 4.
        int viewId = view.getId();
        FragmentCallbackHolder callback = itemClickListener;
        if (viewId == R.id.addChildLink) {
            ((SettingsFragment2) callback.target).handleMenuAction(1, Bundle.EMPTY);
        } else if (viewId == R.id.settingsText) {
            ((SettingsFragment2) callback.target).handleMenuAction(2, Bundle.EMPTY);
        } else if (viewId == R.id.actionLink) {
            ((SettingsFragment2) callback.target).handleMenuAction(4, Bundle.EMPTY);
        } else if (viewId == R.id.reportBirth) {
            handleMenuAction(3, Bundle.EMPTY);
        }
    }

    @Override
    public final String getLabel() {
        return getParentTrackingId();
    }

    @Override
    public final void onAuthResultReceived(int requestCode, Bundle extras) {
        // Replays the deferred action together with the extras returned with it.
        handleMenuAction(requestCode, extras);
    }

    @Override
    public final String getCategory() {
        return getParentScreenKey();
    }

    @Override
    public final String getText2() {
        return getParentPageViewId();
    }

    /**
     * Actions 1 to 4 open SettingsActivity with matching extras when the session is signed in.
     * Otherwise the item id is passed on as the request code. onAuthResultReceived hands request
     * codes back here, so each code must keep its case.
     */
    public final void handleMenuAction(final int itemId, final Bundle extras) {
        // Any itemId outside 1 to 4 does nothing when this check passes.
        if (presenter.getAuthState().shouldSync(1)) {
            switch (itemId) {
                case 1: {
                    TrackingManager tracking = getTracker();
                    tracking.trackAddPregnancyLinkClick(this, getString(R.string.add_pregnancy), "settings");
                    Intent intent = new Intent(requireContext(), SettingsActivity.class)
                        .putExtras(SettingsActivity.buildFragmentArgs("settings"));
                    startActivity(intent);
                    break;
                }
                case 2: {
                    // The tracked title matches the text bindItems put on settingsText: the
                    // already-added variant once any child exists.
                    int titleId = hasActiveItem || hasPendingItems ?
                            R.string.a_settings_menu_link_add_child_already_added : R.string.add_child;
                    TrackingManager tracking = getTracker();
                    tracking.trackAddChildLinkClick(this, getString(titleId), "settings");
                    Context context = requireContext();
                    Intent intent = new Intent(context, SettingsActivity.class)
                            .putExtras(SettingsActivity.buildFragmentArgsWithFlag("settings"));
                    startActivity(intent);
                    break;
                }
                case 3: {
                    TrackingManager tracking = getTracker();
                    tracking.trackReportBirthLinkClick(this, "settings_direct");
                    Context context = requireContext();
                    // ProfileInfo supplies the stage string passed with the report-birth extras.
                    ProfileInfo profileInfo = ProfileInfo.createWithContext(getAccountProfile(), context);
                    Intent intent = new Intent(requireContext(), SettingsActivity.class)
                            .putExtras(SettingsActivity.buildArgsWithTwoStrings(profileInfo.stage, "settings_direct"));
                    startActivity(intent);
                    break;
                }
                case 4: {
                    final TrackingManager tracking = getTracker();
                    tracking.trackAddTtcLinkClick(this, "settings");

                    Intent intent = new Intent(requireContext(), SettingsActivity.class)
                            .putExtras(SettingsActivity.buildGroupArgs(getAction2().tactic));
                    startActivity(intent);
                    break;
                }
            }
        } else {
            executeRequest(itemId, 0, extras);
        }
    }

    /**
     * restart discards loader 0 and starts a new one with the current args, while init keeps an
     * existing one; force rebinds the child rows from the stored profile even when rows already
     * exist. onAccountValidated passes true for both.
     */
    public final void loadProfile(final boolean restart, final boolean force) {
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        AccountProfile accountProfile = getAccountProfile();
        if (accountProfile.hasAccount()) {
            if (force || itemContainer.getChildCount() == 0) {
                Child child = AccountProfile.loadChild(accountProfile);
                // Only a live stored child is pre-bound; otherwise null clears the rows.
                bindItems(child != null && child.isLive ?
                    Collections.singletonList(child) : null);
            }
            // Load data
            setControlsEnabled(true);
            Bundle args = new Bundle(1);
            args.putLong(IntentActions.EXTRA_ACCOUNT_ROW_ID, accountProfile.getRowId());
            MultiCallbacks callback = profileLoaderCallbacks;
            if (restart) {
                loaderManager.restartLoader(0, args, callback);
            } else {
                loaderManager.initLoader(0, args, callback);
            }
        } else {
            // With no account loader 0 is removed and the rows keep their last binding.
            NavigationUtils.destroyLoader(loaderManager, 0);
        }
    }

    public final void bindItems(final List in) {
        // sectionView is null before onViewCreated, so nothing is bound then; an equal list also
        // returns early, keeping the flags and rows as they are.
        if (sectionView == null || Objects.equals(items, in)) {
            // Nothing to do here.
            return;
        }
        items = in;
        boolean hasItem = false, hasPendingItem = false;
        if (in != null) {
            // A child without a reported birth counts as pending, any other as active; a list
            // holding both kinds sets both flags. Example: one born and one unborn child give
            // hasActiveItem true and hasPendingItems true.
            for (Iterator i = in.iterator(); i.hasNext(); ) {
                final Child c = (Child) i.next();
                if (!c.hasReportedBirth) {
                    hasPendingItem = true;
                } else {
                    hasItem = true;
                }
            }
        }
        hasActiveItem = hasItem;
        hasPendingItems = hasPendingItem;
        AccountProfile account = getAccountProfile();
        // getDueDateOrDefault returns Long.MIN_VALUE when there is no due date, and
        // PhotoTransform.TYPE_ONE is used instead of a PregnancyTimeline then.
        long dueDate = account.getDueDateOrDefault();
        boolean isBabyBorn = account.isBabyBorn();
        long nowInMillis = System.currentTimeMillis();
        PregnancyProgress timeline = dueDate != Long.MIN_VALUE ?
                new PregnancyTimeline(dueDate, nowInMillis) : PhotoTransform.TYPE_ONE;
        // The hint shows only when isWeekValid holds for the birth state and getPageCount with 7
        // reaches at least 30.
        boolean showHint = timeline.isWeekValid(isBabyBorn) &&
                MappingUtils.getPageCount(timeline, 7) >= 30;
        int hintState = showHint ? View.VISIBLE : View.GONE;
        hintView.setVisibility(hintState);
        hintText.setVisibility(hintState);
        // The children section shows once any child, active or pending, is in the list.
        int childrenState = (hasPendingItem || hasItem) ? View.VISIBLE : View.GONE;
        sectionView.setVisibility(childrenState);
        // Called after the flags are stored, since updateVisibility reads hasPendingItems.
        updateVisibility();
        // A pending child hides the add-pregnancy link and its divider.
        int addChildState = !hasPendingItem ? View.VISIBLE : View.GONE;
        addButton.setVisibility(addChildState);
        addDivider.setVisibility(addChildState);
        int textId = !hasItem && !hasPendingItem
                ? R.string.add_child
                : R.string.a_settings_menu_link_add_child_already_added;
        settingsText.setText(textId);
        if (in != null) {
            LayoutInflater lf = null;
            // Row i reuses the view already at index i through the holder stored in its tag, and
            // only missing positions inflate item_action_v2; the inflater is created once, on
            // first need.
            for (int i = 0, size = in.size(); i < size; i++) {
                Child c = (Child) in.get(i);
                View v = itemContainer.getChildAt(i);
                if (v != null) {
                    SelectableHolder holder = (SelectableHolder) v.getTag(R.layout.item_action_v2);
                    holder.bind(c, false);
                } else {
                    if (lf == null) {
                        lf = LayoutInflater.from(itemContainer.getContext());
                    }
                    View view = lf.inflate(R.layout.item_action_v2, itemContainer, false);
                    SelectableHolder holder = new SelectableHolder(view, viewPool, itemClickListener);
                    holder.bind(c, false);
                    holder.itemView.setTag(R.layout.item_action_v2, holder);
                    itemContainer.addView(holder.itemView);
                }
            }
            final ViewGroup container = itemContainer;
            // Rows beyond the list are removed. Example: 3 rows and a 1-item list rebind row 0 and
            // remove 2 views starting at index 1.
            if (in.size() < container.getChildCount()) {
                container.removeViews(in.size(), container.getChildCount() - in.size());
            }
        } else {
            // null clears every row; an empty list skips the loop and the trim above removes every
            // row.
            itemContainer.removeAllViews();
        }
    }

    public final void bindList(final List in) {
        // Same reuse, inflate and trim scheme as bindItems but for MemoryRecord rows clicked
        // through removeClickListener; countView null means the view is not built yet.
        if (countView == null || Objects.equals(itemList, in)) {
            // Nothing to do here.
            return;
        }
        this.itemList = in;
        if (in != null) {
            LayoutInflater lf = null;
            for (int i = 0, size = in.size(); i < size; i++) {
                MemoryRecord c = (MemoryRecord) in.get(i);
                View v = listContainer.getChildAt(i);
                if (v != null) {
                    FeedingEntryViewHolder holder = (FeedingEntryViewHolder) v.getTag(R.layout.item_action_v2);
                    holder.bind(c);
                } else {
                    if (lf == null) {
                        lf = LayoutInflater.from(listContainer.getContext());
                    }
                    View view = lf.inflate(R.layout.item_action_v2, listContainer, false);
                    FeedingEntryViewHolder holder = new FeedingEntryViewHolder(view, viewPool, removeClickListener);
                    holder.bind(c);
                    holder.itemView.setTag(R.layout.item_action_v2, holder);
                    listContainer.addView(holder.itemView);
                }
            }
            final ViewGroup container = listContainer;
            if (in.size() < container.getChildCount()) {
                container.removeViews(in.size(), container.getChildCount() - in.size());
            }
        } else {
            listContainer.removeAllViews();
        }
        // countView shows only for a non-empty list, so null and empty both hide it.
        countView.setVisibility(in == null || in.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * disable true turns off every child row, both link texts and the header and profile rows;
     * emptyView appears only when disabling with no child rows. emptyView and headerHolder being
     * null means the view is not built, and that part is skipped.
     */
    public final void setControlsEnabled(boolean disable) {
        if (emptyView != null) {
            int childCount = itemContainer.getChildCount();
            boolean enabled = !disable;
            // Holders are read from the tag set in bindItems, so every child of itemContainer must
            // have been added there.
            for (int i = childCount - 1; i >= 0; i--) {
                View v = itemContainer.getChildAt(i);
                if (v != null) {
                    SelectableHolder holder = (SelectableHolder) v.getTag(R.layout.item_action_v2);
                    holder.setEnabled(enabled);
                }
            }
            addButton.setEnabled(enabled);
            settingsText.setEnabled(enabled);
            emptyView.setVisibility(childCount <= 0 && disable ? View.VISIBLE : View.GONE);
        }
        // Profile
        final boolean enabled = !disable;
        if (headerHolder != null) {
            RadioHolder headerHolder = this.headerHolder;
            // radio, radioButton and detailView may be null, so only those are checked; label and
            // labelView are used directly.
            if (headerHolder.radio != null) {
                headerHolder.radio.setEnabled(enabled);
            }
            headerHolder.label.setEnabled(enabled);
            headerHolder.itemView.setEnabled(enabled);
            RadioViewHolder footerHolder = this.footerHolder;
            if (footerHolder.radioButton != null) {
                footerHolder.radioButton.setEnabled(enabled);
            }
            footerHolder.labelView.setEnabled(enabled);
            if (footerHolder.detailView != null) {
                footerHolder.detailView.setEnabled(enabled);
            }
            footerHolder.itemView.setEnabled(enabled);
        }
    }

    /**
     * Same pattern for record rows: optional icon, action and check box views are skipped when
     * null, and emptyListView appears only when disabling an empty list.
     */
    public final void setListEnabled(boolean disable) {
        if (emptyListView != null) {
            int childCount = listContainer.getChildCount();
            boolean enabled = !disable;
            for (int i = childCount - 1; i >= 0; i--) {
                View v = listContainer.getChildAt(i);
                if (v != null) {
                    FeedingEntryViewHolder holder = (FeedingEntryViewHolder) v.getTag(R.layout.item_action_v2);
                    if (holder.iconView != null) {
                        holder.iconView.setEnabled(enabled);
                    }
                    holder.titleView.setEnabled(enabled);
                    holder.subtitleView.setEnabled(enabled);
                    if (holder.actionView != null) {
                        holder.actionView.setEnabled(enabled);
                    }
                    if (holder.checkBox != null) {
                        holder.checkBox.setEnabled(enabled);
                    }
                    holder.itemView.setEnabled(enabled);
                }
            }
            emptyListView.setVisibility(childCount <= 0 && disable ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateVisibility() {
        // headerHolder is null before onViewCreated, which makes this a no-op then.
        if (headerHolder != null) {
            AccountProfile account = getAccountProfile();
            int healingTolerance = account.getHealingTolerance();
            // Example: healingTolerance 0 hides the header row; -1 shows it with
            // always_stop_pregnancy even with pending children; any other value shows it with
            // add_child_stop_optional_pregnancy unless a child is pending.
            boolean showTracker = healingTolerance != 0;
            boolean isTrackerRequired = healingTolerance == -1;
            int state = !showTracker || (!isTrackerRequired && hasPendingItems) ? View.GONE : View.VISIBLE;
            headerHolder.itemView.setVisibility(state);
            headerDivider.setVisibility(state);

            Resources res = getResources();
            int textResId = isTrackerRequired ? R.string.always_stop_pregnancy
                    : R.string.add_child_stop_optional_pregnancy;
            String summary = res.getString(textResId);
            TextView labelView = headerView.findViewById(android.R.id.text2);
            labelView.setText(summary);
            boolean showTryingToConceive = account.isTryingToConceiveEnabled();
            // The trying-to-conceive row shows only when it is enabled and no child is pending.
            int tryingToConceiveState = !hasPendingItems && showTryingToConceive ? View.VISIBLE : View.GONE;
            footerHolder.itemView.setVisibility(tryingToConceiveState);
            footerDivider.setVisibility(tryingToConceiveState);

            // buttons
            int pendingState = (hasPendingItems || showTryingToConceive) ? View.GONE : View.VISIBLE;
            actionText.setVisibility(pendingState);
            actionDivider.setVisibility(pendingState);
        }
    }

    @Override
    public final void onAccountValidated(AccountProfile r, AccountSettings s) {
        // A validated account forces the child rows to rebind from the stored profile and restarts
        // loader 0 with the current row id.
        loadProfile(true, true);
    }
}
