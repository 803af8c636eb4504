/*
 * Bundles one purpose's identifiers and display flags into a data class, so equals, hashCode and
 * copy() compare and clone all of them together.
 */
package com.lansano.otpublishers.headless.cmp.ui.datamodels

/**
 * descriptionType, groupDescriptionPosition and generalVendorLinkText are var, so they can be
 * reassigned after construction; groupDescriptionPosition is "bottom" when the caller omits it.
 */
data class PurposeData(
    val isAlwaysActive: Boolean,
    var descriptionType: String,
    val hasLegIntOptOut: Boolean,
    val hasConsentOptOut: Boolean,
    val hasSubgroups: Boolean,
    val isIabPurpose: Boolean,
    var groupDescriptionPosition: String = "bottom",
    val groupId: String,
    val showSDKListLink: Boolean,
    val purposeId: String,
    val type: String,
    val hasIllustrations: Boolean,
    val hasFirstPartyCookies: Boolean,
    var generalVendorLinkText: String = "",
)
