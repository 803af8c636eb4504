package monitoring

import android.content.Context
import android.os.Bundle
import app.account.AccountListener
import com.zennezo.WTEApplication

/**
 * The crash and performance consent belongs to the signed-in user, so after every account change
 * the performance monitoring takes the consent that is now in effect.
 */
class AccountStateListener : AccountListener() {

    override fun onAccountsChanged(context: Context, what: Int, data: Bundle?) {
        val application = context.applicationContext as WTEApplication
        application.performanceMonitoring.onUserConsentChanged(
            3,
            application.consentManager.getConsent(3)
        )
    }
}
