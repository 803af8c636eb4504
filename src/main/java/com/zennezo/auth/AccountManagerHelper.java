/*
 * Process-wide wrapper around the platform AccountManager for the app's own account type. It
 * remembers the last used account in memory and its name in private SharedPreferences. A system
 * accounts listener clears that record and broadcasts a logout once the named account disappears.
 * Account-state intents go out through LocalBroadcastManager to AccountsChangedListener receivers.
 * getInstance creates the instance and registers the system listener once under LOCK, which also
 * guards mLastAccount. A separate ReentrantLock, reached through lock and unlock, lets callers
 * serialize their own account work.
 */
package com.zennezo.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.content.commands.RemoveUserCommand;
import com.zennezo.content.model.User;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class AccountManagerHelper {

    private final static String LOG_TAG = AccountManagerHelper.class.getName();

    /**
     * Carries one of the ACCOUNT_STATE_ values; AccountsChangedListener.getChangedState reads it
     * with -1 as the default.
     */
    public static final String EXTRA_ACCOUNT_CHANGED_STATE =
            "com.zennezo.ACCOUNT_CHANGED_STATE";

    public static final int ACCOUNT_STATE_LOGIN = 0;
    public static final int ACCOUNT_STATE_LOGOUT = 1;
    public static final int ACCOUNT_STATE_DUE_DATE = 2;
    public static final int ACCOUNT_STATE_DATA_CHANGED = 3;

    /**
     * Guards creation of sInstance and every read and write of mLastAccount.
     */
    private static final Object LOCK = new Object();

    private static AccountManagerHelper sInstance;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;
    private final LocalBroadcastManager mLocalBroadcastManager;

    private AccountManager mAccountManager;
    private Account mLastAccount;

    public AccountManagerHelper(Context context) {
        // Only the application context is kept, so the process-wide instance never holds on to the
        // Context passed in.
        mAppContext = context.getApplicationContext();
        mAccountManager = AccountManager.get(mAppContext);
        mPrefs = mAppContext.getSharedPreferences("up", Context.MODE_PRIVATE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mAppContext);
    }

    /**
     * Registered with updateImmediately true, so it runs once at registration and on every later
     * update. If the stored name is gone from the list, it clears the record and broadcasts a
     * logout with a null account; if present, it refreshes mLastAccount; with no stored name, it
     * drops the in-memory account.
     */
    private final OnAccountsUpdateListener mAccountsListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            String lastName = mPrefs.getString("an", null);
            if (!TextUtils.isEmpty(lastName)) {
                Account found = findAccountByName(lastName, accounts);
                if (found == null) {
                    clearLastAccount();
                    notifyAccountStateChanged(null, AccountManagerHelper.ACCOUNT_STATE_LOGOUT);
                } else {
                    synchronized (LOCK) {
                        if (!found.equals(mLastAccount)) {
                            mLastAccount = found;
                        }
                    }
                }
            } else {
                synchronized (LOCK) {
                    if (mLastAccount != null) {
                        mLastAccount = null;
                    }
                }
            }
        }
    };

    /**
     * Checks if provided account exists in the system
     *
     * @param account The account to check
     * @return {@code true} if account exists, {@code false} - otherwise
     */
    public boolean hasSystemAccount(@NonNull Account account) {
        // Matches by name under the app's account type, so the type of the passed account is not
        // compared.
        Account[] accounts = mAccountManager.getAccountsByType("com.zennezo");
        return findAccountByName(account.name, accounts) != null;
    }

    /**
     * Blocks until acquired; reentrant, so one thread may nest calls as long as each is matched by
     * unlock.
     */
    public static void lock() {
        STATE_LOCK.lock();
    }

    public static void unlock() {
        final ReentrantLock lock = STATE_LOCK;
        // An unlock from a thread that does not hold the lock does nothing instead of throwing
        // IllegalMonitorStateException.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * The first caller's context creates the instance; the system accounts listener is registered
     * only then, never again.
     */
    public static AccountManagerHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new AccountManagerHelper(context);
                sInstance.registerAccountsListener();
            }
        }
        return sInstance;
    }

    public void clearLastAccount() {
        synchronized (LOCK) {
            mLastAccount = null;
            // apply updates the in-memory preferences at once and writes to disk later.
            mPrefs.edit().remove("an").apply();
        }
    }

    /**
     * Sets last account reference. Note, that this method does not check
     * if specified account is present in the system, so it may be removed.
     * An account of another type clears the reference instead.
     *
     * @param account the user account reference
     */
    public void setLastAccount(Account account) {
        synchronized (LOCK) {
            if ("com.zennezo".equals(account.type)) {
                mLastAccount = account;
                // commit writes synchronously, unlike the apply used when clearing.
                mPrefs.edit().putString("an", account.name).commit();
            } else {
                mLastAccount = null;
            }
        }
    }

    /**
     * A null result is not remembered, so each call without a known account queries the system
     * again.
     */
    public Account getLastAccount() {
        synchronized (LOCK) {
            if (mLastAccount == null) {
                mLastAccount = readStoredAccount();
            }
        }
        return mLastAccount;
    }

    /**
     * Returns lowercased names of device accounts that look like e-mail addresses.
     */
    public static Set<String> getAvailableEmails(Context context) {
        Set<String> emails = new LinkedHashSet<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        android.accounts.AccountManager accountManager =
                android.accounts.AccountManager.get(context);
        for (Account account : accountManager.getAccounts()) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name.toLowerCase());
            }
        }
        return emails;
    }

    @NonNull
    public static AccountInfo getAccountInfo(Context context) {
        // Uses the singleton's last account, which is null when none is stored or found.
        return getAccountInfo(context, getInstance(context).getLastAccount());
    }

    /**
     * Get the system account matching the stored last account name.
     *
     * @return Corresponding account or {@code null}
     */
    private Account readStoredAccount() {
        // Null when no name is stored or no system account of the app's type has that name.
        Account result = null;
        String lastName = mPrefs.getString("an", null);
        if (!TextUtils.isEmpty(lastName)) {
            Account[] accounts = mAccountManager.getAccountsByType("com.zennezo");
            result = findAccountByName(lastName, accounts);
        }
        return result;
    }

    private void registerAccountsListener() {
        // On Oreo and later the listener receives only the app's account type; earlier versions
        // deliver every account update, and the handler still looks names up under the app's type
        // only.
        if (CompatibilityUtils.HAS_OREO) {
            mAccountManager.addOnAccountsUpdatedListener(mAccountsListener, null,
                    true, new String[]{"com.zennezo"});
        } else {
            mAccountManager.addOnAccountsUpdatedListener(mAccountsListener, null, true);
        }
    }

    /**
     * Clearing the record first means the system listener later finds no stored name, so the
     * removals do not trigger a second logout broadcast.
     */
    public void logoutAll() {
        clearLastAccount();
        // Remove all user accounts
        Account[] accounts =
                mAccountManager.getAccountsByType("com.zennezo");
        for (Account account : accounts) {
            remove(account);
        }
        notifyAccountStateChanged(null, AccountManagerHelper.ACCOUNT_STATE_LOGOUT);
    }

    /**
     * Remove user account if any.
     */
    public void remove(@Nullable Account account) {
        if (account != null) {
            new RemoveUserCommand(account).submit(mAppContext, null);
        }
    }

    public void notifyAccountStateChanged(Account account, int state) {
        notifyAccountStateChanged(account, state, null);
    }

    /**
     * Uses the platform LOGIN_ACCOUNTS_CHANGED_ACTION, but only through LocalBroadcastManager, so
     * only in-process sends reach these receivers.
     */
    public void registerAccountStateChangedListener(AccountsChangedListener listener) {
        mLocalBroadcastManager.registerReceiver(listener,
                new IntentFilter(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    }

    public void unregisterAccountStateChangedListener(AccountsChangedListener listener) {
        mLocalBroadcastManager.unregisterReceiver(listener);
    }

    public void notifyAccountStateChanged(Account account, int state, Bundle extras) {
        Intent intent = new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        // Name and type are added except for a logout with no account; the state extra is always
        // set, and caller extras are merged last, overwriting any equal keys.
        if (state != ACCOUNT_STATE_LOGOUT || account != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        }
        intent.putExtra(EXTRA_ACCOUNT_CHANGED_STATE, state);
        if (extras != null) {
            intent.putExtras(extras);
        }
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Account.equals compares name and type, so only an account of the app's type with exactly
     * this name matches; the first match wins, and null is returned for no match or an empty
     * array.
     */
    @Nullable
    public static Account findAccountByName(String name, Account[] accounts) {
        Account lookup = new Account(name, "com.zennezo");
        Account found = null;
        for (Account account : accounts) {
            if (lookup.equals(account)) {
                found = account;
                break;
            }
        }
        return found;
    }

    @NonNull
    public static AccountInfo getAccountInfo(Context context, Account account) {
        return new AccountInfo(getAccountManager(context), account);
    }

    public static AccountManager getAccountManager(Context context) {
        return AccountManager.get(context.getApplicationContext());
    }

    /**
     * Unknown values keep their number, e.g. 7 gives "UNKNOWN[7]".
     */
    @NonNull
    public static String toReadableState(int state) {
        String result;
        switch (state) {
            case ACCOUNT_STATE_LOGIN: {
                result = "ACCOUNT_STATE_LOGIN";
                break;
            }
            case ACCOUNT_STATE_LOGOUT: {
                result = "ACCOUNT_STATE_LOGOUT";
                break;
            }
            case ACCOUNT_STATE_DUE_DATE: {
                result = "ACCOUNT_STATE_DUE_DATE";
                break;
            }
            case ACCOUNT_STATE_DATA_CHANGED: {
                result = "ACCOUNT_STATE_DATA_CHANGED";
                break;
            }
            default:
                result = "UNKNOWN[" + state + "]";
        }
        return result;
    }

    /**
     * Static, so it is initialized with the class before lock or unlock can use it, despite being
     * declared below them.
     */
    private static final ReentrantLock STATE_LOCK = new ReentrantLock();

    /**
     * Copies the gender stored with the account into the user if the user has none.
     *
     * @param context Context used to obtain account
     * @param account The account to read the gender from
     * @param user    User representation
     * @return {@code true} if the user's gender was set
     */
    public static boolean fixGender(@NonNull Context context,
                                    @NonNull Account account, @Nullable User user) {
        // Stays false when the user is null, already has a gender, or the account stores none;
        // AccountInfo is built whenever user is non-null.
        boolean result = false;
        if (user != null) {
            AccountInfo accountInfo = getAccountInfo(context, account);
            if (TextUtils.isEmpty(user.getGender())) {
                String gender = accountInfo.getGender();
                if (!TextUtils.isEmpty(gender)) {
                    user.setGender(gender);
                    result = true;
                }
            }
        }
        return result;
    }

}
