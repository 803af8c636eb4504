/*
 * Static helpers around the shared AccountStore. They build AccountProfile objects on
 * AccountHelper's single store and find accounts by equality. They remove one account while
 * holding a process-wide reentrant lock and gather the account names that look like email
 * addresses.
 */
package app.account

import android.accounts.Account
import android.content.Context
import android.util.Log
import android.util.Patterns
import com.zennezo.content.commands.DeleteAccountCommand
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import java.util.regex.Pattern

object AccountUtil {
    /**
     * Held during removeAccount. unlock releases it only when the calling thread holds it, so an
     * unmatched unlock does nothing instead of throwing IllegalMonitorStateException.
     */
    val accountLock: ReentrantLock = ReentrantLock()

    @JvmStatic
    fun getProfile(context: Context): AccountProfile {
        val accountStore: AccountStore = AccountHelper.getInstance(context)
        // The profile wraps whatever account the store reports as saved; AccountProfile accepts a
        // null account.
        return createProfile(context, accountStore.loadSavedAccount())
    }

    @JvmStatic
    fun createProfile(context: Context, account: Account?): AccountProfile {
        return AccountProfile(AccountHelper.getInstance(context), account)
    }

    @JvmStatic
    fun getAccountInfo(context: Context): AccountProfile = getProfile(context)

    @JvmStatic
    fun getAccountInfo(context: Context, account: Account?): AccountProfile = createProfile(context, account)

    @JvmStatic
    fun hasAccount(accountStore: AccountStore, account: Account): Boolean {
        return findAccount(accountStore.getAccounts(), account) != null
    }

    @JvmStatic
    fun findAccount(accounts: Array<out Account?>, account: Account): Account? {
        for (accountItem: Account? in accounts) {
            if (account == accountItem) {
                return accountItem
            }
        }
        return null
    }

    @JvmStatic
    fun lock() {
        accountLock.lock()
    }

    @JvmStatic
    fun unlock() {
        if (accountLock.isHeldByCurrentThread) {
            accountLock.unlock()
        }
    }

    /**
     * A null account does nothing. DeleteAccountCommand runs before the system account is removed,
     * any Exception from either is logged and swallowed, and the finally block always releases the
     * lock.
     */
    @JvmStatic
    fun removeAccount(context: Context, accountStore: AccountStore, account: Account?) {
        if (account != null) {
            try {
                lock()
                DeleteAccountCommand(account).execute(context, null)
                accountStore.accountManager.removeAccountExplicitly(account)
            } catch (e: Exception) {
                Log.e(AccountUtil::class.java.name, "Failed to remove account", e)
            } finally {
                unlock()
            }
        }
    }

    @JvmStatic
    fun getEmailAccounts(context: Context): LinkedHashSet<String> {
        val emailAccounts: LinkedHashSet<String> = LinkedHashSet<String>()
        val emailAddressPattern: Pattern = Patterns.EMAIL_ADDRESS
        for (user: Account? in AccountHelper.getInstance(context).getAccounts()) {
            if (emailAddressPattern.matcher(user!!.name).matches()) {
                emailAccounts.add(user.name.lowercase(Locale.getDefault()))
            }
        }
        return emailAccounts
    }
}
