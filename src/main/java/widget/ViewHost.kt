package widget

import android.app.Activity
import android.view.View
import app.consent3.ConsentManager
import app.consent3.ViewEnabler

/**
 * A settings button that opens the consent SDK's preference centre. [listener] enables the button
 * ([view]) while the SDK is ready; the screen registers it with the consent state's ready
 * observers and unregisters it when its view goes away.
 */
class ViewHost(
    @JvmField val manager: ConsentManager,
    @JvmField val activity: Activity
) : View.OnClickListener {

    /** The button, once the screen has inflated it; null before. */
    @JvmField
    var view: View? = null

    @JvmField
    val listener = ViewEnabler(this)

    override fun onClick(v: View) {
        manager.oneTrustClient.showPreferenceCenterUI(activity)
    }
}
