/*
 * Builds a settings list of email subscription groups from loader results and offers a retry menu
 * for loaders that have been flagged. onViewCreated starts three loaders: 171 with the account,
 * only while shouldSync(1) holds, 172 with no arguments, and 173 with the account and the
 * request's user uid. onAccountValidated reloads 171 and 173 or tears 171 down. setCheckState
 * records a flag per loader id, and onCreateMenuItems shows the retry button when a relevant flag
 * is set. Tapping retry restarts the first flagged loader in the order 172, 173, 171.
 * showLoaderItems turns a loader id into one LabelKey group, and populateItems merges groups into
 * itemsByKey by code and rebuilds the adapter rows.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.UI.fragment.d_2;
import com.zennezo.R;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.feeding.SymptomSwipeCallback;

import app.account.AccountProfile;
import app.adapter2.CallbackHolder;
import app.adapter2.GridItem;
import app.adapter2.LabelKey;
import app.adapter2.SettingItem;
import app.adapter2.ValueItem2;
import app.decor.SpacingItemDecoration;
import app.dialog2.ResultCallback;
import app.forms.SwitchComparator;
import app.view.insets.EdgeToEdgeKt;
import listing.ListPositions;
import app.feed.model.AccountSettings;
import app.ads2.EmailSubscriptionStatus;
import app.tracking4.TrackingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Fragment implementation which represents the screen with the Email preferences.
 */
public class EmailPreferencesFragment extends BaseCallbackFragment implements ResultCallback {
    /**
     * Bundle key that carries the account to loaders 171 and 173.
     */
    public static final String ACCOUNT_ARG = EmailPreferencesFragment.class.getName()
            + ".ACCOUNT";
    private static final String USER_EMAIL_ARG = EmailPreferencesFragment.class.getName()
            + ".USER_EMAIL";
    /**
     * Bundle key for the user uid passed to loader 173.
     */
    public static final String USER_UID_ARG = EmailPreferencesFragment.class.getName()
            + ".USER_UID";

    public static final String INFO_ACTION = EmailPreferencesFragment.class.getName() + ".INFO";

    public static final String USER_EMAIL_PREF_ACTION = EmailPreferencesFragment.class.getName()
            + ".USER_EMAIL_PREF_ACTION";

    /**
     * Orders the merged groups in populateItems.
     */
    public static final SwitchComparator ITEM_COMPARATOR = new SwitchComparator(27);

    public RecyclerView recyclerView;
    public CallbackHolder adapter;

    /**
     * Groups keyed by their code. The map persists across populateItems calls, so a new group
     * replaces the old one with the same code and other groups stay.
     */
    public final SparseArrayCompat itemsByKey = new SparseArrayCompat(3);

    public EmailSubscriptionStatus stateTracker = new EmailSubscriptionStatus();
    /**
     * Created by setCheckState on first use. While it is null, hasCheckState reports false for
     * every id.
     */
    public SparseBooleanArray checkedStates;

    public final MultiCallbacks prefLoaderCallbacks = new MultiCallbacks(this, 7);
    public final d_2 uidLoaderCallbacks = new d_2(this, 24);

    public final FragmentCallbackHolder groupClickListener = new FragmentCallbackHolder(
            this, 11);
    public final LinearDuration itemDelegate = new LinearDuration(this, 10);

    /**
     * Stores the flag for loaderId, creating the array on the first call. A later call for the
     * same id overwrites the earlier value.
     */
    public static void setCheckState(EmailPreferencesFragment fragment, int loaderId, boolean checked) {
        if (fragment.checkedStates == null) {
            fragment.checkedStates = new SparseBooleanArray(2);
        }
        fragment.checkedStates.put(loaderId, checked);
    }

    @Override
    public final void onAccountValidated(AccountProfile profile, AccountSettings settings) {
        if (getHost() != null) {
            // With sync allowed, the uid loader and the preferences loader both restart. Otherwise
            // group 171 is shown with no extra items and loader 171 is destroyed.
            if (settings.shouldSync(1)) {
                loadUserUid();
                loadEmailPreferences();
            } else {
                showLoaderItems(171, false);
                LoaderManager lm = LoaderManager.getInstance(this);
                NavigationUtils.destroyLoader(lm, 171);
            }
        }
    }

