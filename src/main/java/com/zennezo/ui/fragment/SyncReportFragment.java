/*
 * Shows an account's sync status: a progress view, an error container that hosts a
 * SyncProgressFragment child with its close button hidden, and a status view. syncState and the
 * last error survive through the saved instance state, and updateSyncStatus applies them to the
 * status view. While resumed, it listens for ContentResolver sync status changes and local
 * SYNC_STATUS broadcasts, registered in onResume and removed in onPause; refreshSyncState queries
 * the provider and updates the views. The retry menu item asks for a sync on four authorities, and
 * result code 9 turns on both master sync and account sync.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.AccountProfile;
import app.dialog2.ResultCallback;
import app.forms.ToastErrorPresenter;
import app.consent.util.IntentActions;
import app.consent.util.SyncExtras;
import app.breastfeeding.BreastfeedingActionReceiver;
import app.sync.SyncSettings;
import com.zennezo.R;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;

public class SyncReportFragment extends BaseCallbackFragment
		implements MarkerInterface, ResultCallback, ScrollOffsetProvider {
	/** Tag of the child fragment shown in the error container */
	public static final String SYNC_ACTION =
			SyncReportFragment.class.getName() + ".SYNC";
	public static final String DIALOG_SYNC_ACTION =
			SyncReportFragment.class.getName() + ".DIALOG_SYNC";

	/**
	 * Key under which syncState is saved and restored.
	 */
	private static final String SYNC_STATE_EXTRA = "com.zennezo.SYNC_REPORT_STATE";

	/**
	 * The child shown in the error container, with its close button hidden.
	 */
	public static class SyncProgressFragment extends ClickableHeaderFragment {
		@Override
		public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			closeButton.setVisibility(View.GONE);
		}
	}

	public View syncProgressView;
	public ViewGroup errorContainer;
	public View statusView;
	/**
	 * Handle to a SyncStatusObserver
	 */
	public Object statusChangeHandle;
	public final SyncStatusCallback syncStatusCallback = new SyncStatusCallback(this);
	/**
	 * Starts at -1, the same default used when no value was saved.
	 */
	public int syncState = -1;
	/**
	 * Last reported sync error
	 */
	public Exception error;
	/**
	 * Created in onViewCreated with a ToastErrorPresenter; the retry action relies on it.
	 */
	public MiscHelpers syncHelper;
	public LocalBroadcastManager broadcastManager;
	/**
	 * Registered only between onResume and onPause.
	 */
	public final BreastfeedingActionReceiver syncBroadcastReceiver =
			new BreastfeedingActionReceiver(this, 7);

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup root =  (ViewGroup) inflater.inflate(
				R.layout.profile_sync_status, container, false);
		this.errorContainer = root.findViewById(R.id.profile_sync_error);
		this.syncProgressView = root.findViewById(R.id.sync_progress);
		this.statusView = root.findViewById(R.id.status);
		TextView tv;

		tv = root.findViewById(R.id.setup_error);
		return root;
	}

	@Override
	public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		toggleMenuProvider(true);

		// A fresh start clears state; a restore reads both keys, with -1 when no state was saved.
		if (savedInstanceState == null) {
			this.syncState = -1;
			this.error = null;
		} else {
			this.syncState = savedInstanceState.getInt(SYNC_STATE_EXTRA, -1);
			this.error = (Exception) CommonUtils.getSerializableCompat(
					savedInstanceState, SyncExtras.ERROR_KEY);
		}

		Context context = view.getContext();
		FragmentManager fm = getChildFragmentManager();
		MiscHelpers syncHelper = this.syncHelper = new MiscHelpers(context, 1);
		syncHelper.addItem(new ToastErrorPresenter(context));
		// The child is added only when no fragment with this tag exists, so a recreated view does
		// not add a second copy.
		if (fm.findFragmentByTag(SYNC_ACTION) == null) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.profile_sync_error, new SyncProgressFragment(), SYNC_ACTION);
			transaction.commit();
		}
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
		updateSyncStatus(syncState, error);
	}

	@Override
	public final int getScrollOffset() {
		return ContextCompat.getColor(requireContext(), R.color.bg);
	}

	@Override
	public final void onCreateMenuItems(Menu menu, @NonNull MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.setup_error_actions, menu);
	}

	@Override
	public final boolean onMenuItemSelected(@NonNull MenuItem item) {
		int itemId = item.getItemId();
		// Retry refreshes and validates through syncHelper, then asks for a sync on each
		// authority. It returns false only when there is no account; a failed validation still
		// returns true.
		if (itemId == R.id.action_retry) {
			MiscHelpers h = syncHelper;
			h.refreshAll();
			if (h.validateViews(false)) {
				Account a = getCurrentRequest().account;
				if (a == null) {
					return false;
				}
				String[] authorities = SyncSettings.authorities;
				// Takes the first four entries, so SyncSettings.authorities must hold at least
				// four; each request gets its own Bundle.
				for (int i = 0; i < 4; i++) {
					SyncSettings.requestSync(authorities[i], a, new Bundle(2));
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Views are refreshed before the listeners are added, so they are current as soon as the
		// fragment resumes.
		refreshSyncState();
		this.statusChangeHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE |
						ContentResolver.SYNC_OBSERVER_TYPE_PENDING,
				syncStatusCallback
		);
		this.broadcastManager.registerReceiver(syncBroadcastReceiver,
				new IntentFilter(IntentActions.SYNC_STATUS));
	}

	@Override
	public final void onPause() {
		super.onPause();
		Object statusChangeHandle = this.statusChangeHandle;
		// The handle is cleared after removal, so it is non-null only while the observer is
		// registered.
		if (statusChangeHandle != null) {
			ContentResolver.removeStatusChangeListener(statusChangeHandle);
            this.statusChangeHandle = null;
        }
        this.broadcastManager.unregisterReceiver(syncBroadcastReceiver);
    }

	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SYNC_STATE_EXTRA, syncState);
        outState.putSerializable(
                SyncExtras.ERROR_KEY, error);
	}

	@Override
	public final void onResultReceived(int responseCode, @Nullable Bundle data) {
		// Only code 9 is handled; other codes are ignored.
		if (responseCode == 9) {
			ContentResolver.setMasterSyncAutomatically(true);
			Account account = getCurrentRequest().account;
            if (account != null) {
                SyncSettings.setSyncEnabled(account, true);
            }
            refreshSyncState();
		}
	}

	public final void updateSyncStatus(int syncStatus, Exception error) {
		// The error is compared by reference, so an equal but distinct exception still counts as a
		// change.
		if (this.syncState != syncStatus || this.error != error) {
			this.syncState = syncStatus;
			this.error = error;
			// The status view is shown only for a failed sync that was not interrupted
			statusView.setVisibility(syncStatus != 2 ||
					error instanceof InterruptedException? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public final void onResultCancelled(int loaderId, @Nullable Bundle args) {
		// Nothing to do here
	}

	public final void refreshSyncState() {
		// A detached fragment is left untouched.
		if (getHost() == null) {
			return;
		}
		AccountProfile profile = getCurrentRequest();
		Account account = profile.account;
		// Nothing updates when there is no account or when hasProfile is true.
		if (account == null || profile.hasProfile()) {
			return;
		}

		boolean syncEnabled = SyncSettings.isSyncEnabled(account);
		boolean syncActive = ContentResolver.isSyncActive(
				account, "com.zennezo.provider");
		boolean syncPending = ContentResolver.isSyncPending(
				account, "com.zennezo.provider");
		// Progress shows while a sync is active or pending. The error container shows only when
		// sync is disabled and not active, for example enabled=false and active=false.
		syncProgressView.setVisibility(
				syncActive || syncPending ? View.VISIBLE : View.GONE);
		errorContainer.setVisibility(syncEnabled || syncActive ? View.GONE : View.VISIBLE);
		// Active sets state 0 and clears the error. Pending but not active leaves the state as it
		// is. Neither sets state 2 with the last error, so the status view shows unless that error
		// is an InterruptedException.
		if (syncActive) {
			updateSyncStatus(0, null);
		} else if (!syncPending) {
			updateSyncStatus(2, error);
		}
	}
}
