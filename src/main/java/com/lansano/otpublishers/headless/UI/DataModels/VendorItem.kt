/*
 * Vendor entry whose consentState is a var, so its equals and hashCode change when consent
 * changes.
 */
package com.lansano.otpublishers.headless.UI.DataModels

data class VendorItem(
    val id: String,
    val name: String,
    var consentState: VendorConsentState
)