    @Override
    public final void onCreateMenuItems(Menu menu, MenuInflater inflater) {
        // Flag 171 counts only while shouldSync(1) holds, matching loadEmailPreferences, which
        // skips loader 171 otherwise.
        if (hasCheckState(172) ||
                hasCheckState(173) ||
                (presenter.getAuthState().shouldSync(1)
                        && hasCheckState(171))) {
            inflater.inflate(R.menu.menu_retry_refresh, menu);
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.retry_refresh_btn:
                // Each tap retries only one loader, the first flagged in the order 172, 173, 171,
                // and then hides the button.
                if (hasCheckState(172)) {
                    LoaderManager loaderManager = LoaderManager.getInstance(this);
                    loaderManager.restartLoader(172, null, prefLoaderCallbacks);
                } else if (hasCheckState(173)) {
                    loadUserUid();
                } else if (hasCheckState(171)) {
                    loadEmailPreferences();
                }
                item.setVisible(false);
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final void onScreenTracked() {
        getTracker().sendEvent("settings_email_preferences_screen_view",
                TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public final String getDescription() {
        return "Settings";
    }

    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @Override
    public final String getLabel() {
        return "ea784d513f094235a2dd6ff78aa4f31a";
    }

    @Override
    public final String getLink() {
        return "email_preferences";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_email_list, container, false);

        // The layout must contain a view with android.R.id.list, because onViewCreated uses
        // recyclerView without a null check.
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleMenuProvider(true);

        final Context context = getContext();
        recyclerView.addItemDecoration(new SpacingItemDecoration(context));
        recyclerView.addItemDecoration(new SymptomSwipeCallback(this, context,
                context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin)));

        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Item animations are off. populateItems rebuilds every row and signals the change with
        // notifyDataSetChanged.
        recyclerView.setItemAnimator(null);
        CallbackHolder adapter = this.adapter = new CallbackHolder(context);
        recyclerView.setAdapter(adapter);
        adapter = this.adapter;
        // The delegate and click listener are assigned before the loaders below are started.
        adapter.delegate = itemDelegate;
        adapter.clickListener = groupClickListener;

        // Loader 172 is always restarted with no arguments. Loader 171 is skipped when sync is not
        // allowed, and 173 is always restarted.
        loadEmailPreferences();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.restartLoader(172, null, prefLoaderCallbacks);
        loadUserUid();
    }

    @Override
    public final void onResultCancelled(int requestCode, Bundle extras) {
        // Do nothing.
    }

    @Override
    public final void onResultReceived(int requestCode, Bundle extras) {
    }

    /**
     * Restarts loader 171 with the account when shouldSync(1) holds. Otherwise it shows group 171
     * with no extra items instead of loading.
     */
    public final void loadEmailPreferences() {
        if (presenter.getAuthState().shouldSync(1)) {
            Bundle args = new Bundle(1);
            Account account = presenter.getAuthState().account;
            args.putParcelable(ACCOUNT_ARG, account);
            LoaderManager lm = LoaderManager.getInstance(this);
            lm.restartLoader(171, args, prefLoaderCallbacks);
        } else {
            showLoaderItems(171, false);
        }
    }

    /**
     * Restarts loader 173 whatever the sync state, passing the account and
     * getCurrentRequest().getUserUid().
     */
    public final void loadUserUid() {
        Bundle args = new Bundle(2);
        Account account = presenter.getAuthState().account;
        args.putParcelable(ACCOUNT_ARG, account);
        String email = getCurrentRequest().getUserUid();
        args.putString(USER_UID_ARG, email);
        LoaderManager lm = LoaderManager.getInstance(this);
        lm.restartLoader(173, args, uidLoaderCallbacks);
    }

    /**
     * Returns {@code true} if loader item with given id has check state.
     *
     * @param loaderId Loader item id.
     * @return {@code true} if loader item already checked.
     */
    public final boolean hasCheckState(int loaderId) {
        // get(loaderId, false) treats an id that was never set as unchecked.
        return checkedStates != null && checkedStates.get(loaderId, false);
    }

    /**
     * Builds one group for loader 171 (code 1) or 172 (code 0), labelled from a string resource.
     * When checked is true, the shared SettingItem.factory marker is the group's only extra. Any
     * other id throws IllegalArgumentException.
     */
    public final void showLoaderItems(int loaderId, boolean checked) {
        List groups;
        List extraItems = checked
                ? Collections.singletonList(SettingItem.factory)
                : Collections.EMPTY_LIST;
        switch (loaderId) {
            case 171: {
                Context context = requireActivity();
                Resources resources = context.getResources();
                LabelKey group = new LabelKey(1, resources.getString(2132017726));
                group.extras = extraItems;
                groups = Collections.singletonList(group);
                break;
            }
            case 172: {
                Context context = requireActivity();
                Resources resources = context.getResources();
                LabelKey group = new LabelKey(0, resources.getString(2132017725));
                group.extras = extraItems;
                groups = Collections.singletonList(group);
                break;
            }
            default:
                throw new IllegalArgumentException("Not supported loader id: " + loaderId);
        }
        populateItems(groups);
    }

    /**
     * Merges the given groups into itemsByKey, sorts every stored group with ITEM_COMPARATOR and
     * rebuilds adapter.items. The new list starts with a type-3 row, then each group's type-0 row
     * followed by rows for its extras. Example: after showLoaderItems(171, true) and then
     * showLoaderItems(172, false), the list holds one type-3 row, the rows for groups 1 and 0 in
     * comparator order, and one type-2 row under group 1.
     */
    public final void populateItems(List<? extends LabelKey> items) {
        SparseArrayCompat labels = itemsByKey;
        for (LabelKey group : items) {
            labels.put(group.code, group);
        }
        ArrayList<LabelKey> groups = new ArrayList<>(2);
        for (int i = 0, n = labels.size(); i < n; i++) {
            groups.add((LabelKey) labels.valueAt(i));
        }
        Collections.sort(groups, ITEM_COMPARATOR);
        // The adapter's items must be a mutable ArrayList, because they are cleared and refilled
        // in place.
        ArrayList adapterItems = (ArrayList) adapter.items;
        adapterItems.clear();
        adapterItems.add(new ValueItem2(3, null));
        for (LabelKey group : groups) {
            adapterItems.add(new ValueItem2(0, group));
            List extras = group.extras;
            int m = extras.size();
            for (int j = 0; j < m; ++j) {
                SettingItem item = (SettingItem) extras.get(j);
                // This is an identity check, so only the shared SettingItem.factory instance
                // becomes a type-2 row.
                if (item == SettingItem.factory) {
                    adapterItems.add(new ValueItem2(2, null));
                } else {
                    // The flags are computed from the group's extras count m and this item's index
                    // j.
                    int markerFlags = ListPositions.markerFlagsAt(m, j);
                    adapterItems.add(new GridItem(group.code, item, markerFlags));
                }
            }
        }
        // The whole list was rebuilt, so every row is rebound.
        adapter.notifyDataSetChanged();
    }
}
