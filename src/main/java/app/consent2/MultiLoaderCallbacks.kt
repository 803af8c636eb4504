package app.consent2

import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import compat.BundleUtils
import app.dispatch6.BaseInAppMessageActivity
import app.dispatch6.InAppMessageLoader
import app.dispatch6.MessageResult
import app.inappmessage.InAppMessageExtras
import com.zennezo.utils.Outcome

/**
 * Loader callbacks whose role is picked by [kind]. Kind 13: the in-app message screen's loader 0,
 * which looks up the message the screen was opened for (its id and account in the loader's
 * arguments) and shows it; without a message (not found, no longer matching, or an error) the
 * screen closes.
 */
class MultiLoaderCallbacks(
    @JvmField val owner: Any,
    @JvmField val kind: Int
) : LoaderManager.LoaderCallbacks<Any?> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        val activity = owner as BaseInAppMessageActivity
        if (kind != 13 || id != 0) {
            throw IllegalArgumentException("No loader for id = $id")
        }
        val account = BundleUtils.getParcelableCompat(args!!, InAppMessageExtras.ACCOUNT_EXTRA, Account::class.java)
        val messageId = args.getString("InAppMessageActivity.MESSAGE_ID")!!
        @Suppress("UNCHECKED_CAST")
        return InAppMessageLoader(activity, account, messageId)
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val activity = owner as BaseInAppMessageActivity
        val message = ((data as Outcome<*>).value as MessageResult?)?.message
        if (message == null) {
            activity.finish()
            return
        }
        activity.message = message
        // The progress view goes, the message's views show; then the message binds them, hiding
        // those it has nothing for (a second button without a text).
        activity.setContentVisible(false)
        activity.onMessageLoaded(message)
        // The screen is tracked once it has a message.
        activity.trackScreenView()
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}
}
