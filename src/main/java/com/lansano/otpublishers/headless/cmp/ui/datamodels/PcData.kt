package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import app.community.BannerProperties

/**
 * A data class that holds the preference center texts, display flags and UI properties.
 */
data class PcData(
    val useRTL: Boolean,
    val isIabV2Template: Boolean,
    val consentText: String?,
    val legIntText: String?,
    val illustrationsTitleText: String?,
    val allowAllConsentText: String?,
    val sdkLevelOptOutShow: Boolean,
    val sdkListLabel: String?,
    val buttonBorderShow: Boolean,
    val showOTLogo: Boolean,
    var pcUIProperty: PcUIProperty,
    var pcDetailProperty: BannerProperties? = null,
    var illustrationProperty: DetailUIProperty? = null,
    var purposeData: PurposeData? = null,
)
