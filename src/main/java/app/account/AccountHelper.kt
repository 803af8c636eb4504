/*
 * Keeps one process-wide AccountStore and runs the logout sequence. getInstance builds the store
 * lazily under lock, so concurrent first calls still create a single store. The new store is
 * registered for account-update callbacks before any caller receives it. logout runs a fixed list
 * of labelled cleanup steps in order, logging each failure and moving on, so one broken step never
 * stops the ones after it.
 */
package app.account

import android.accounts.Account
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.player3.RemoveAllAccountsTask
import app.tracking.InitTask
import app.install.entity.StartupTask
import app.log.CrashLog
import kotlin.Pair
import java.util.Locale

object AccountHelper {

    /**
     * Guards the lazy creation of instance; every read and write of that field happens inside
     * synchronized(lock).
     */
    val lock: Any = Any()
    private var instance: AccountStore? = null

    @JvmStatic
    fun getInstance(context: Context): AccountStore {
        synchronized(lock) {
            if (instance == null) {
                // The store outlives any screen, so it is built on the application context and
                // never holds an Activity.
                val storageContext: Context = context.applicationContext
                val accountStore = AccountStore(storageContext)
                // Passing true makes the account manager call the listener once straight away with
                // the current accounts. Callbacks arrive on the main thread, and only for accounts
                // of the listed type.
                accountStore.accountManager.addOnAccountsUpdatedListener(
                    accountStore.accountReceiver,
                    Handler(Looper.getMainLooper()),
                    true,
                    arrayOf("com.zennezo"))

                instance = accountStore
            }

            // Never null here, because the branch above assigns it while the same lock is held.
            return instance!!
        }
    }

    @JvmStatic
    fun setStoreState(accountStore: AccountStore, account: Account?, state: Int) {
        accountStore.sendAccountChanged(state, null)
    }

    @JvmStatic
    fun logout(applicationContext: Context, account: Account) {
        // The whole array is built before the first step runs, so getInstance and every task
        // constructor are called up front. The steps then run in listed order, and "Notify logout"
        // runs after the preference and alarm steps before it.
        for (cleaner in arrayOf(
            Pair("Cancel sync", AccountTask(account, 0)),
            Pair("Remove all accounts", RemoveAllAccountsTask(applicationContext, 14, getInstance(applicationContext), false)),
            Pair("Clear cookies", InitTask(6)),
            Pair("Firebase deleteToken", StartupTask(applicationContext, 2)),
            Pair("ConsentManager reset", StartupTask(applicationContext, 3)),
            Pair("Clear preferences: DefaultShared", StartupTask(applicationContext, 4)),
            Pair("Clear preferences: Feeding.Sync ", StartupTask(applicationContext, 5)),
            Pair("Clear preferences: Feeding.BreastFeedingTimer ", StartupTask(applicationContext, 6)),
            Pair("Clear preferences:  RegistryBuilder", StartupTask(applicationContext, 7)),
            Pair("Clear preferences: Journal.Symptoms", StartupTask(applicationContext, 8)),
            Pair<String, Runnable>("TrackingManager logout", StartupTask(applicationContext, 9)),
            Pair<String, Runnable>("Remove alarms", StartupTask(applicationContext, 10)),
            Pair("Notify logout", AccountSyncTask(getInstance(applicationContext), account, 1)),
            Pair<String, Runnable>("Clear preferences:  ProductCarousel", StartupTask(applicationContext, 11)),
            Pair<String, Runnable>("Clear preferences:  DailyDeals", StartupTask(applicationContext, 12)),
            Pair<String, Runnable>("Clear preferences:  In-App Messaging", StartupTask(applicationContext, 13)),
            Pair<String, Runnable>("Clear preferences:  Pregnancy Recap 2.0", StartupTask(applicationContext, 14)))) {

            try {
                // Catching Throwable means Errors are logged too; the label in the message names
                // the step that failed.
                cleaner.second.run()
            } catch (th: Throwable) {
                CrashLog.logErrorWithCause("LogoutHelper", "Unable to complete \"" + cleaner.first + "\" step", th)
            }
        }
    }

    @JvmStatic
    fun createAccount(name: String): Account {
        return Account(name.lowercase(Locale.ROOT), "com.zennezo")
    }
}
