/*
 * Drives the baby-information section of settings: rows for each loaded child, plus rows for add
 * pregnancy, add child, report birth, healing mode and trying to conceive. onViewCreated binds the
 * views in initUI, registers a content observer on the child URI and calls reloadChildren.
 * reloadChildren shows the account's active child at once, then a loader fetches the sorted active
 * children. updateChildren turns that list into reused or new rows, recomputes the hasPregnancy
 * and hasReportedBirthChild flags and updates row visibility and labels. Row clicks go through
 * requestAction and dispatchAction, which open SettingsActivity when the user is authorized and
 * otherwise ask for authorization, resuming through onAuthorizationComplete.
 */
package com.zennezo.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.ThrottlingContentObserver;
import com.zennezo.content.WTEContract;
import com.zennezo.content.loaders.GetChildrenLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.adapter.ChildrenSwitchAdapter;
import com.zennezo.ui.adapter.viewholder.ChildViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingViewHolder;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.adapter.viewholder.TryingToConceiveViewHolder;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.PregnancyController;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * The view fields are bound in initUI and stay null until onViewCreated runs. updateChildren
 * checks childDivider, setLoading checks childrenProgressIndicator and updateVisibility and
 * setHealingEnabled check healingHolder as markers that the views exist.
 */
public class SettingsFragmentBabyInfo extends BaseAccountFragment implements View.OnClickListener {
    public TextView addChildView;
    public View childDivider;
    public View childrenProgressIndicator;
    public TextView addPregnancyView;
    public TextView reportBirthView;
    public View switchDivider;
    public View reportBirthDivider;
    public View tryingToConceiveDivider;
    public TextView addTryingToConceiveView;
    public View addTryingToConceiveDivider;
    public View addPregnancyDivider;
    public View tryingToConceiveContainer;

    public ViewGroup childContainer;
    public HealingViewHolder healingHolder;
    public TryingToConceiveViewHolder tryingToConceiveHolder;

    /**
     * One formatter is shared by every ChildViewHolder that addChildItem creates.
     */
    public final ChildViewHolder.DueDateFormatter dueDateFormatter = new ChildViewHolder.DueDateFormatter();
    /**
     * Registered with the content resolver in onViewCreated, then unregistered and cancelled in
     * onDestroyView.
     */
    public ChildContentObserver childObserver;
    /**
     * True when the last list applied by updateChildren held a child without a reported birth. It
     * hides the add pregnancy, healing and trying-to-conceive rows and changes the add child
     * label.
     */
    public boolean hasPregnancy;
    public boolean hasReportedBirthChild;
    @Nullable
    public List<Child> children;

    private static final int CHILDREN_LOADER_ID = 0;

    /**
     * The loader is created on demand and destroyed after each delivery, so every reloadChildren
     * call after a finished load runs a fresh query.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<Child>>> childrenLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<List<Child>>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<List<Child>>> loader, LoaderResponse<List<Child>> data) {
            if (loader.getId() == CHILDREN_LOADER_ID) {
                // Loading is turned off before the rows are rebuilt, so rows that already exist
                // are enabled again.
                setLoading(false);
                updateChildren(data.getData());
                // Destroying the loader here means a later initLoader call builds a new loader
                // instead of handing back this cached result.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(SettingsFragmentBabyInfo.this), loader.getId());
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<List<Child>>> loader) {
            // Do nothing.
        }

        @Override
        @NonNull
        public Loader<LoaderResponse<List<Child>>> onCreateLoader(int id, @Nullable Bundle args) {
            if (id == CHILDREN_LOADER_ID) {
                // The loading state is entered here as well as in reloadChildren, so it also
                // starts when the framework creates the loader.
                setLoading(true);
                long userLocalId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                GetChildrenLoader loader = GetChildrenLoader.getActiveChildren(requireContext(),
                        userLocalId);
                // Sorting is turned on so row order stays stable between loads. Row views are
                // reused by index.
                loader.setSortEnabled(true);
                return loader;
            }
            return null;
        }
    };

    /**
     * Shared by child rows, the healing holder, the trying-to-conceive holder and onClick, so
     * every entry point reaches the same actions.
     */
    public final ChildrenSwitchAdapter.Callback childrenSwitchCallback = new ChildrenSwitchAdapter.Callback() {
        @Override
        public void onEntryClick(View view, Child child) {
            // A null or inactive child falls back to healing mode, which does nothing when no
            // active healing record exists.
            if (child != null && child.isActive()) {
                openChildDetails(child);
            } else {
                openHealingMode();
            }
        }

        @Override
        public void onActionClick(@NonNull View view, @NonNull Child child) {
            onEntryClick(view, child);
        }

        @Override
        public void onAddChild(@NonNull View view) {
            // The numbers follow the action ids handled by dispatchAction.
            requestAction(2);
        }

        @Override
        public void onAddPregnancy(@NonNull View view) {
            requestAction(1);
        }

        @Override
        public void onAddTryToConceive(@NonNull View view) {
            requestAction(4);
        }

        @Override
        public void onHealingClick(@NonNull View view) {
            openHealingMode();
        }

        @Override
        public void onLeaveHealing(@NonNull View view) {
            // Do nothing
        }

        @Override
        public void onTryToConceiveClick(@NonNull View view) {
            openActiveTryingToConceive();
        }
    };

