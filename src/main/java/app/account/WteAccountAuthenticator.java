/*
 * Account authenticator that the platform AccountManager calls through the authenticator service.
 * Only addAccount and account removal do real work, both through the shared AccountStore.
 * addAccount allows a single account and returns either the created account or an Intent for the
 * user. Removal logs out the saved account or deletes any other known one. The other operations
 * answer with a fixed error, false, null or an echo of their input. putError writes errors and
 * adds a custom code beside the standard ones.
 */
package app.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.AdParams;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;

import com.zennezo.auth.WTEAuthenticatorService;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.commands.DeleteAccountCommand;

import java.io.IOException;

public final class WteAccountAuthenticator extends AbstractAccountAuthenticator {

    public final Context context;
    public final AccountStore accountStore;

    /**
     * The application context is used for both the base class and the store, so the service itself
     * is not kept as the context.
     */
    public WteAccountAuthenticator(WTEAuthenticatorService authenticatorService) {
        super(authenticatorService.getApplicationContext());
        this.context = authenticatorService.getApplicationContext();
        this.accountStore = AccountHelper.getInstance(context);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account,
                                     Bundle options) {
        Bundle result = new Bundle();
        // Integer.MIN_VALUE is the same custom code addAccount uses when no exception supplies
        // one.
        putError(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                "Unsupported operation", Integer.MIN_VALUE);
        return result;
    }

    @Nullable
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                           Account account) {
        boolean result;
        // Only accounts the store knows can be removed. Removal of a known account is always
        // allowed: the saved account goes through logout, and any other is deleted by
        // DeleteAccountCommand.
        Account a = AccountUtil.findAccount(accountStore.getAccounts(), account);
        if (a != null) {
            result = true;
            if (a.equals(accountStore.loadSavedAccount())) {
                AccountHelper.logout(context, a);
            } else {
                DeleteAccountCommand deleteCommand = new DeleteAccountCommand(a);
                deleteCommand.execute(context, null);
            }
        } else {
            result = false;
        }
        Bundle b = new Bundle(1);
        b.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, result);
        return b;
    }

    @Nullable
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        putError(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                "Unsupported operation", Integer.MIN_VALUE);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        // Answers false for any feature list and passes the response back in the bundle.
        final Bundle result = new Bundle(2);
        result.putParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        CrashLog.logError("m6.n", "updateCredentials()"
                + " account=" + account
                + ", authTokenType=" + authTokenType
                + ", options=" + options);
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        final Bundle result = new Bundle(2);

        // Only one account may exist. With any account present, the call fails at once without
        // calling createAuthResult.
        if (accountStore.getAccounts().length != 0) {
            putError(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    "Account already added", Integer.MIN_VALUE);
            return result;
        }

        try {
            AdParams r;
            // createAuthResult is called with no account and feature 0. Its account, intent and
            // error fields are then checked in that order.
            r = accountStore.createAuthResult(null, 0);
            Account account = (Account) r.account;
            if (account != null) {
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                return result;
            } else {
                Intent intent = (Intent) r.intent;
                if (intent != null) {
                    // The response travels inside the Intent so the launched screen can report
                    // back. Returning KEY_INTENT tells AccountManager to start that Intent.
                    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                    result.putParcelable(AccountManager.KEY_INTENT, intent);
                    return result;
                }
            }
            // Reached when neither an account nor an Intent came back. The exception's errorCode
            // becomes the custom code; without an exception, MIN_VALUE is used.
            CommandExecutionException e = (CommandExecutionException) r.exception;
            int customErrorCode = e != null ? e.errorCode : Integer.MIN_VALUE;
            String errorMessage = (String) r.message;
            putError(result, AccountManager.ERROR_CODE_REMOTE_EXCEPTION, errorMessage, customErrorCode);
        } catch (IOException | OperationCanceledException | AuthenticatorException ex) {
            putError(result, AccountManager.ERROR_CODE_REMOTE_EXCEPTION,
                    "Unable to complete operation", Integer.MIN_VALUE);
        }
        return result;
    }

    /**
     * Writes the standard AccountManager error code and message into the given bundle, plus the
     * app's custom code under ResultStatus.CUSTOM_ERROR_CODE_KEY.
     */
    public static void putError(@NonNull Bundle result,
                                int errorCode,
                                String errorMessage,
                                int customErrorCode) {
        result.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
        result.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, customErrorCode);
    }
}
