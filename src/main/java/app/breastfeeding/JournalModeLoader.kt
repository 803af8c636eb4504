/*
 * Resolves the current journal mode state through FeedingUtils.buildSyncState and returns it in an
 * Outcome. Each load first removes, then registers again, a single ContentChangeNotifier on every
 * URI in SOURCE_URIS, and cancel and reset remove it. A failure is packed into a
 * ResultStatus-style Bundle and turned into an error Outcome with a status code, an exception and
 * a message.
 */
package app.breastfeeding

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.os.OperationCanceledException
import app.ad.webbridge.WebBridgeHelper
import app.bridge.status.ResultStatus
import app.build.ResultLoader
import app.sync2.Children
import app.sync2.MemoryRecords
import app.sync2.TryingToConceive
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome

class JournalModeLoader(
    context: Context,
    val account: Account?,
    private val targetResolver: RendererFactory,
) : ResultLoader(context) {

    /**
     * Convenience constructor that supplies WebBridgeHelper(2) as the RendererFactory.
     */
    constructor(context: Context, account: Account?) :
            this(context, account, WebBridgeHelper(2))

    private val enabled: Boolean = true

    /**
     * Tying the observer to a main-looper Handler delivers its change callbacks on the main
     * thread.
     */
    private val observer = ContentChangeNotifier(this, Handler(Looper.getMainLooper()))

    fun unregisterObserver() {
        val context = context
        context.contentResolver.unregisterContentObserver(observer)
    }

    override fun loadInBackground(): Outcome<*> {
        // The cancel check runs under the loader's own lock; throwing OperationCanceledException
        // reports the load as cancelled instead of returning a result.
        synchronized(this) {
            if (isLoadInBackgroundCanceled) {
                throw OperationCanceledException()
            }
        }
        try {
            // Removing the observer before registering it again keeps repeated loads from stacking
            // registrations of the same observer.
            unregisterObserver()

            val context = context
            val contentResolver = context.contentResolver
            for (uri in SOURCE_URIS) {
                // With notifyForDescendants set to false, only notifications for the exact URI or
                // its ancestors reach the observer, not those for child URIs.
                contentResolver.registerContentObserver(uri, false, observer)
            }

            val context1 = context
            val contentResolver1 = context1.contentResolver
            val state = FeedingUtils.buildSyncState(account, context1, contentResolver1, targetResolver)
            return Outcome(state)
        } catch (e: Exception) {
            Log.e("JournalModeLoader", "Unable to resolve My Journal mode", e)
            // The exception and a 500 error status are written into a Bundle, and the status code
            // is then read back from it, so code, message and exception come from the shared
            // ResultStatus keys.
            val bundle = Bundle()
            bundle.putSerializable(ResultStatus.EXCEPTION_KEY, e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
            val statusCode = bundle.getInt(ResultStatus.STATUS_CODE_KEY)
            val message = if (enabled) {
                CommonUtils.getErrorMessage(context, bundle).toString()
            } else {
                bundle.getString(ResultStatus.MESSAGE_KEY)
            }
            // The caught exception was stored under EXCEPTION_KEY, so the
            // CommandExecutionException fallback applies only if it cannot be read back.
            val error = CommonUtils.getSerializableCompat(bundle, ResultStatus.EXCEPTION_KEY) as Exception?
                ?: CommandExecutionException(message).apply {
                    errorCode = bundle.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Integer.MIN_VALUE)
                }
            return Outcome<Any?>(statusCode, error, message)
        }
    }

    /**
     * Removes the observer after a cancel so it does not stay attached to the content URIs.
     */
    override fun onCanceled(data: Any?) {
        super.onCanceled(data)
        unregisterObserver()
    }

    override fun onReset() {
        super.onReset()
        // Reset likewise removes the observer; the next load registers it again.
        unregisterObserver()
    }

    companion object {
        /**
         * The children, memory record and trying-to-conceive tables whose changes the observer is
         * registered for.
         */
        val SOURCE_URIS = arrayOf(
            Children.CONTENT_URI,
            MemoryRecords.CONTENT_URI,
            TryingToConceive.CONTENT_URI
        )
    }
}
