package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * The universal consent preference centre's page data (kind 1: the "UCP" block of the CMP data):
 * whether it is enabled ("true"/"false" string), its page header and options title, the summary
 * title and description texts, and the parsed purposes (each with its custom preferences and
 * their options). [purposes] stays null when the data lists no purposes.
 */
class PreferenceCenterData(@JvmField val kind: Int) {
    @JvmField var ucpEnabled: String? = null
    @JvmField var pageHeader: String? = null
    @JvmField var optionsTitle: String? = null
    @JvmField var summaryTitleProperty: TextProperty = TextProperty()
    @JvmField var summaryDescriptionProperty: TextProperty = TextProperty()
    @JvmField var purposes: List<Any?>? = null

    override fun toString(): String =
        "PreferenceCenterData{kind=$kind, ucpEnabled='$ucpEnabled', pageHeader='$pageHeader', " +
            "optionsTitle='$optionsTitle', summaryTitleProperty=$summaryTitleProperty, " +
            "summaryDescriptionProperty=$summaryDescriptionProperty, purposes=$purposes}"
}
