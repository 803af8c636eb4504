/*
 * Handles clicks on the skin tone dialog's buttons: action 0 (Save) writes the selected tone, and
 * any other action (Cancel) just dismisses. In body mode Save starts loader 0 on the dialog with
 * the account and tone packed into a Bundle. Otherwise it loads the child record and hands an
 * edited copy to the dialog's SkinToneSaveCallback as update 1, whose success handler later closes
 * the dialog. Save does nothing when the profile has no account.
 */
package app.dialog2;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.AccountProfile;
import app.ads2.Child;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 selects Save; every other value falls through to the dismiss branch.
     */
    public final int action;
    public final SkinToneDialogFragment dialog;

    public ActionClickListener(@NonNull SkinToneDialogFragment dialog, int stackId) {
        this.action = stackId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        SkinToneDialogFragment dialog = this.dialog;
        switch (this.action) {
            case 0: {
                if (dialog.profileManager.hasAccount()) {
                    if (dialog.bodyMode) {
                        String tone = dialog.selectedTone;
                        Bundle args = new Bundle(2);
                        Account account = dialog.profileManager.account;
                        args.putParcelable(SkinToneDialogFragment.ACCOUNT_KEY, account);
                        args.putString(SkinToneDialogFragment.VALUE_KEY, tone);
                        // Both keys must match what the dialog's loaderCallbacks read; initLoader
                        // reuses an existing loader 0 instead of replacing it.
                        androidx.loader.app.LoaderManager.getInstance(dialog).initLoader(0, args, dialog.loaderCallbacks);
                    } else {
                        String tone = dialog.selectedTone;
                        if (dialog.saveCallback != null) {
                            try {
                                Child child = AccountProfile.loadChild(dialog.profileManager);
                                // The update starts only when a child exists and its tone differs;
                                // for example, a stored tone equal to the selection starts nothing
                                // and leaves the dialog open.
                                if (child != null && !TextUtils.equals(tone, child.fetalSkinToneId)) {
                                    // The unchanged child is passed as the before-state and the
                                    // copy carries the new tone, so the update receives both.
                                    Child updated = child.copy();
                                    updated.fetalSkinToneId = tone;
                                    dialog.saveCallback.startUpdate(
                                            1,
                                            dialog.profileManager.account,
                                            child,
                                            updated
                                    );
                                }
                            } catch (IllegalStateException e) {
                                // ignored
                            }
                        }
                    }
                }
                return;
            }
            default:
            {
                String key = SkinToneDialogFragment.SELECTED_TONE_ID_KEY;
                dialog.dismiss();
                return;
            }
        }
    }
}
