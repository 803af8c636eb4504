// Stand-in for the consent SDK's consent state of one SDK in its SDK list (not served), the type of
// SDKItem.consentState: given or not, as the row's switch shows it.
package com.lansano.otpublishers.headless.UI.DataModels

enum class ConsentState {
    GRANTED,
    DENIED
}
