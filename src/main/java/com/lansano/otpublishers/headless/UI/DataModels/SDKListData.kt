/*
 * Groups the SDK list screen's settings: a description flag, nullable colours for back button,
 * filters, divider and toggles, the consent label, text properties, and the list and PC UI
 * property objects.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.ButtonTextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtSdkListUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty

/**
 * Of the UI property objects, only otPCUIProperty is nullable; consentLabel and every TextProperty
 * must be supplied.
 */
data class SDKListData(
    val showSdkDescription: Boolean,
    val backButtonColor: String?,
    val backgroundColor: String?,
    val filterOnColor: String?,
    val filterOffColor: String?,
    val dividerColor: String?,
    val toggleThumbColorOn: String?,
    val toggleThumbColorOff: String?,
    val toggleTrackColor: String?,
    val consentLabel: String,
    val summaryTitle: TextProperty,
    val summaryDescription: TextProperty,
    val searchBarProperty: ButtonTextProperty,
    val allowAllToggleTextProperty: TextProperty,
    val otSdkListUIProperty: OtSdkListUIProperty,
    val otPCUIProperty: PcUIProperty?,
)