    /**
     * The holder is stored as a view tag keyed by the layout id, where setLoading and
     * bindChildView read it back. The row is added at the end, so its index matches the child's
     * position in the list.
     */
    public final void addChildItem(@NonNull LayoutInflater inflater, @NonNull Child child) {
        ViewGroup parent = childContainer;
        View entryView = inflater.inflate(R.layout.view_settings_active, parent, false);
        ChildViewHolder holder = new ChildViewHolder(entryView, dueDateFormatter, childrenSwitchCallback);
        holder.bindView(child, false);
        entryView.setTag(R.layout.view_settings_active, holder);
        parent.addView(holder.itemView);
    }

    // 1 - add pregnancy, 2 - add child, 3 - report birth, 4 - trying to conceive
    public final void dispatchAction(int actionId, @Nullable Bundle args) {
        if (getCached().isAuthorized()) {
            switch (actionId) {
                case 2: {
                    startAddChild();
                } break;
                case 1: {
                    startAddPregnancy();
                } break;
                case 3: {
                    startReportBirth();
                } break;
                case 4: {
                    startTryToConceive();
                } break;
            }
        } else {
            requestAuthPrompt(actionId, args);
        }
    }

    /**
     * Uses the account's due date and birth flag, not the loaded child list. The row shows only
     * during a pregnancy that PregnancyController reports at week 30 or later: week 29 gives GONE,
     * week 30 gives VISIBLE.
     */
    public final int getReportBirthVisibility(AccountInfo accountInfo) {
        final long dueDate = accountInfo.getDueDateSafe();
        final boolean hasReportedBirth = accountInfo.hasReportedBirth();
        PregnancyController pc = new PregnancyController(dueDate);

        return pc.isPregnancy(hasReportedBirth)
                && pc.getPregnancyWeek() >= 30
                ? View.VISIBLE
                : View.GONE;
    }

    /**
     * With no active trying-to-conceive record the description is an empty string. Otherwise the
     * conception type is used as an index into the conception_type_settings string array.
     */
    public final String getConceptionTypeText() {
        AccountInfo accountInfo = getAccountInfo();

        TryingToConceive activeTryingToConceive = AccountInfo.getActiveTryingToConceive(accountInfo);
        if (activeTryingToConceive == null) {
            return "";
        }

        final int conceptionType =  activeTryingToConceive.getConceptionType();
        Resources resources = getResources();
        String[] conceptionTypeLabels = resources.getStringArray(R.array.conception_type_settings);
        return conceptionTypeLabels[conceptionType];
    }

