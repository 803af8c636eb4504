/*
 * Keeps the app's sign-in state on top of the Android AccountManager. It lists accounts of one
 * fixed type and remembers which one is current, both in memory and in private shared preferences.
 * It also stores auth tokens, with a backup copy and an expiry held in account user data.
 * createAuthResult either returns a usable account or builds a chain of nested intents that sends
 * the user to login, authorization or the splash screen. Reads and writes of the current account
 * hold ACCOUNT_LOCK, so the cached field and the preference entry change together, and account
 * changes are announced through an in-process broadcast.
 */
package app.account

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.edit
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.consent.util.IntentActions
import app.feed.model.AccountSettings
import com.zennezo.ui.AccountReplacementWarningActivity
import com.zennezo.ui.AnimationStubActivity
import com.zennezo.ui.SettingsAuthorizationActivity
import com.zennezo.ui.SettingsLoginActivity
import com.zennezo.ui.TokenExtractorActivity
import com.zennezo.ui.WelcomeStagePickerActivity
import java.io.IOException
import app.common.AdParams

class AccountStore(
    @JvmField val context: Context,
) {

    @JvmField
    val accountManager: AccountManager = AccountManager.get(context)

    /**
     * Holds the current account's name under ACCOUNT_KEY.
     */
    @JvmField
    val prefs = context.getSharedPreferences("up", Context.MODE_PRIVATE)

    @JvmField
    val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    @JvmField
    val accountReceiver = AccountsUpdateListener(this)

    /**
     * In-memory copy of the current account, written by loadSavedAccount, saveAccount and
     * clearAccount inside ACCOUNT_LOCK; a null value makes the next loadSavedAccount read the
     * preferences again.
     */
    @JvmField
    var currentAccount: Account? = null

    /**
     * Returns AdParams wrapping an account that already passes shouldSync, or AdParams carrying an
     * intent for the screen the user must go through. The code picks the screen: 2 forces
     * authorization, 1 asks for it, 4 opens login, and 0 or any other value shows the splash. Bit
     * 0x10000 wraps the result in a token extractor and bit 0x20000 in a replacement warning.
     */
    @Throws(AuthenticatorException::class, OperationCanceledException::class, IOException::class)
    fun createAuthResult(expectedAccount: Account?, code: Int): AdParams {
        val accounts = getAccounts()

        if (accounts.isNotEmpty()) {
            // Makes sure that the saved account is loaded
            loadSavedAccount()
        }

        // Starts as the caller's code but drops to 0 when no matching account is found, so a
        // missing account always lands on the plain splash path without either wrapper bit.
        var effectiveCode = code
        // Only an account of this store's type is looked up among the current accounts; an account
        // of any other type counts as not found.
        val foundAccount = expectedAccount?.let {
            if (expectedAccount.type == ACCOUNT_TYPE) {
                AccountUtil.findAccount(accounts, expectedAccount)
            } else {
                null
            }
        }
        var loginOptions: Bundle? = null

        if (foundAccount != null) {
            val profile = AccountUtil.createProfile(context, foundAccount)
            val accountSettings = AccountSettings.fromStore(profile)
            // Code 2 passes 2 to shouldSync and every other code passes 1; for example, code 4
            // with settings that pass 1 returns the account at once and builds no intent.
            if (accountSettings.shouldSync(if (effectiveCode == 2) 2 else 1)) {
                return AdParams(foundAccount)
            }
            // Re-use a non-authorized account
            loginOptions = Bundle()
            // The account name and token label reach the login screen for code 4, and the token
            // extractor reads the label when bit 0x10000 is set.
            loginOptions.putString(AccountManager.KEY_ACCOUNT_NAME, foundAccount.name)
            loginOptions.putString(AccountManager.KEY_AUTH_TOKEN_LABEL, "wte_auth_t")
        } else {
            effectiveCode = 0
        }
        val intent = when (effectiveCode) {
            2 -> {
                val i = Intent(context, SettingsAuthorizationActivity::class.java)
                i.putExtra(IntentActions.EXTRA_FORCE_AUTHORIZATION, true)
                i
            }
            1 -> {
                Intent(context, SettingsAuthorizationActivity::class.java)
            }
            4 -> {
                Intent(context, SettingsLoginActivity::class.java).apply {
                    if (loginOptions != null) {
                        putExtras(loginOptions)
                    }
                }
            }
            // Code 0 and the else branch build the same splash intent, which carries the welcome
            // stage picker intent under the extra "intent".
            0 -> {
                val i = Intent(context, AnimationStubActivity::class.java)
                val j =  Intent(context, WelcomeStagePickerActivity::class.java)
                i.putExtra(AnimationStubActivity.TYPE_EXTRA, "SPLASH")
                i.putExtra("intent", j)
                i
            }
            else -> {
                val i = Intent(context, AnimationStubActivity::class.java)
                val j =  Intent(context, WelcomeStagePickerActivity::class.java)
                i.putExtra(AnimationStubActivity.TYPE_EXTRA, "SPLASH")
                i.putExtra("intent", j)
                i
            }
        }

        // Wraps the intent to extract an auth token with the given label
        val authTokenIntent = if ((effectiveCode and 0x10000) != 0) {
            // A code carrying 0x10000 or 0x20000 equals none of 0, 1, 2 or 4, so the when above
            // took its else branch. The re-used account's options carry the token label.
            if (loginOptions == null || !loginOptions.containsKey(AccountManager.KEY_AUTH_TOKEN_LABEL)) {
                throw IllegalArgumentException("Token label is missing")
            }
            Intent(context, TokenExtractorActivity::class.java).apply {
                putExtra(AccountManager.KEY_INTENT, intent)
                putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, loginOptions.getString(AccountManager.KEY_AUTH_TOKEN_LABEL))
            }
        } else {
            intent
        }

        // Applied last, so with code 0x30000 and a found account the warning screen wraps the
        // token extractor, which in turn wraps the splash intent.
        val finalIntent = if ((effectiveCode and 0x20000) != 0) {
            Intent(context, AccountReplacementWarningActivity::class.java).apply {
                putExtra(AccountManager.KEY_INTENT, authTokenIntent)
            }
        } else {
            authTokenIntent
        }

        // Only the intent slot is filled here, which sets this case apart from the account-only
        // return above.
        return AdParams(null, finalIntent, 0, null, null)
    }

    /**
     * Forgets the current account in memory and in preferences under the lock; the preference
     * removal is applied asynchronously.
     */
    fun clearAccount() {
        synchronized(ACCOUNT_LOCK) {
            currentAccount = null
            prefs.edit {
                remove(ACCOUNT_KEY)
            }
        }
    }

    /**
     * Lists only accounts of ACCOUNT_TYPE; the array may be empty.
     */
    fun getAccounts(): Array<Account> {
        return accountManager.getAccountsByType(ACCOUNT_TYPE)
    }

    /**
     * Returns the cached current account, or else looks up the saved name among the existing
     * accounts and caches the answer, including null. A saved name whose account has been removed
     * yields null, and the preference entry stays in place.
     */
    fun loadSavedAccount(): Account? {
        synchronized(ACCOUNT_LOCK) {
            val savedAccount = currentAccount
            if (savedAccount != null) {
                return savedAccount
            }

            var result: Account? = null
            val an = prefs.getString(ACCOUNT_KEY, null)

            if (!an.isNullOrEmpty()) {
                val accounts = getAccounts()
                val account = AccountHelper.createAccount(an)

                for (a in accounts) {
                    // Account equality compares both name and type, so a match must be an existing
                    // account of this type with the saved name.
                    if (account == a) {
                        result = a
                        break
                    }
                }
            }

            currentAccount = result

            return result
        }
    }

    fun getUserData(account: Account?, key: String): String? {
        return accountManager.getUserData(account, key)
    }

    /**
     * Announces an account change within this process; receivers added with registerListener get
     * the state and, when given, the extras bundle.
     */
    fun sendAccountChanged(state: Int, extras: Bundle?) {
        val intent = Intent(ACTION_LOGIN_ACCOUNTS_CHANGED)
            .putExtra(EXTRA_ACCOUNT_CHANGED_STATE, state)
        if (extras != null) {
            intent.putExtra(EXTRA_ACCOUNT_CHANGED_EXTRAS, extras)
        }
        intent.setPackage(context.packageName)
        broadcastManager.sendBroadcast(intent)
    }

    fun registerListener(listener: AccountListener) {
        broadcastManager.registerReceiver(listener, IntentFilter(ACTION_LOGIN_ACCOUNTS_CHANGED))
    }

    /**
     * Blocks on the AccountManager future until the rename finishes, so it must not run on the
     * main thread; failures surface as the declared exceptions.
     */
    @Throws(AuthenticatorException::class, OperationCanceledException::class, IOException::class)
    fun renameAccount(oldAccount: Account, newName: String): Account {
        val newAccount = accountManager.renameAccount(oldAccount, newName, null, null).result

        return newAccount
    }

    /**
     * Reads the backup copy that storeToken writes with a "bkp" suffix and strips those three
     * characters, so "abcbkp" gives "abc". A missing backup, or one of three or fewer characters,
     * yields null.
     */
    fun getStoredToken(account: Account, tokenType: AuthLockType): String? {
        var result: String? = null
        val backup = accountManager.peekAuthToken(account, "wte_auth_t.bkp")
        if (backup != null) {
            // Strips the "bkp" suffix appended when the backup was stored
            val backupLen = 3
            val tokenLen = backup.length - backupLen
            if (tokenLen > 0) {
                result = backup.substring(0, tokenLen)
            }
        }
        return result
    }

    /**
     * Writes the token twice, once plainly and once as a suffixed backup, and then writes its
     * expiry into user data. All of this happens while holding the token type's lock, which the
     * finally block releases even if a write throws. An expiry of Long.MIN_VALUE clears the stored
     * date, and fetchResult reads a missing date as still valid.
     */
    @Throws(AuthenticatorException::class)
    fun storeToken(account: Account, tokenType: AuthLockType, token: String, expiresAt: Long) {
        val accountManager = this.accountManager
        // Fails with AuthenticatorException before taking the lock when the account no longer
        // exists.
        AccountUtil.findAccount(getAccounts(), account) ?: throw
            AuthenticatorException("Missing account")

        tokenType.acquire()
        try {
            accountManager.setAuthToken(account, "wte_auth_t", token)
            accountManager.setAuthToken(account, "wte_auth_t.bkp", token + "bkp")

            val expDatePrefKey = tokenType.expDatePrefKey
            if (expiresAt != Long.MIN_VALUE) {
                setUserData(account, expDatePrefKey, expiresAt.toString())
            } else {
                setUserData(account, expDatePrefKey, null)
            }
        } finally {
            tokenType.release()
        }
    }

    /**
     * Makes an account of this store's type current and writes its name with a synchronous commit.
     * An account of another type only clears the in-memory copy and leaves the saved name
     * untouched.
     */
    fun saveAccount(account: Account) {
        synchronized(ACCOUNT_LOCK) {
            if (ACCOUNT_TYPE == account.type) {
                currentAccount = account

                prefs.edit(commit = true) {
                    putString(ACCOUNT_KEY, account.name)
                }
            } else {
                currentAccount = null
            }
        }
    }

    fun setUserData(account: Account?, key: String, value: String?) {
        accountManager.setUserData(account, key, value)
    }

    fun unregisterListener(listener: AccountListener) {
        broadcastManager.unregisterReceiver(listener)
    }

    companion object {
        /**
         * Guards currentAccount together with the saved name in prefs.
         */
        @JvmField
        val ACCOUNT_LOCK = Any()

        private const val ACCOUNT_TYPE = "com.zennezo"
        private const val ACCOUNT_KEY = "an"
        private const val ACTION_LOGIN_ACCOUNTS_CHANGED = AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION
        const val EXTRA_ACCOUNT_CHANGED_STATE = "com.zennezo.ACCOUNT_CHANGED_STATE"
        const val EXTRA_ACCOUNT_CHANGED_EXTRAS = "com.zennezo.ACCOUNT_CHANGED_EXTRAS"
    }
}
