/*
 * Reacts to events from an address form dialog. Toggling a checkbox locks or unlocks every input
 * layout and both buttons, a values-selected callback submits the address, and messages appear in
 * a snackbar on the dialog's view.
 */
package app.offers

import app.feed.ui.StatusViews
import app.forms.ValidationListener

internal class OffersFormListener : ValidationListener {

    /**
     * Each callback below casts data to AddressCaptureDialogFragment, so an instance built from
     * OffersState throws ClassCastException if it receives them.
     */
    constructor(state: OffersState) {
        data = state
    }

    constructor(dialog: AddressCaptureDialogFragment) {
        data = dialog
    }

    val data: Any

    override fun onCheckedChanged(isChecked: Boolean) {
        (data as AddressCaptureDialogFragment).apply {
            // Acts only on a real change: checked disables every control and unchecked re-enables
            // them.
            if (pendingFlag != isChecked) {
                pendingFlag = isChecked
                val isEnabled = !isChecked

                firstNameLayout?.isEnabled = isEnabled
                lastNameLayout?.isEnabled = isEnabled
                addressLayout?.isEnabled = isEnabled
                address2Layout?.isEnabled = isEnabled
                zipCodeLayout?.isEnabled = isEnabled
                postalCodeLayout?.isEnabled = isEnabled
                cityLayout?.isEnabled = isEnabled
                countyLayout?.isEnabled = isEnabled
                stateLayout?.isEnabled = isEnabled

                submitButton?.isEnabled = isEnabled
                cancelButton?.isEnabled = isEnabled
            }
        }
    }

    override fun onValuesSelected(zipCode: String, twoLettersCodes: Array<String>) {
        twoLettersCodes.contentToString()
        (data as AddressCaptureDialogFragment).submitAddress()
    }

    override fun onMessage(message: String) {
        StatusViews.createSnackbar(
            (data as AddressCaptureDialogFragment).requireView(),
            message, 0, 1
        )
            .show()
    }

    companion object {
        val emptyMetrics = Metrics()
    }
}
