/*
 * A screen shown while the signed-in account has no due date yet; it shows sync progress and
 * errors and lets the user turn on auto-sync or retry. refreshSyncStatus reads the account's sync
 * state for the "com.zennezo.provider" authority from ContentResolver. It runs on resume, when a
 * status-change observer fires (posted to the UI thread), and after auto-sync is enabled from the
 * dialog. A local broadcast receiver takes sync state reports with an optional exception.
 * updateErrorView stores both and shows the error view for state 2 unless the exception is an
 * InterruptedException. The observer and receiver are registered in onResume and removed in
 * onPause, and state and exception are kept in instance state.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.ui.fragment.dialogs.AutoSyncDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.validation.InternetAccessVerifiable;
import com.zennezo.utils.validation.Validator;
import com.qualalia.view.R;

public class NoDataFragment
        extends BaseAccountFragment
        implements DialogClickListener, AutoSyncViewFragment.AutoSyncClickCallback {
    public static final String SYNC_TAG = FragmentUtils.getTag(NoDataFragment.class, ".SYNC");
    public static final String DIALOG_SYNC_TAG = FragmentUtils.getTag(NoDataFragment.class, ".DIALOG_SYNC");
    public static final String FRAGMENT_NAME = NoDataFragment.class.getName();

    private static final String STATE_SYNC_REPORT_EXTRA_STATE = "com.zennezo.SYNC_REPORT_STATE";

    public ViewGroup container;
    public View progressStatusView;
    public TextView debugErrorView;
    public View errorView;

    // Retry condition handler.
    public Validator validator;

    /**
     * -1 until a report, a refresh or a restore sets it; stored together with syncException and
     * compared by updateErrorView.
     */
    public int syncState = -1;
    @Nullable
    public Exception syncException;

    public LocalBroadcastManager broadcastManager;

    /**
     * Handle returned by addStatusChangeListener; null whenever no observer is registered.
     */
    public Object statusListenerHandle;

    public NoDataFragment() {
    }

    /* Turn on sync dialog */
    public final void showAutoSyncDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_SYNC_TAG);
        if (fragment == null) {
            AutoSyncDialogFragment.getInstance(getActivity()).show(fragmentManager, DIALOG_SYNC_TAG);
        }
    }

    public void refreshSyncStatus() {
        // The observer can post a refresh after the fragment has left its host, so nothing is
        // touched then.
        if (getHost() == null) {
            return;
        }
        AccountInfo user = getAccountInfo();
        Account account = user.account;
        // Nothing to report without an account, or once the account has a due date.
        if (account == null || user.hasDueDate()) {
            return;
        }
        boolean autoSyncEnabled = SyncUtils.isSyncEnabled(account);
        boolean syncActive = ContentResolver.isSyncActive(account, "com.zennezo.provider");
        boolean syncPending = ContentResolver.isSyncPending(account, "com.zennezo.provider");
        updateProgressVisibility(autoSyncEnabled, syncActive, syncPending);
        // An active sync uses state 0 and hides the error. Pending alone leaves the error state
        // unchanged. Neither uses state 2 with the last stored exception, which shows the error
        // view even when that exception is null.
        if (syncActive) {
            updateErrorView(0, null);
        } else if (!syncPending) {
            updateErrorView(2, syncException);
        }
    }

    // Receives sync state reports
    public final BroadcastReceiver syncReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ZenneZoConfig.Intent.ACTION_SYNC_STATE_REPORT.equals(action)) {
                // A report without the state extra gives -1, which hides the error view.
                int actualSyncState = intent.getIntExtra(STATE_SYNC_REPORT_EXTRA_STATE,
                                -1
                );
                Exception e = (Exception) intent.getSerializableExtra(
                                ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE
                );
                updateErrorView(actualSyncState, e);
            }
        }
    };

    public final void updateProgressVisibility(boolean autoSyncEnabled, boolean syncActive, boolean syncPending) {
        int progressVisibility;
        // Progress is shown while a sync is either running or queued.
        if (!syncActive && !syncPending) {
            progressVisibility = View.GONE;
        } else {
            progressVisibility = View.VISIBLE;
        }
        progressStatusView.setVisibility(progressVisibility);
        //sync button visibility
        container.setVisibility(!autoSyncEnabled && !syncActive ? View.VISIBLE : View.GONE);
    }

    public void updateErrorView(int syncState, @Nullable Exception e) {
        // Skips work when both the state and the exception (compared by reference) are the same as
        // those stored.
        if (this.syncState != syncState || syncException != e) {
            this.syncState = syncState;
            syncException = e;
            errorView.setVisibility(syncState == 2
                            && !(e instanceof InterruptedException) ? View.VISIBLE : View.GONE
            );
        }
    }

    /* Refreshes the sync status when it changes */
    public final SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {

        // One Runnable is reused for every post instead of making a new one per status change.
        private final Runnable refreshRunnable = () -> refresh();

        private void refresh() {
            refreshSyncStatus();
        }

        @Override
        public void onStatusChanged(int which) {
            // The UI thread is used because refreshSyncStatus touches views; with no activity the
            // change is dropped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(refreshRunnable);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.no_data, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_no_data, container, false);

        this.container = (ViewGroup) v.findViewById(R.id.container);
        progressStatusView = v.findViewById(R.id.progress_status);
        errorView = v.findViewById(R.id.error);
        debugErrorView = (TextView) v.findViewById(R.id.debug_error);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Retry first checks internet access through the validator set up in onViewCreated. When
        // the check fails, the item still counts as handled; a missing account returns false
        // without forcing a sync.
        if (item.getItemId() == R.id.retry) {
            validator.resetAllErrors();
            if (validator.validate()) {
                Account account = getCached().getAccount();
                if (account == null) {
                    return false;
                }
                SyncUtils.forceSync(account);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (statusListenerHandle != null) {
            ContentResolver.removeStatusChangeListener(statusListenerHandle);
            statusListenerHandle = null;
        }

        // Pairs with the registration in onResume, so the receiver is only active while the
        // fragment is resumed.
        broadcastManager.unregisterReceiver(syncReportReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSyncStatus();
        // The mask covers changes to both pending and active syncs, which are the two inputs
        // refreshSyncStatus reads.
        statusListenerHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                syncStatusObserver
        );

        broadcastManager.registerReceiver(syncReportReceiver,
                new IntentFilter(ZenneZoConfig.Intent.ACTION_SYNC_STATE_REPORT)
        );
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_SYNC_REPORT_EXTRA_STATE, syncState);
        // The exception is saved as a Serializable and may be null; onViewCreated reads both
        // values back under the same keys.
        outState.putSerializable(ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE, syncException);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh start clears any state; after recreation, a missing key gives -1.
        if (savedInstanceState == null) {
            syncState = -1;
            syncException = null;
        } else {
            syncState = savedInstanceState.getInt(STATE_SYNC_REPORT_EXTRA_STATE,
                    -1
            );
            syncException = (Exception) savedInstanceState.getSerializable(
                    ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE
            );
        }

        Context context = view.getContext();
        Validator v = new Validator(context);
        v.set(new InternetAccessVerifiable(context, R.string.error_no_internet));
        this.validator = v;

        final FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(SYNC_TAG);
        // The sync prompt fragment is added only if the child fragment manager has not already
        // restored it, so recreation does not add a duplicate.
        if (f == null) {
            fm.beginTransaction()
                    .add(R.id.container, new NoCloseAutoSyncViewFragment(), SYNC_TAG)
                    .commit();
        }

        broadcastManager = LocalBroadcastManager.getInstance(context);
        // updateErrorView sees the values just assigned and so changes nothing; the statement
        // below sets the error view directly from them.
        updateErrorView(syncState, syncException);
        errorView.setVisibility(syncState == 2
                        && !(syncException instanceof InterruptedException) ? View.VISIBLE : View.GONE
        );
    }

    //  DialogClickListener
    @Override
    public void onLeftButtonClick(Dialogs source, Bundle data) {
    }

    @Override
    public void onRightButtonClick(Dialogs source, Bundle data) {
        if (source == Dialogs.AUTO_SYNC) {
            // Turns on global sync and then sync for this account when there is one, and refreshes
            // so the prompt and progress update.
            SyncUtils.setMasterSyncEnabled(true);
            Account account = getCached().getAccount();
            if (account != null) {
                SyncUtils.setSyncEnabled(account, true);
            }
            refreshSyncStatus();
        }
    }

    //AutoSyncViewFragment.AutoSyncClickCallback
    @Override
    public void turnSyncOn() {
        showAutoSyncDialog();
    }

    @Override
    public void hideSyncWarning() {
    }

    public static String getFragmentName() {
        return FRAGMENT_NAME;
    }

    /**
     * The same auto-sync prompt with its close control hidden, so it cannot be dismissed on this
     * screen.
     */
    public static class NoCloseAutoSyncViewFragment extends AutoSyncViewFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mClose.setVisibility(View.GONE);
        }
    }
}
