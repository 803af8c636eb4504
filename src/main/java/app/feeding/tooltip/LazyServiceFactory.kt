/*
 * Supplies values on demand as a Function0, chosen by `type`, for use with `lazy`. Each call reads
 * the context again and caches nothing itself.
 */
package app.feeding.tooltip

import android.content.Context
import android.view.LayoutInflater
import app.account.AccountUtil
import app.preferences.PreferencesAccess
import com.zennezo.abtest.RemoteConfigReader
import consent.webview.BootstrapHelper

class LazyServiceFactory(val context: Context, val type: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (type) {
            0 -> return LayoutInflater.from(context)
            1 -> return PreferencesAccess.getPreferences(context)
            2 -> return AccountUtil.getAccountInfo(context)
            3 -> {
                // Type 3 uses the application context and returns the consent banner's "should
                // show" flag rather than a service.
                return BootstrapHelper.getInstance(context.applicationContext).callbacks.oneTrustClient.shouldShowBanner()
            }
            4 -> return AccountUtil.getAccountInfo(context)
            // For example, a limit of 1 gives 3, 50 gives 40, and 12 stays 12.
            5 -> {
                // Clamped to the range 3..40
                var stringResult = RemoteConfigReader.getProvider(context).getDisplayLimit()
                if (stringResult < 3) {
                    return 3
                }
                return if (stringResult > 40) 40 else stringResult
            }
            // Types 2, 4, 6, 7 and 8, and any other unlisted type, all return the same account
            // info.
            6 -> return AccountUtil.getAccountInfo(context)
            7 -> return AccountUtil.getAccountInfo(context)
            8 -> return AccountUtil.getAccountInfo(context)
            else -> return AccountUtil.getAccountInfo(context)
        }
    }
}
