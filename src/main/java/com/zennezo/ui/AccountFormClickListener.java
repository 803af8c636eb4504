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
 * the new password (and username, where asked) for the screen's account through loader 3, or a
 * new username alone through loader 2; skip closes the screen.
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
        args.putParcelable(CompleteProfileFragment.consentSnapshotKey, f.mConsentController.buildSnapshot());
        if (f.hasPasswordField()) {
            // The password, with the username where the form asks for one (loader 3).
            args.putString(IntentActions.EXTRA_HTML_TEXT, CommonUtils.getTrimmedText(f.passwordEditText));
            LoaderManager.getInstance(f).initLoader(3, args, new AccountPasswordCallbacks(f));
            return;
        }
        // The username alone (loader 2); the command's other two values are its lead source, the
        // form's tracking section and screen.
        args.putString(IntentActions.EXTRA_SUBJECT, f.getDescription());
        args.putString(IntentActions.EXTRA_HTML_TEXT, f.getSubtitle());
        LoaderManager.getInstance(f).initLoader(2, args, f.mLoaderCallbacks);
    }
}
