/*
 * Runs the username update for CompleteProfileFragment through an AccountCommandLoader and applies
 * the outcome. Creating the loader raises the fragment's registration-in-progress flag, and
 * finishing lowers it; each change calls updateLoadingState. On success it tracks an event, stores
 * the account and hands it to the registration listener. On failure it shows the message on the
 * email field or as a toast.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.consent.util.IntentActions;
import app.error.MappingUtils;
import app.helpers.AppHelpers;
import app.loaders.AccountCommandLoader;
import app.tracking4.TrackingManager;
import com.zennezo.ui.SettingsCreateAccountActivity.CompleteProfileFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

public final class SettingsAccountLoaderCallbacks implements LoaderCallbacks<Outcome<String>> {

    @NonNull
    public final CompleteProfileFragment callbacks;

    public SettingsAccountLoaderCallbacks(@NonNull CompleteProfileFragment callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    @NonNull
    public Loader<Outcome<String>> onCreateLoader(int id, Bundle args) {
        CompleteProfileFragment f = callbacks;
        // The flag and the loading state change only on a real transition, so a second creation
        // does not refresh them again.
        if (!f.mRegistrationInProgress) {
            f.mRegistrationInProgress = true;
            f.updateLoadingState();
        }
        switch (id) {
            // Only id 2 is supported; any other id throws IllegalArgumentException.
            case 2:
                Context appContext = f.requireContext();
                AccountCommandLoader loader = new AccountCommandLoader(
                        appContext,
                        AppHelpers.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class),
                        args.getString(CompleteProfileFragment.usernameKey)
                );
                // The subject, HTML text and consent snapshot come from the same args and are null
                // if absent.
                loader.subject = args.getString(IntentActions.EXTRA_SUBJECT);
                loader.message = args.getString(IntentActions.EXTRA_HTML_TEXT);
                loader.session = AppHelpers.getParcelableCompat(args, CompleteProfileFragment.consentSnapshotKey, ConsentSnapshot.class);
                return loader;
            default:
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(id, "Unsupported loader id="));
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Outcome<String>> loader, Outcome<String> result) {
        CompleteProfileFragment f = callbacks;
        if (f.getHost() != null) {
            // Destroying the loader drops its cached result, so a later start with this id runs a
            // new command instead of redelivering this one. It is skipped when the fragment has no
            // host.
            LoaderUtils.destroyLoader(LoaderManager.getInstance(f), loader.getId());
        }

        if (f.mRegistrationInProgress) {
            f.mRegistrationInProgress = false;
            f.updateLoadingState();
        }

        String username = result.getValue();

        // A username without an error means the update succeeded
        if (username != null && result.getException() == null) {
            // The loader still holds the account it was built with; that account is stored on the
            // fragment and returned.
            Account account = ((AccountCommandLoader) loader).account;
            TrackingManager tracker = f.getTracker();
            // The event is dispatched before the account is returned to the listener.
            tracker.dispatchEvent(null, "Edit_username", tracker.buildScreenParams("Update_profile", "Settings"));
            f.account = account;
            f.registrationListener.returnAccountResult(account);
            f.userDataProvider.showMessage(f.getTag());
        } else {
            int errorCode = result.getCommandErrorCode();
            // Codes 2 and 20 put the message on the email input and switch its error and hint
            // appearance. For example, code 20 sets the field error, while code 5 falls through to
            // a long toast.
            switch (errorCode) {
                case 2:
                case 20:
                    TextInputLayoutWithCustomErrorText lt = f.emailInputLayout;
                    lt.setError(result.getMessage());
                    lt.setErrorTextAppearance(2132084310);
                    // The edit text's drawable is refreshed after the error is set.
                    CommonUtils.refreshDrawable(lt.getEditText());
                    lt.setHintTextAppearance(2132084201);
                    break;
                default:
                    CommonUtils.showLongToast(
                            f.getContext(),
                            result.getMessage()
                    );
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Outcome<String>> loader) {
    }
}
