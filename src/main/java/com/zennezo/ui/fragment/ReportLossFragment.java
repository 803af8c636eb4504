/*
 * Lets the user report a pregnancy loss from settings. Pressing save writes a deactivated copy of
 * the target child through a child update loader. When that update succeeds, the updated child and
 * any healing memory record are kept as the pending loss. A sync warning and then a local-mode
 * warning may be shown, one at a time. Only after each shown dialog is answered, or after the auth
 * prompt it leads to returns, is the pending loss handed to the settings host. The pending loss
 * survives recreation through the saved instance state.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.commands.ClearPendingDueDateGroupJoinRecordsCommand;
import com.zennezo.content.commands.ClearPendingNLSubscriptionRecordsCommand;
import com.zennezo.content.loaders.ChildUpdateOrInsertLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.notification.AlarmUtils;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.OnCancelDialogListener;
import com.zennezo.ui.fragment.dialogs.ReportALossLocalModeWarningDialogFragment;
import com.zennezo.ui.fragment.dialogs.ReportALossWarningDialogFragment;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.network.NetworkUtils;
import com.zennezo.utils.prompts.LocalModePrompt;
import com.zennezo.utils.prompts.PostalAddressPrompt;
import com.qualalia.view.R;

public class ReportLossFragment
    extends SettingsMainPregnancyChildFragment.BaseSettingsChildFragment
    implements DialogClickListener, OnCancelDialogListener, View.OnClickListener {

    public static final String TAG = FragmentUtils.getTag(ReportLossFragment.class);

    /**
     * Tag under which the local-mode warning is looked up in the child fragment manager, so a
     * dialog that already exists, such as one restored after recreation, is not shown a second
     * time.
     */
    private static final String LOCAL_MODE_WARNING_TAG =
        TAG.concat(".REPORT_LOSS_WARNING_LOCAL_MODE");

    private static final String KEY_PENDING_LOSS_CHILD =
        TAG.concat(".PENDING_LOSS_CHILD");
    private static final String KEY_PENDING_LOSS_HEALING_MEMORY_RECORD =
        TAG.concat(".PENDING_LOSS_HEALING_MEMORY_RECORD");

    /**
     * Snackbar currently tracked by this fragment; SnackbarDismissCallback clears it only when the
     * dismissed bar is still this one.
     */
    private CustomSnackbar snackbar;

    /**
     * Built in onViewCreated; while it is null, submitReportLoss returns without doing anything.
     */
    private ChildUpdateOrInsertLoader.Helper updateHelper;

    /**
     * Set by setPendingLoss after a successful deactivation and read by completeReportLoss, which
     * may run later from a dialog or auth callback; it is therefore saved and restored with the
     * instance state.
     */
    private Child pendingLossChild;
    private MemoryRecord pendingHealingMemoryRecord;

    private TextView newslettersView;

    private View saveButton;

    /**
     * Mirrors the last value passed to setProgressEnabled and is one of the two inputs to
     * isLoading.
     */
    private boolean progressEnabled;

    private ReportLossPresenter presenter;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered only between onResume and onPause; on a failed community operation it shows the
     * given message as an error snackbar.
     */
    private final BroadcastReceiver communityErrorReceiver = new CommunityErrorBroadcastReceiver(
        CommunityErrorBroadcastReceiver.PageType.GROUP,
        messageRes -> showErrorSnackbar(messageRes)
    );

    public ReportLossFragment() {}

    @NonNull
    public static AnimatedHeaderHost.Options buildHeaderOptions(@NonNull Resources res) {
        // Centers the header image without cropping and pads only its top edge, by the
        // report_loss_header_logo_view_top_padding dimension.
        return new AnimatedHeaderHost.Options.Builder()
            .setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            .setPadding(new int[] {
                0, res.getDimensionPixelSize(R.dimen.report_loss_header_logo_view_top_padding),
                0, 0})
            .build();
    }

    /**
     * Returns true when local mode is allowed for the account, whether or not a new dialog was
     * added, so callers treat the flow as waiting on that dialog.
     */
    private boolean showLocalModeWarning() {
        AccountInfo accountInfo = getAccountInfo();
        Context context = getContext();
        if (new LocalModePrompt(context).isLocalModeAllowed(accountInfo)) {
            FragmentManager fm = getChildFragmentManager();
            // A dialog already present under this tag is left alone, so repeated calls never stack
            // a second copy.
            if (fm.findFragmentByTag(LOCAL_MODE_WARNING_TAG) == null) {
                ReportALossLocalModeWarningDialogFragment.getInstance(context)
                    .show(fm, LOCAL_MODE_WARNING_TAG);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a non-null account that is either offline or has sync disabled; with
     * no account it returns false and the flow moves straight to the local-mode check.
     */
    private boolean showSyncWarning() {
        Account account = getCached().getAccount();
        if (account != null &&
            (!NetworkUtils.isOnline(requireContext()) ||
                !SyncUtils.isSyncEnabled(account))) {
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentByTag(ReportALossWarningDialogFragment.TAG) == null) {
                ReportALossWarningDialogFragment.getInstance(getActivity())
                    .show(fm, ReportALossWarningDialogFragment.TAG);
            }
            return true;
        }
        return false;
    }

    private void completeReportLoss() {
        // Clears the in-progress flag set in onStart before the host receives the loss.
        getSettingsHost().willReportLoss(false);
        // The tactic mode comes from the fragment arguments when present and defaults to
        // "pregnancy_details" when the fragment has no arguments.
        getSettingsHost().onReportedALoss(
            pendingLossChild, pendingHealingMemoryRecord,
            getArguments() != null
                ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE)
                : "pregnancy_details"
        );
    }

    private void initViews(@NonNull View view) {
        ((TextView) view.findViewById(com.comscore.R.id.title)).setText(R.string.settings_report_loss_title);
        ((TextView) view.findViewById(R.id.description)).setText(
            R.string.settings_report_loss_description);
        saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        newslettersView = view.findViewById(R.id.report_a_loss_newsletters);
        // The presenter binds its own views here, so this must run after the layout is inflated
        // and after onCreate has built the presenter.
        presenter.bindViews(view);

        AnimatedHeaderHost.Options headerOptions = buildHeaderOptions(view.getResources());
        getSettingsHost().playHeaderAnimation(R.raw.report_loss_header, null, headerOptions);

        // Set title
        UIUtils.getSupportActionBar(getActivity()).setTitle(R.string.title_report_loss);
    }

    /**
     * Stores the pending loss first so every later path can read it, then tries the sync warning,
     * then the local-mode warning, and completes at once only if neither dialog is needed.
     */
    private void setPendingLoss(@NonNull Child child, @Nullable MemoryRecord memoryRecord) {
        pendingLossChild = child;
        pendingHealingMemoryRecord = memoryRecord;
        if (!showSyncWarning() && !showLocalModeWarning()) {
            completeReportLoss();
        }
    }

    private void submitReportLoss() {
        if (updateHelper == null) {
            return;
        }
        // requireTargetChild and onValidateTargetChild throw IllegalStateException when there is
        // no active child; the catch below then ends the attempt with no update started.
        try {
            Child child = requireTargetChild();
            AccountInfo accountInfo = getAccountInfo();
            // Records the due date at the moment of reporting and clears the two rl_unsub values
            // before the child is deactivated.
            accountInfo.setString("g_aj_report_a_loss",
                String.valueOf(accountInfo.getDueDate()));
            accountInfo.setString("rl_unsub_nl_duedate", null);
            accountInfo.setString("rl_unsub_dd_duedate", null);

            Context context = requireContext();
            new PostalAddressPrompt(context).disable();
            // Long.MIN_VALUE with false is passed to each of the three alarm setups for pregnancy
            // week, due date and parenting.
            AlarmUtils.setupPregnancyWeekAlarm(context, Long.MIN_VALUE, false);
            AlarmUtils.setupDueDateAlarm(context, Long.MIN_VALUE, false);
            AlarmUtils.setupParentingAlarm(context, Long.MIN_VALUE, false);

            long accountId = accountInfo.getLocalId();
            new ClearPendingDueDateGroupJoinRecordsCommand(accountId).submit(context);
            new ClearPendingNLSubscriptionRecordsCommand(accountId).submit(context);

            // The stored child is not changed; the update compares the original with this inactive
            // copy.
            Child newChild = child.copy()
                .setActive(false);

            // Sequence 0 is the id that onStart and onComplete check to recognise a report-loss
            // update.
            updateHelper.update(
                0,
                getCached().getAccount(),
                child, newChild);
        } catch (IllegalStateException e) {
            // NO-OP
        }
    }

    /**
     * Calls super.setUiEnabled directly because this class's own setUiEnabled throws.
     */
    private void setControlsEnabled(boolean enabled) {
        super.setUiEnabled(enabled);
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
        }
    }

    @SuppressLint("RestrictedApi")
    public void showSnackbar(@NonNull CustomSnackbar bar) {
        // The field is cleared before the callback is attached and set again at the end.
        snackbar = null;
        bar.addCallback(new SnackbarDismissCallback(this));
        // The bar is shown only while the menu is visible, but it is stored either way.
        if (isMenuVisible()) {
            bar.show();
        }
        snackbar = bar;
    }

    private void showErrorSnackbar(@StringRes int message) {
        View view = getView();
        if (view != null) {
            CustomSnackbar snackbar = SnackbarUtil.make(view, message, 0,
                R.color.secondary4_5);
            showSnackbar(snackbar);
        }
    }

    private void updateNewslettersText(@NonNull Child child) {
        if (newslettersView != null) {
            // A child whose birth has been reported gets the child wording; otherwise the
            // pregnancy wording is used.
            @StringRes int resId = child.isReportedBirth() ?
                R.string.settings_report_loss_newsletters_text_child :
                R.string.settings_report_loss_newsletters_text_pregnancy;
            newslettersView.setText(resId);
        }
    }

    /**
     * If the target child is missing or inactive, validation throws and the catch disables the
     * controls instead of showing the screen as usable.
     */
    private void refreshState() {
        try {
            updateSaveEnabled();
            updateNewslettersText(requireTargetChild());
        } catch (IllegalStateException e) {
            setControlsEnabled(false);
        }
    }

    public void updateSaveEnabled() {
        setControlsEnabled(!isLoading());
    }

    private boolean isLoading() {
        // The screen counts as busy while the update loader is running or while the presenter is
        // submitting.
        return progressEnabled || (presenter != null && presenter.isSubmitting());
    }

    @Override
    public void onAuthorizationCancelled(int tag, @Nullable Bundle args) {
        // Tag 0 is the request made from the local-mode dialog buttons; whether auth completes or
        // is cancelled, the loss is still completed.
        if (tag == 0) {
            completeReportLoss();
        } else {
            super.onAuthorizationCancelled(tag, args);
        }
    }

    @Override
    public void onAuthorizationComplete(int tag, @Nullable Bundle args) {
        if (tag == 0) {
            completeReportLoss();
        } else {
            super.onAuthorizationComplete(tag, args);
        }
    }

    @Override
    public void onCancelDialog(Dialogs dialogName, int tag, DialogInterface dialog) {
        switch (dialogName) {
            // Dismissing the sync warning moves on to the local-mode warning when it applies, and
            // otherwise falls into completion.
            case REPORT_A_LOSS_WARNING_SYNC: {
                if (showLocalModeWarning()) {
                    break;
                }
                // Falls through when no local mode warning is shown
            }
            case REPORT_A_LOSS_WARNING_LOCAL_MODE: {
                completeReportLoss();
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save: {
                submitReportLoss();
                // The presenter receives the click after the child update has been started.
                presenter.onSaveClick(requireContext());
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a pending loss from a recreation that happened while a warning dialog or auth
        // prompt was still open.
        if (savedInstanceState != null) {
            pendingLossChild = savedInstanceState.getParcelable(KEY_PENDING_LOSS_CHILD);
            pendingHealingMemoryRecord =
                savedInstanceState.getParcelable(KEY_PENDING_LOSS_HEALING_MEMORY_RECORD);
        }
        presenter = new ReportLossPresenter(this, 1);
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onLeftButtonClick(Dialogs dialogName, Bundle args) {
        switch (dialogName) {
            case REPORT_A_LOSS_WARNING_LOCAL_MODE: {
                // Both local-mode buttons request an auth prompt with tag 0; they differ only in
                // the third argument, 2 here and 1 for the right button.
                requestAuthPrompt(0, Bundle.EMPTY, 2);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; localBroadcastManager is assigned in
        // onViewCreated, which runs before onResume.
        localBroadcastManager.unregisterReceiver(communityErrorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        localBroadcastManager.registerReceiver(
            communityErrorReceiver,
            new IntentFilter(ZenneZoConfig.Intent.ACTION_COMMUNITY_OPERATION_FAILED));
    }

    @Override
    public void onRightButtonClick(Dialogs dialogName, Bundle args) {
        switch (dialogName) {
            case REPORT_A_LOSS_WARNING_LOCAL_MODE: {
                requestAuthPrompt(0, Bundle.EMPTY, 1);
                break;
            }
            case REPORT_A_LOSS_WARNING_SYNC: {
                // Accepting the sync warning follows the same path as dismissing it.
                if (!showLocalModeWarning()) {
                    completeReportLoss();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PENDING_LOSS_CHILD, pendingLossChild);
        outState.putParcelable(KEY_PENDING_LOSS_HEALING_MEMORY_RECORD,
            pendingHealingMemoryRecord);
        presenter.save(outState);
    }

    @Override
    public void onTargetChildChanged() {
        super.onTargetChildChanged();
        // Rechecks the new child so that the save button and the newsletter text follow it.
        refreshState();
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenReportLoss(requireActivity(), getTrackingSection());

        getTrackingManager().trackReportLossConfirmCommunicationTap(getTrackingScreen(),
            getTrackingSection(),
            getArguments() != null
                ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE)
                : "pregnancy_details");

        getTrackingManager().trackReportLossConfirmCommunicationScreenView(getTrackingScreen(),
            getTrackingSection(),
            getArguments() != null
                ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE)
                : "pregnancy_details");
    }

    @Override
    @NonNull
    public Child onValidateTargetChild(@Nullable Child targetChild) {
        targetChild = super.onValidateTargetChild(targetChild);
        // Before throwing, the host is told there is no pregnancy, so callers such as refreshState
        // and submitReportLoss only need to catch the exception.
        if (!targetChild.isActive()) {
            getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.NO_PREGNANCY);
            throw new IllegalStateException("No due date/inactive child");
        }
        return targetChild;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        updateHelper = new ChildUpdateOrInsertLoader.Helper(
            requireContext(), LoaderManager.getInstance(this)) {
            @Override
            public void onStart(int sequence) {
                // Only the report-loss sequence marks the host as about to report a loss.
                if (sequence == 0) {
                    getSettingsHost().willReportLoss(true);
                }
                setProgressEnabled(true);
                updateSaveEnabled();
            }

            @Override
            public void onComplete(Loader<ChildUpdateOrInsertLoader.Response> loader,
                                   @Nullable ChildUpdateOrInsertLoader.Response response) {
                // Success needs a non-null response whose data is exactly Boolean.TRUE; a null or
                // false value counts as failure.
                boolean success = response != null && Boolean.TRUE.equals(response.getData());
                if (loader.getId() == 0) {
                    if (success) {
                        MemoryRecord healingMemoryRecord = response.getHealingMemoryRecord();
                        // The pending loss is the update the loader actually applied, not the
                        // child captured when save was pressed.
                        setPendingLoss(((ChildUpdateOrInsertLoader) loader).getUpdate(), healingMemoryRecord);
                        getTrackingManager().trackReportLoss();
                    } else {
                        // A failed report-loss update clears the host flag that onStart set.
                        getSettingsHost().willReportLoss(false);
                    }
                }
                setProgressEnabled(false);
                updateSaveEnabled();
                if (!success) {
                    // The saved snackbar is shown only on failure; success continues through the
                    // warnings to the host.
                    showSavedSnackbar(success, updateHelper);
                }
            }
        };
        updateHelper.setTracking("Update_profile", "Settings");
        // If an update loader survived recreation, progress is turned on again before
        // reconnecting, so save stays disabled until it finishes.
        if (updateHelper.hasLoader(0)) {
            setProgressEnabled(true);
        }
        updateHelper.reconnect(0);
        presenter.start();
        refreshState();
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        // Blocked so the UI can only be enabled through setControlsEnabled or updateSaveEnabled.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setProgressEnabled(boolean enabled) {
        super.setProgressEnabled(enabled);
        progressEnabled = enabled;
    }

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
            R.layout.fragment_settings_pregnancy_details_content_report_loss, container, false);
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
        return "Report_Loss";
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "Healing";
    }

    public static class SnackbarDismissCallback
        extends WeakSnackbarCallback<ReportLossFragment> {

        public SnackbarDismissCallback(ReportLossFragment reportLossFragment) {
            super(reportLossFragment);
        }

        @Override
        public void onDismissed(CustomSnackbar snackbar,
                                int event,
                                @NonNull ReportLossFragment reportLossFragment) {
            // A dismissal from an older snackbar does not clear a newer one that replaced it.
            if (reportLossFragment.snackbar == snackbar) {
                reportLossFragment.snackbar = null;
            }
        }
    }
}
