/*
 * Runs loader 3 of the complete-profile form and turns its outcome into the form's next state.
 * onCreateLoader marks the fragment busy and reads the account, username, password and consent
 * snapshot from the arguments the click listener packed. It then builds a CommandLoader whose
 * command is only made when the loader calls createCommand. onLoadFinished destroys the loader and
 * clears the busy flag, then either records the new account or routes the error. The fragment's
 * mRegistrationInProgress flag and updateLoadingState bracket the request.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.community.JobSchedulingCommand;
import app.community.RegisterUserV2Command;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import app.tracking4.TrackingManager;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.ui.SettingsCreateAccountActivity.CompleteProfileFragment;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

/**
 * The complete-profile form's loader 3: the password (with the new username where the form asks
 * for one) of the screen's account goes to the user service as RegisterUserV2Command does for an
 * account made without one; the command signs the account in with it. Success hands the account
 * back; a refused username shows under its field, any other failure as a toast, as loader 2 does.
 */
public final class AccountPasswordCallbacks implements LoaderManager.LoaderCallbacks<Outcome> {

    public final CompleteProfileFragment fragment;

    public AccountPasswordCallbacks(@NonNull CompleteProfileFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Loader<Outcome> onCreateLoader(int id, Bundle args) {
        CompleteProfileFragment f = fragment;
        // Only a change of the flag refreshes the loading state, so a call made while the form is
        // already busy leaves the views as they are.
        if (!f.mRegistrationInProgress) {
            f.mRegistrationInProgress = true;
            f.updateLoadingState();
        }
        // Every value is read from the arguments here and captured as a final for the anonymous
        // loader.
        final Account account = AppHelpers.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class);
        final String username = args.getString(CompleteProfileFragment.usernameKey);
        final String password = args.getString(IntentActions.EXTRA_HTML_TEXT);
        final ConsentSnapshot consents = AppHelpers.getParcelableCompat(args,
                CompleteProfileFragment.consentSnapshotKey, ConsentSnapshot.class);
        // The form's description and subtitle are taken now and become the command's userKey and
        // userValue.
        final String tag = f.getDescription();
        final String label = f.getSubtitle();
        CommandLoader loader = new CommandLoader(f.requireContext()) {
            @Override
            public JobSchedulingCommand createCommand(Context context) {
                // The user id is looked up inside createCommand, from the account manager's stored
                // info for the account, using the context the loader passes in.
                String userUid = AccountManagerHelper.getAccountInfo(context, account).getUserUid();
                RegisterUserV2Command command = new RegisterUserV2Command(account, userUid, username, password);
                command.userKey = tag;
                command.userValue = label;
                command.consents = consents;
                return command;
            }

            @Override
            public Outcome parseSuccess(Bundle data) {
                // The response data is ignored; success yields the same account that went in,
                // which onLoadFinished then hands back.
                return new Outcome(account);
            }
        };
        loader.localizedErrors = true;
        return (Loader) loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Outcome> loader, Outcome result) {
        CompleteProfileFragment f = fragment;
        // The loader is destroyed only while the fragment still has a host. Destroying it keeps a
        // later initLoader(3) from delivering this finished result again.
        if (f.getHost() != null) {
            LoaderUtils.destroyLoader(LoaderManager.getInstance(f), loader.getId());
        }
        if (f.mRegistrationInProgress) {
            f.mRegistrationInProgress = false;
            f.updateLoadingState();
        }
        // A null exception means success, and the value is the Account built in parseSuccess.
        if (result.getException() == null) {
            Account account = (Account) result.getValue();
            TrackingManager tracker = f.getTracker();
            tracker.dispatchEvent(null, "Create_account", tracker.buildScreenParams(f.getDescription(), f.getSubtitle()));
            f.account = account;
            f.registrationListener.returnAccountResult(account);
            return;
        }
        // Codes 2 and 20 go under the e-mail field, whose trimmed text was sent as the username.
        // Every other code is shown in a long toast.
        switch (result.getCommandErrorCode()) {
            case 2:
            case 20:
                f.emailInputLayout.setError(result.getMessage());
                break;
            default:
                CommonUtils.showLongToast(f.getContext(), result.getMessage());
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Outcome> loader) {
    }
}