    /**
     * restart chooses restartLoader over initLoader. forceList replaces the rows on screen even
     * when some exist. onAccountChanged passes true for both; onViewCreated and the content
     * observer pass false for both.
     */
    public final void reloadChildren(boolean restart, boolean forceList) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);

        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo.hasAccount()) {
            // Show the active child from account info until the loader delivers the full list.
            boolean isEmpty = childContainer.getChildCount() == 0;

            // Only change data when it's forceful update or if we don't have any children
            if (forceList || isEmpty) {
                Child child = AccountInfo.getActiveChild(accountInfo);
                // Show only an active child, clear the list otherwise.
                updateChildren(child != null && child.isActive() ? Collections.singletonList(child) : null);
            }

            // Set here too because initLoader on a loader that is still running does not call
            // onCreateLoader again.
            setLoading(true);

            Bundle args = new Bundle(1);
            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, accountInfo.getLocalId());
            // Restart the loader on request, otherwise reuse an existing one.
            if (restart) {
                loaderManager.restartLoader(CHILDREN_LOADER_ID, args, childrenLoaderCallbacks);
            } else {
                loaderManager.initLoader(CHILDREN_LOADER_ID, args, childrenLoaderCallbacks);
            }
        } else {
            // Without an account only the loader is dropped. Rows already on screen are left as
            // they are.
            LoaderUtils.destroyLoader(loaderManager, CHILDREN_LOADER_ID);
        }
    }

    public final void updateChildren(@Nullable List<Child> items) {
        // Skipped before initUI has run, and when the list is equal to the current one (both null,
        // or equal element by element). This stops the repeated loads from the observer from
        // rebinding every row.
        if (childDivider == null || ObjectsCompat.equals(children, items)) {
            return;
        }
        children = items;
        // Both flags are recomputed from scratch. For example, a list with one child without a
        // reported birth and one child with a reported birth sets both to true, which hides add
        // pregnancy and sets the add child label to the "another child" text.
        hasReportedBirthChild = false;

        boolean hasPregnancy = false;
        if (items != null) {
            for (Child child : items) {
                if (!child.isReportedBirth()) {
                    hasPregnancy = true;
                } else {
                    hasReportedBirthChild = true;
                }
            }
        }
        this.hasPregnancy = hasPregnancy;
        // Report birth visibility comes from account info, so it is refreshed here whenever the
        // list changes.
        int visibility = getReportBirthVisibility(getAccountInfo());
        reportBirthDivider.setVisibility(visibility);
        reportBirthView.setVisibility(visibility);

        childDivider.setVisibility(hasPregnancy || hasReportedBirthChild ? View.VISIBLE : View.GONE);
        // updateVisibility reads the hasPregnancy field, so it has to run after the field is
        // assigned above.
        updateVisibility();

        visibility = hasPregnancy ? View.GONE : View.VISIBLE;
        addPregnancyView.setVisibility(visibility);
        addPregnancyDivider.setVisibility(visibility);
        int labelId = hasReportedBirthChild || hasPregnancy
                ? R.string.settings_add_another_child
                : R.string.settings_add_first_child;
        addChildView.setText(labelId);

        // Rows are reconciled by position. An existing view at index i is rebound, a view is
        // inflated only past the current count, and extra views are trimmed. With 3 rows and 2
        // items, rows 0 and 1 are rebound and the row at index 2 is removed. A null list clears
        // every row; an empty list does the same through removeExtraChildViews.
        if (items != null) {
            LayoutInflater inflater = null;
            for (int i = 0; i < items.size(); i++) {
                Child child = items.get(i);
                View view = childContainer.getChildAt(i);
                if (view == null) {
                    if (inflater == null) {
                        inflater = LayoutInflater.from(childContainer.getContext());
                    }
                    addChildItem(inflater, child);
                } else {
                    bindChildView(child, view);
                }
            }
            removeExtraChildViews(items);
        } else {
            childContainer.removeAllViews();
        }
    }

    /**
     * Removes rows from the position just past the last item to the end, so the row count matches
     * the list size.
     */
    public final void removeExtraChildViews(@NonNull List<Child> items) {
        if (items.size() < childContainer.getChildCount()) {
            childContainer.removeViews(items.size(), childContainer.getChildCount() - items.size());
        }
    }

    public final void startAddChild() {
        // The tracked label is chosen the same way as the add child text in updateChildren, so it
        // matches what the user saw.
        getTrackingManager().trackAddChildTap(getTrackingScreen(), "Add_child", "settings", "settings","settings","settings","settings",
                getString(hasReportedBirthChild || hasPregnancy ? R.string.settings_add_another_child : R.string.settings_add_first_child));
        Intent intent = SettingsActivity.getIntent(requireContext());
        Bundle args = SettingsActivity.prepareAddChildArgs("settings");
        intent.putExtras(args);
        startActivity(intent);
    }

    public final void startAddPregnancy() {

        getTrackingManager().trackAddPregnancyTap(getTrackingScreen(), "Add_pregnancy", "settings", "settings","settings","settings","settings", getString(R.string.action_add_pregnancy));
        Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareAddPregnancyArgs("settings"));
        startActivity(intent);
    }

    public final void startReportBirth() {
        getTrackingManager().trackReportBirthTap(getTrackingScreen(), getTrackingSection(), "settings_direct");
        Context context = requireContext();
        // The baby gender from the current pregnancy personalization state goes to the
        // report-birth screen with the arguments.
        PersonalizationState pregnancyState = PersonalizationState.getPregnancyInstance(context, getAccountInfo());
        String babyGender = pregnancyState.getBabyGender();
        Intent intent = SettingsActivity.getIntent(context);
        Bundle args = SettingsActivity.prepareReportBirthArgs(babyGender, "settings_direct");
        intent.putExtras(args);
        startActivity(intent);
    }

    public final void startTryToConceive() {
        getTrackingManager().trackTryToConceiveTap(getTrackingScreen(), getTrackingSection());

        Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareAddTryingToConceiveArgs("settings"));
        startActivity(intent);
    }

    /**
     * While loading, child rows and the add pregnancy and add child rows are disabled. The spinner
     * shows only when loading and no rows exist, so an active child shown from account info hides
     * it. The cast assumes every container child was added by addChildItem. The healing rows are
     * updated outside the null check because setHealingEnabled does its own check.
     */
    public final void setLoading(boolean loading) {
        if (childrenProgressIndicator != null) {
            int count = childContainer.getChildCount();

            for (int i = count - 1; i >= 0; i--) {
                View view = childContainer.getChildAt(i);
                if (view != null) {
                    ChildViewHolder vh = (ChildViewHolder) view.getTag(R.layout.view_settings_active);
                    vh.setEnabled(!loading);
                }
            }
            addPregnancyView.setEnabled(!loading);
            addChildView.setEnabled(!loading);
            childrenProgressIndicator.setVisibility(count <= 0 && loading
                    ? View.VISIBLE
                    : View.GONE);
        }
        // Update healing and trying to conceive
        setHealingEnabled(!loading);
    }

    /**
     * A null child does nothing. Otherwise the details screen targets this child for the cached
     * local user.
     */
    public final void openChildDetails(@Nullable Child child) {
        if (child != null) {
            Intent intent = SettingsActivity.getIntent(requireContext());
            Bundle args = SettingsActivity.preparePregnancyChildDetailsArgs();
            SettingsActivity.setTargetChild(args, getCached().getLocalUserId(), child);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    public final void openHealingMode() {
        MemoryRecord record = AccountInfo.getActiveHealingMemoryRecord(getAccountInfo());
        if (record != null) {
            openHealingDetails(record);
        }
    }

    /**
     * Only an active healing record opens the healing screen. An inactive one does nothing.
     */
    public final void openHealingDetails(@NonNull MemoryRecord record) {
        if (record.isHealingActive()) {
            Intent intent = SettingsActivity.getIntent(requireContext());
            Bundle args = SettingsActivity.prepareHealingModeArgs();
            SettingsActivity.setTargetMemoryRecord(args, getCached().getLocalUserId(), record);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    public final void openActiveTryingToConceive() {
        TryingToConceive ttc = AccountInfo.getActiveTryingToConceive(getAccountInfo());
        if (ttc != null) {
            openTryingToConceiveDetails(ttc);
        }
    }

    /**
     * Only an active record opens the details screen, as in openHealingDetails.
     */
    public final void openTryingToConceiveDetails(@NonNull TryingToConceive ttc) {
        if (ttc.isActive()) {
            Intent intent = SettingsActivity.getIntent(requireContext());
            Bundle args = SettingsActivity.prepareTryingToConceiveDetailsArgs();
            SettingsActivity.setTargetTryingToConceive(args, getCached().getLocalUserId(), ttc);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    /**
     * The healingHolder check also covers tryingToConceiveHolder, since initUI creates both.
     */
    public final void setHealingEnabled(boolean enabled) {
        if (healingHolder != null) {
            healingHolder.setEnabled(enabled);
            tryingToConceiveHolder.setEnabled(enabled);
        }
    }

    /**
     * A pregnancy hides the healing row, the trying-to-conceive row and the add trying-to-conceive
     * row. Without a pregnancy, the trying-to-conceive row and its add row show exclusively: with
     * that mode enabled the row shows, otherwise the add row does. For example, no pregnancy,
     * healing enabled and trying to conceive disabled shows the healing row and the add row and
     * hides the trying-to-conceive row.
     */
    public final void updateVisibility() {
        if (healingHolder != null) {
            // Update healing visibility
            AccountInfo ai = getAccountInfo();
            final boolean hasHealing = ai.isHealingEnabled();
            int visibility = !hasPregnancy && hasHealing ? View.VISIBLE : View.GONE;
            healingHolder.itemView.setVisibility(visibility);
            switchDivider.setVisibility(visibility);

            // Update trying to conceive visibility
            final boolean hasActiveTryingToConceive = ai.isTryingToConceiveEnabled();
            visibility = !hasPregnancy && hasActiveTryingToConceive ? View.VISIBLE : View.GONE;
            tryingToConceiveHolder.itemView.setVisibility(visibility);
            tryingToConceiveDivider.setVisibility(visibility);

            int addTryingToConceiveVisibility = !hasPregnancy && !hasActiveTryingToConceive ? View.VISIBLE : View.GONE ;
            addTryingToConceiveView.setVisibility(addTryingToConceiveVisibility);
            addTryingToConceiveDivider.setVisibility(addTryingToConceiveVisibility);
        }
    }

    /**
     * Called from onResume, so the conception type the row shows is read again each time the
     * fragment returns.
     */
    public final void updateTryingToConceiveRow() {
        String conceptionType = getConceptionTypeText();
        bindSettingsRow(tryingToConceiveContainer,
                R.string.settings_trying_to_conceive, conceptionType,
                R.drawable.ic_ttc_settings_active);
    }

    /**
     * The container must hold views with the ids text1, text2 and icon1.
     */
    public final void bindSettingsRow(@NonNull View container,
                                 @StringRes int labelResId,
                                 String description,
                                 @DrawableRes int iconResId) {
        TextView label = container.findViewById(android.R.id.text1);
        label.setText(labelResId);
        TextView descriptionView = container.findViewById(android.R.id.text2);
        descriptionView.setText(description);
        ImageView icon = container.findViewById(android.R.id.icon1);
        icon.setImageResource(iconResId);
    }

    /**
     * Reuses the holder that addChildItem stored in the view's tag. There is no inflation here.
     */
    public final void bindChildView(@NonNull Child child, @NonNull View itemView) {
        ChildViewHolder vh = (ChildViewHolder) itemView.getTag(R.layout.view_settings_active);
        vh.bindView(child, false);
    }
    
    /**
     * The healing row gets fixed texts here before its holder wraps it. The trying-to-conceive
     * row's texts are set later, by updateTryingToConceiveRow in onResume.
     */
    public final void initUI(View view) {
        childContainer = view.findViewById(R.id.child_container);
        childrenProgressIndicator = view.findViewById(R.id.children_progress_indicator);
        addPregnancyView = view.findViewById(R.id.add_pregnancy);
        addPregnancyView.setOnClickListener(this);
        addPregnancyView.setText(R.string.settings_add_new_pregnancy);
        addChildView = view.findViewById(R.id.add_child);
        addChildView.setOnClickListener(this);
        addChildView.setText(R.string.settings_add_first_child);
        addTryingToConceiveView = view.findViewById(R.id.add_trying_to_conceive);
        addTryingToConceiveView.setOnClickListener(this);
        addTryingToConceiveView.setText(R.string.settings_add_trying_to_conceive);
        addTryingToConceiveDivider = view.findViewById(R.id.add_trying_to_conceive_divider);

        childDivider = view.findViewById(R.id.child_divider);
        addPregnancyDivider = view.findViewById(R.id.add_pregnancy_divider);
        reportBirthDivider = view.findViewById(R.id.add_report_birth_divider);
        reportBirthView = view.findViewById(R.id.report_birth);
        reportBirthView.setOnClickListener(this);
        reportBirthView.setText(R.string.settings_report_birth);
        switchDivider = view.findViewById(R.id.switch_divider);

        View entry = view.findViewById(R.id.healing_container);
        bindSettingsRow(entry,
                R.string.settings_healing_mode,
                getResources().getString(R.string.settings_healing_mode_subtitle),
                R.drawable.ic_healing_settings_active
        );
        healingHolder = new HealingViewHolder(entry, childrenSwitchCallback);
        tryingToConceiveContainer = view.findViewById(R.id.trying_to_conceive_container);
        tryingToConceiveHolder = new TryingToConceiveViewHolder(tryingToConceiveContainer, childrenSwitchCallback);
        tryingToConceiveDivider = view.findViewById(R.id.trying_to_conceive_divider);
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cache) {
        super.onAccountChanged(accountInfo, cache);
        // Restart and force: the rows switch to the new account's active child at once, then the
        // loader runs again with the new user id.
        reloadChildren(true, true);
    }

    @Override
    public void onAuthorizationComplete(int actionId, @Nullable Bundle args) {
        // Resumes the action that was held back for authorization.
        dispatchAction(actionId, args);
    }

    @Override
    public void onClick(View v) {
        // The add rows go through the shared callback, the same path as the adapter. Report birth
        // has no callback method, so it requests action 3 directly.
        switch (v.getId()) {
            case R.id.add_child: {
                childrenSwitchCallback.onAddChild(v);
            } break;
            case R.id.add_pregnancy:
                childrenSwitchCallback.onAddPregnancy(v);
                break;
            case R.id.add_trying_to_conceive:
                childrenSwitchCallback.onAddTryToConceive(v);
                break;
            case R.id.report_birth:
                requestAction(3);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop watching for events
        if (childObserver != null) {
            ContentResolver cr = requireContext().getContentResolver();
            cr.unregisterContentObserver(childObserver);
            childObserver.cancel();
        }
        // Cleared so the first list after the view is recreated is not skipped as equal to the old
        // one.
        children = null;
    }

    @Override
    public void onDueDateChanged(long newDueDate, boolean forceUpdate) {
        super.onDueDateChanged(newDueDate, forceUpdate);
        // Row visibility depends on account state, so it is refreshed when the due date changes.
        updateVisibility();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings_baby_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the trying-to-conceive description, which may have changed while another
        // screen was shown.
        updateTryingToConceiveRow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be bound before the observer and reloadChildren can touch them.
        initUI(view);
        // Start listening for events
        childObserver = new ChildContentObserver(this);
        Context context = getContext();
        // With notifyForDescendants false, only changes reported for this exact URI reach the
        // observer.
        context.getContentResolver().registerContentObserver(WTEContract.Child.CONTENT_URI,
                false, childObserver);

        updateVisibility();
        // With no flags set, a loader that already exists is reused and rows already present are
        // kept.
        reloadChildren(false, false);
    }

    public final void requestAction(int what) {
        // Actions started from this screen carry an empty bundle. Only the auth flow hands args
        // back through onAuthorizationComplete.
        dispatchAction(what, Bundle.EMPTY);
    }

    /**
     * Holds the fragment through a weak reference, so the registered observer does not keep it
     * alive. Its main-looper handler makes change callbacks run on the UI thread.
     */
    public static class ChildContentObserver extends ThrottlingContentObserver {
        public final WeakReference<SettingsFragmentBabyInfo> infoRef;

        public ChildContentObserver(@NonNull SettingsFragmentBabyInfo info) {
            super(new Handler(Looper.getMainLooper()));
            infoRef = new WeakReference<>(info);
            // Sets the observer's update throttle to 100, so bursts of change notifications
            // trigger fewer reloads.
            setUpdateThrottle(100L);
        }

        @Override
        public void onContentChanged() {
            SettingsFragmentBabyInfo info = infoRef.get();
            // Skipped when the fragment has been collected or is no longer added, since
            // reloadChildren needs its views and loader manager.
            if (info != null && info.isAdded()) {
                info.reloadChildren(false, false);
            }
        }
    }
}
