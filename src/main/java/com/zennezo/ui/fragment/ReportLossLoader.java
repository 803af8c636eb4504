/*
 * Applies a ChildUpdateLoaderBase's loader events to a ReportLossFragment. onLoaderRemoved, for id
 * 0, sets the host's willReportLoss to true and shows progress. onResult, for a successful id 0,
 * stores the updated child and memory record on the fragment. It then reports the loss or shows an
 * offline dialog, and logs a tracking event. On failure it resets willReportLoss to false. After
 * any result, progress is hidden and the submit button state is refreshed.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.ads2.MemoryRecord;
import app.dialog2.BaseDialogFragment;
import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.ChildUpsertLoader;
import app.loaders2.SyncResult2;
import app.sync.SyncSettings;
import app.taskloader.Loader;
import app.tracking4.TrackingManager;
import com.zennezo.R;
import androidx.loader.app.LoaderManager;
import com.zennezo.utils.network.NetworkUtils;

public final class ReportLossLoader extends ChildUpdateLoaderBase {
    public final ReportLossFragment fragment;

    public ReportLossLoader(ReportLossFragment fragment
            , Context context, LoaderManager lm) {
        super(context,  lm);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(@NonNull Loader loader, SyncResult2 result) {
        // Success needs a non-null result whose value is exactly Boolean.TRUE; a null result, a
        // null value or false counts as failure.
        boolean success = result != null && Boolean.TRUE.equals(result.value);
        final int id = loader.getId();
        final ReportLossFragment fragment = this.fragment;
        switch (id) {
            case 0: {
                if (success) {
                    final MemoryRecord healingRecord = result.memoryRecord;
                    // The loader with id 0 must be a ChildUpsertLoader for this cast.
                    fragment.pendingLossChild = ((ChildUpsertLoader) loader).updated;
                    fragment.pendingHealingRecord = healingRecord;
                    final Account account = fragment.presenter.getAuthState().account;
                    // The loss is reported at once only when there is no account, or when the
                    // device has internet and sync is enabled for the account. Example: a
                    // signed-in account with no internet gets the offline dialog instead.
                    if (account == null || (NetworkUtils.hasInternetCapability(fragment.requireContext()) && SyncSettings.isSyncEnabled(account))) {
                        // reportLoss runs only when showWarningIfNeeded returns false.
                        if (!fragment.showWarningIfNeeded()) {
                            fragment.reportLoss();
                        }
                    } else {
                        FragmentManager fm = fragment.getChildFragmentManager();
                        // The tag lookup keeps a second offline dialog from stacking on one
                        // already shown.
                        if (fm.findFragmentByTag("k6.e") == null) {
                            final Context activity = fragment.getActivity();
                            final BaseDialogFragment dialog = new BaseDialogFragment();
                            final Bundle options = new Bundle();
                            options.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 12);
                            options.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, activity.getString(R.string.home_offline_dialog_title));
                            options.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, activity.getString(R.string.ok));
                            dialog.setArguments(options);
                            dialog.show(fm, "k6.e");
                        }
                    }
                    // The Report_loss event is sent after every successful id 0 result, whichever
                    // branch ran above.
                    final TrackingManager trackingManager = fragment.getTracker();
                    trackingManager.dispatchEvent(null, "Report_loss", trackingManager.buildScreenParams("Healing", "Report_Loss"));
                } else {
                    ((ProfileSettingsFragment) (ReportBirthContract) fragment.host).willReportLoss = false;
                }
                break;
            }
        }

        // These run for every loader id, undoing the progress state set in onLoaderRemoved.
        fragment.setProgressVisible(false);
        fragment.updateSubmitEnabled();
        if (!success) {
            fragment.animateVisibility(success);
        }
    }

    @Override
    public final void onLoaderRemoved(int id) {
        final ReportLossFragment fragment = this.fragment;
        switch (id) {
            case 0: {
                ((ProfileSettingsFragment) (ReportBirthContract) fragment.host).willReportLoss = true;
                break;
            }
        }
        fragment.setProgressVisible(true);
        fragment.updateSubmitEnabled();
    }
}
