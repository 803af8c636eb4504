/*
 * Implements ScreenCallbacks with empty bodies, for callers that need a listener but ignore link,
 * dismiss, vendor and purpose events.
 */
package app.offers

import app.consent3.ScreenCallbacks

internal object NoOpListener : ScreenCallbacks {
    override fun onLinkOpened(url: String?) {}
    override fun onDismissed() {}
    override fun onVendorSelected(twoLettersCode: String) {}
    override fun onPurposeSelected(purposeId: String?) {}

}
