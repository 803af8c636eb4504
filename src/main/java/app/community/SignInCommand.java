/*
 * Signs a user in with a name and password and returns a Bundle describing the outcome.
 * buildResult obtains a JWT through GetWteAuthTokenCommand, finds or fetches the user profile, and
 * stores the account and profile through insertUser. It then saves the token and refreshes
 * bootstrap and consent data, all while AccountUtil's lock is held; finally releases the lock on
 * every path. Afterwards any sync state in the results is forced and either scheduled at once or
 * handed back, depending on applyChanges.
 */
package app.community;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.log.CrashLog;
import app.sync.SyncSettings;
import com.zennezo.utils.restorerecords.UserCursorHelper;
import app.account.AccountUtil;
import app.account.AuthTokenProvider;
import app.ads2.AuthToken;
import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import consent.webview.BootstrapHelper;
import app.consent4.ConsentStore;
import app.helpers.AppHelpers;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.R;
import com.zennezo.net.commands.GetWteAuthTokenCommand;
import com.zennezo.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.Objects;

public final class SignInCommand extends JobSchedulingCommand {

    public final String accountName;
    public final String password;
    // When true the sync state is scheduled right away instead of being returned
    public boolean applyChanges = true;

    /**
     * Bundle key under which the signed-in user is returned when the sync state is enabled.
     */
    public static final String userExtra = SignInCommand.class.getName().concat(".USER");

    public static final Parcelable.Creator<SignInCommand> CREATOR = new TypedParcelCreator(18);

    public SignInCommand(String accountName, String password) {
        this.accountName = accountName;
        this.password = password;
    }

    public SignInCommand(Parcel in) {
        accountName = in.readString();
        password = in.readString();
        applyChanges = in.readInt() != 0;
    }

    @Override
    public final Bundle buildResult() {
        Context context = this.context;
        String username = accountName;
        final Account account = AccountHelper.createAccount(username);
        Bundle results = new Bundle();
        Pregnancy user = null;
        try {
            AccountUtil.lock();

            // Get JWT token.
            String p = password;
            GetWteAuthTokenCommand tokenGetter = new GetWteAuthTokenCommand(
                    username, p, null);
            Bundle cookie = tokenGetter.execute(context, null);
            ResultStatus status = ResultStatus.fromBundle(cookie);
            // A token error returns the token command's bundle, status included, as the result;
            // finally still unlocks.
            if (status == ResultStatus.ERROR) {
                results.putAll(cookie);
                return results;
            }
            String authToken = cookie.getString(AccountManager.KEY_AUTHTOKEN);
            AuthToken token = CommonUtils.parseJwtToken(authToken);
            // An empty token, or one CommonUtils cannot parse as a JWT, yields a new bundle rather
            // than results, holding 400, the bad_credentials message and custom code 9.
            if (TextUtils.isEmpty(authToken) || token == null) {
                Bundle error = new Bundle();
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, error);
                String message = context.getString(R.string.bad_credentials);
                error.putString(ResultStatus.MESSAGE_KEY, message);
                error.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, 9);
                return error;
            }
            // Get user profile.
            String localId = token.id;
            user = (Pregnancy) UserSyncer.loadSyncState(
                    context, context.getContentResolver(), account, true,
                    true, true, true).primary;
            // With no local profile, the server copy is fetched with the token as userId. If that
            // also yields nothing, a bare profile keyed by the sign-in name is stored, so sign-in
            // continues either way.
            if (user == null) {
                // No local profile yet: request it from the server
                GetUserCommand getCommand = new GetUserCommand(2, account, localId);
                getCommand.userId = authToken;
                Bundle resOp = getCommand.execute(context, null);
                user = resOp == null ? null :
                        AppHelpers.getParcelableCompat(resOp, GetUserCommand.USER_KEY, Pregnancy.class);
                if (user != null) {
                    results.putAll(resOp);
                    results.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
                } else {
                    user = new Pregnancy();
                    user.pregnancyId = username;
                }
                results.putAll(insertUser(context, account, user, true));
            } else {
                user.localId = token.wteId;
                user.name = localId;

                // loadUserProfile builds its account from user.pregnancyId, not from the sign-in
                // name that produced account above.
                loadUserProfile(context, user, results);
            }
            if (!TextUtils.isEmpty(authToken)) {
                boolean added = AuthTokenProvider.saveToken(
                        context, account, authToken);
                // A failed save throws into the catch below, so sign-in reports 500 even though
                // the profile has already been stored.
                if (!added) {
                    throw new CommandExecutionException("Unable to save auth token");
                }
            }
            BootstrapHelper.refresh(context);

