package com.zennezo.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.consent.util.IntentActions;
import com.zennezo.ui.SettingsCreateAccountActivity.CompleteProfileFragment;
import com.zennezo.utils.CommonUtils;

/**
 * The clicks of the complete-profile form: either submit button (after the consent check) sends
 * the new username and password for the screen's account through loader 2; skip closes the
 * screen.
 */
public final class AccountFormClickListener implements View.OnClickListener {

    public final CompleteProfileFragment fragment;

    public AccountFormClickListener(CompleteProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CompleteProfileFragment f = fragment;
        CommonUtils.hideSoftKeyboard(view);
        int id = view.getId();
        if (id == 2131427807) {
            f.requireActivity().finish();
            return;
        }
        // A tap while a request is running is ignored, as in submitRegistration.
        if (f.sessionController.getExpandableState().isExpanded()) {
            return;
        }
        f.formValidator.refreshAll();
        if (!f.isInputValid(f.formValidator.validateViews(true))) {
            return;
        }
        Account account = ((SettingsCreateAccountActivity) f.requireActivity()).mAccount;
        Bundle args = new Bundle(5);
        args.putParcelable(IntentActions.ACCOUNT_EXTRA, account);
        args.putString(CompleteProfileFragment.usernameKey,
                f.hasEmailField() ? CommonUtils.getTrimmedText(f.emailEditText) : null);
        args.putString(IntentActions.EXTRA_SUBJECT, account != null ? account.name : null);
        args.putString(IntentActions.EXTRA_HTML_TEXT,
                f.hasPasswordField() ? CommonUtils.getTrimmedText(f.passwordEditText) : null);
        args.putParcelable(CompleteProfileFragment.consentSnapshotKey, f.mConsentController.buildSnapshot());
        LoaderManager.getInstance(f).initLoader(2, args, f.mLoaderCallbacks);
    }
}
