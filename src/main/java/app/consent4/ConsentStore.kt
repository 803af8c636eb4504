/*
 * Stores one consent flag per account in the account profile under "ucs_cs", as the text of true
 * or false. When the stored value changes, or a caller asks, it sends a local
 * IN_APP_CONSENT_STATE_CHANGED broadcast. fetchConsentState runs GetConsentStatusCommand
 * synchronously on the calling thread and stores its answer through updateConsentState. The read,
 * compare and write happen under lock, and the broadcast is sent after the lock is released.
 */
package app.consent4

import android.accounts.Account
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.AccountUtil
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object ConsentStore {

    /** The store itself, for callers that hold it as an instance. */
    @JvmField
    val instance: ConsentStore = this

    fun updateConsentState(
        context: Context,
        account: Account?,
        consented: Boolean?,
        notifyListeners: Boolean
    ) {
        val shouldBroadcast: Boolean
        lock.withLock {
            // A null account never writes, and it broadcasts only when notifyListeners is true.
            shouldBroadcast = if (account == null) {
                false
            } else {
                val profile = AccountUtil.getAccountInfo(context, account)
                // Any stored text other than the two boolean strings reads as null, so it counts
                // as unknown.
                val oldValue: Boolean? = when (profile.getString("ucs_cs", "")!!) {
                    true.toString() -> true
                    false.toString() -> false
                    else -> null
                }
                // Update stored value
                if (oldValue != consented) {
                    profile.setUserValue("ucs_cs", consented!!.toString())
                    true
                } else {
                    false
                }
            }
        }

        // Notify listeners
        if (shouldBroadcast || notifyListeners) {
            // Sent outside the lock, so receivers that read the store do not run while it is held.
            val lbm = LocalBroadcastManager.getInstance(context)
            val intent = Intent("com.zennezo.consent.IN_APP_CONSENT_STATE_CHANGED")
            lbm.sendBroadcast(intent)
        }
    }

    fun fetchConsentState(
        context: Context,
        account: Account,
        userUid: String
    ) : Boolean? {
        val command = GetConsentStatusCommand(account, userUid)
        val result = command.execute(context, null)
        // A result bundle without the key yields null, and nothing is stored.
        val consented: Boolean? = if (result.containsKey("GetConsentStatusCommand.RESULT")) {
            result.getBoolean("GetConsentStatusCommand.RESULT", false)
        } else {
            null
        }
        if (consented != null) {
            // notifyListeners is false here, so a fetch broadcasts only when the stored value
            // actually changed.
            updateConsentState(context, account, consented, false)
        }
        return consented
    }

    /** Guards reading and writing the stored consent. */
    val lock = ReentrantLock()

}
