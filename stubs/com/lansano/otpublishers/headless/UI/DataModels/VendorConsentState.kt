// Stand-in for the consent SDK's consent state of one vendor in its vendor lists (not served), the
// type of VendorItem.consentState: given or not, as the row's switch shows it.
package com.lansano.otpublishers.headless.UI.DataModels

enum class VendorConsentState {
    GRANTED,
    DENIED
}
