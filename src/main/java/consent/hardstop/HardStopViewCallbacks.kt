/*
 * Connects the hard-stop activity to the address picker and the account lookup. A state selection
 * on a visible view marks the state as required, and nothing here resets that flag. The supplied
 * value is the account's country of origin, or null when there is no account.
 */
package consent.hardstop

import android.view.View
import app.address.OnStateSelectedListener
import app.consent3.ScreenCallbacks
import supplier.AccountSupplier
import com.zennezo.consent.hardstop.HardStopConsentActivity

class HardStopViewCallbacks(private val activity: HardStopConsentActivity) : AccountSupplier,
    OnStateSelectedListener {
    override fun onStateSelected(view: View, state: String?, callbacks: ScreenCallbacks) {
        if (view.visibility == View.VISIBLE) {
            activity.stateRequired = true
        }
    }

    override fun get(): String? {
        return if (activity.accountProfile.hasAccount()) {
            activity.accountProfile.getCountryOfOrigin()
        } else {
            null
        }
    }
}
