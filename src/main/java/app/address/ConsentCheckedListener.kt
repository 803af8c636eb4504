package app.address

import app.consent4.InAppConsentLoader
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import android.view.View
import android.widget.CompoundButton

/**
 * One listener serves several consent checkboxes. The mode decides how first, second and third are
 * cast. Each mode must be built with matching argument types, or the casts throw
 * ClassCastException. Mode 0: the US postal address form's state-of-residence box (first the
 * controller, second the screen's InAppConsentLoader, third the capture screen).
 */
class ConsentCheckedListener(
        val first: Any?,
        val mode: Int,
        val second: Any?,
        val third: Any?
    ) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        when (mode) {
            // Mode 0 ignores switches that are not visible. The residence value is stored on the
            // state before onDismissed() runs, so that callback sees the new value.
            0 -> {
                val poller1 = (first as UsPostalAddressController)
                if (v.visibility == View.VISIBLE) {
                    val residenceVendorId = poller1.getResidenceState(third as PostalAddressCaptureFragment, isChecked)
                    val state = second as InAppConsentLoader
                    state.stateOfResidence = residenceVendorId
                    state.onDismissed()
                }
            }
        }
    }
}