            ConsentStore consentStore = ConsentStore.instance;
            String userToken = localId;
            consentStore.fetchConsentState(context, account, userToken);
        } catch (CommandExecutionException ex) {
            // Partial results, including any sync state from insertUser, are discarded, so no sync
            // is scheduled after a failure. Only CommandExecutionException is caught; anything
            // else propagates once the lock is released.
            results.clear();
            ResultStatus.ERROR.writeToBundle(HttpURLConnection
                    .HTTP_INTERNAL_ERROR, results);
            int code = ex.errorCode;
            results.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, code);
            String message = ex.getMessage();
            results.putString(ResultStatus.MESSAGE_KEY, message);
        } finally {
            AccountUtil.unlock();
        }
        String extra = IntentActions.EXTRA_SYNC_STATE;
        AccountSyncState oldState = AppHelpers.getParcelableCompat(results, extra, AccountSyncState.class);
        // Setting forceSync makes scheduleSync send code 0 once with these extras (sync mode 1)
        // when the state is enabled, skipping the refresh and update checks.
        if (oldState != null) {
            oldState.forceSync = true;
            Bundle args = new Bundle(1);
            args.putInt(IntentActions.EXTRA_SYNC_MODE, 1);
            oldState.extras = args;
            if (applyChanges) {
                // schedule changes
                oldState.scheduleSync(context);
            } else {
                results.putParcelable(extra, oldState);
            }
            boolean isEnabled = oldState.enabled;
            // The user is added to results only when the state is enabled.
            if (isEnabled) {
                results.putParcelable(userExtra, user);
            }
        }
        return results;
    }

    /**
     * Stores the given user profile and adds the outcome to the results.
     */
    public static void loadUserProfile(Context context,
                                       Pregnancy user,
                                       Bundle results) {
        // Only the user row: its children, records and conceive data are neither resolved nor removed.
        results.putAll(insertUser(context, AccountHelper.createAccount(user.pregnancyId), user, false));
    }

    /**
     * Stores a signed-in user (the caller holds AccountUtil's lock): the account is added, becomes
     * the saved one (a different saved account is removed) and the profile goes through UserSyncer.
     * withRecords false syncs the user row alone. The result has the sync state
     * (EXTRA_SYNC_STATE) and the account with 200, or 500.
     */
    public static Bundle insertUser(Context context, Account account, Pregnancy user, boolean withRecords) {
        Context appContext = context.getApplicationContext();
        AccountStore store = AccountHelper.getInstance(appContext);
        // The previously saved account is read before the new one is saved, so it can be removed
        // after the new account is added.
        Account oldAccount = store.loadSavedAccount();
        store.saveAccount(account);
        ContentValues values = UserCursorHelper.toContentValues(user);
        Bundle data = new Bundle(values.size());
        // A column without a value is left out: the account manager reads a missing key as null.
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value != null) {
                // Each non-null column is stored as its string form; for example, an Integer 3
                // becomes "3".
                data.putString(key, value.toString());
            }
        }
        // addAccountExplicitly returns false when the account cannot be added, for instance when
        // it already exists. The profile is still synced, but sync is enabled only for a newly
        // added account.
        boolean added = store.accountManager.addAccountExplicitly(account, null, data);
        if (oldAccount != null && !oldAccount.equals(account)) {
            // The old account is removed only after the new one is added and only when it differs,
            // so signing in again with the same account keeps it.
            AccountUtil.removeAccount(appContext, store, oldAccount);
        }
        UserSyncer syncer = new UserSyncer(appContext, appContext.getContentResolver());
        syncer.account = account;
        syncer.user = user;
        // withRecords drives all three pairs of flags at once: true resolves children, records and
        // conceive data and deletes stale ones.
        syncer.deleteStaleChildren = syncer.resolveChildren = withRecords;
        syncer.deleteStaleRecords = syncer.resolveRecords = withRecords;
        syncer.deleteStaleConceives = syncer.resolveConceives = withRecords;
        AccountSyncState state = null;
        try {
            state = syncer.sync();
        } catch (RemoteException | OperationApplicationException e) {
            // A sync failure is only logged; state stays null, so the result is 500 without a sync
            // state.
            CrashLog.logErrorWithCause("SignInCommand", "Unable to insert user information", e);
        }
        if (added) {
            SyncSettings.setSyncEnabled(account, true);
        }
        Bundle result = new Bundle();
        // A state that comes back disabled is also reported as 500.
        if (state != null && state.enabled) {
            result.putParcelable(IntentActions.EXTRA_SYNC_STATE, state);
            result.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }


    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SignInCommand that = (SignInCommand) o;

        // All three parcelled fields take part, so two commands with the same credentials differ
        // if applyChanges differs.
        if (applyChanges != that.applyChanges) return false;
        if (!Objects.equals(accountName, that.accountName))
            return false;
        return Objects.equals(password, that.password);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(accountName, password, applyChanges);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them; writeBoolean writes an int, read
        // back with readInt() != 0.
        dest.writeString(accountName);
        dest.writeString(password);
        dest.writeBoolean(applyChanges);
    }
}
