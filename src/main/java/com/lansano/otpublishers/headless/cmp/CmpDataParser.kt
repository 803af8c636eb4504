/*
 * Turns consent configuration JSON into UI property objects for a preference center. parseUcpData
 * and loadVendorData each pick a preferences store (the active profile's store when multi-profile
 * is on), read one stored JSON string and map it. parsePcUiData, parseVendorListUi and
 * parseCategoryUi instead map response objects their callers pass in. All three build their
 * results from small shared helpers that resolve light and dark color pairs through ColorUtils
 * with the instance's themeMode. parseCategoryUi reads the summary title font from the PcData it
 * is given, such as the one parsePcUiData returns, and writes its results back into that same
 * PcData. Required keys are read with getString or getJSONObject and throw JSONException when
 * absent, while optional keys use the opt methods and fall back to "", false or 0.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import app.community.BannerProperties
import colors.ColorUtils
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Internal.Preferences.c_2 as PreferenceStore
import com.lansano.otpublishers.headless.Internal.Preferences.a_2 as ProfilePreferences
import com.lansano.otpublishers.headless.UI.DataModels.CustomPreferenceData
import com.lansano.otpublishers.headless.UI.DataModels.OtUcPurposesOptionsModel
import com.lansano.otpublishers.headless.UI.DataModels.PurposeData
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PreferenceCenterData
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeDataModel
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import common.CommonUtils
import app.consent.MenuProperty
import app.json.JsonMapper
import app.color.AccessibilityLabels
import links.AdParams
import org.json.JSONException
import org.json.JSONObject
import app.util.AbstractEncoder
import java.util.TimeZone

/**
 * themeMode is passed to every ColorUtils.getColorForMode call next to a light and dark color
 * string. context opens the preference stores used by loadVendorData and by the consent timestamp
 * lookup. No other state is kept between calls, so one instance can parse any number of responses.
 */
class CmpDataParser(val themeMode: Int, val context: Context) {

    /**
     * Holds the only parser that needs neither themeMode nor an instance, because the UCP data it
     * maps carries text and consent values but no colors.
     */
    companion object {
        /**
         * Builds the universal consent purposes model from the OT_CMP_UCP_DATA string in the
         * chosen store. An empty or missing string returns the fresh PreferenceCenterData
         * untouched, and malformed JSON makes the JSONObject constructor throw JSONException.
         * ucpEnabled becomes "true" only when the JSON has ucPurposesData.
         */
        @JvmStatic
        fun parseUcpData(context: Context): PreferenceCenterData {
            val ucpData = PreferenceCenterData(1)
            // Base store opened by its full name; it supplies OT_ACTIVE_PROFILE_ID and stays the
            // store in use when multi-profile is off.
            val allPreferences: SharedPreferences =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER",
                    0
                )

            // Switches to the active profile's preferences when multi-profile is enabled.
            val isCmpEnabled = CmpDataHelper.isCmpEnabled
            // useProfilePreferences ends false only when the multi-profile flag reads false.
            // resolved records that the CMP branch already built a profile store, so the second
            // check below is skipped.
            var useProfilePreferences = true
            var cmpProfilePreferences: SharedPreferences? = null
            var profilePreferences: SharedPreferences? = null
            var resolved = false
            if (isCmpEnabled) {
                val defaultPreferences = (if (isCmpEnabled) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences()
                // OT_ENABLE_MULTI_PROFILE is read from the defaults store, with false when the key
                // is absent.
                if (PreferenceHelper.readBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    // A missing profile id comes back as "" and is passed on to ProfilePreferences
                    // as it is.
                    val activeProfileId: String? = allPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log(
                        3,
                        "OTCMP",
                        "activeprofileId = $activeProfileId"
                    )
                    // The CMP path opens the profile store with a last argument of 0; the fallback
                    // path below uses 1.
                    cmpProfilePreferences = ProfilePreferences(context, allPreferences, activeProfileId, 0)
                    resolved = true
                }
            }
            // Runs when the CMP branch did not build a store: either CMP is off, or CMP is on with
            // the flag off. CmpDataHelper.isCmpEnabled is read again here to name the defaults
            // store.
            if (!resolved) {
                val defaultPreferences = (if (CmpDataHelper.isCmpEnabled) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences()
                if (PreferenceHelper.readBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId: String? = allPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePreferences = ProfilePreferences(context, allPreferences, activeProfileId, 1)
                } else {
                    useProfilePreferences = false
                }
            }
            // Store choice, traced case by case: CMP on with the flag on gives
            // cmpProfilePreferences; CMP off with the flag on gives profilePreferences; the flag
            // off in either case keeps allPreferences.
            var sharedPreferences: SharedPreferences? = allPreferences
            if (CmpDataHelper.isCmpEnabled && useProfilePreferences) {
                sharedPreferences = cmpProfilePreferences
            } else if (useProfilePreferences) {
                sharedPreferences = profilePreferences
            }

            val string = sharedPreferences!!.getString("OT_CMP_UCP_DATA", "")
            if (string != null && string.length != 0) {
                // Parsing starts only after the empty-string check, so an unset key never reaches
                // the JSON constructor.
                val jSONObject = JSONObject(string)

                if (jSONObject.has("ucPurposesData")) {
                    val ucPurposesData = jSONObject.getJSONObject("ucPurposesData")
                    ucpData.ucpEnabled = "true"
                    if (ucPurposesData.has("general")) {
                        val general = ucPurposesData.getJSONObject("general")
                        // optString yields "" for a missing pageHeader or cpOptionsTitle, so a
                        // partial general block still parses.
                        ucpData.pageHeader = general.optString("pageHeader")
                        ucpData.optionsTitle = general.optString("cpOptionsTitle")
                    }

                    if (ucPurposesData.has("summary")) {
                        val summary = ucPurposesData.getJSONObject("summary")
                        val optJSONObject = summary.optJSONObject("title")
                        val optJSONObject2 = summary.optJSONObject("description")
                        // show is stored as the string "true" or "false". When the title object is
                        // reported empty, the text keeps its default and only show is written.
                        if (!JsonMapper.isEmptyObject(optJSONObject)) {
                            (ucpData.summaryTitleProperty as TextProperty).text = optJSONObject.optString("text")
                            (ucpData.summaryTitleProperty as TextProperty).show = "true"
                        } else {
                            (ucpData.summaryTitleProperty as TextProperty).show = "false"
                        }
                        if (!JsonMapper.isEmptyObject(optJSONObject2)) {
                            (ucpData.summaryDescriptionProperty as TextProperty).text = optJSONObject2.optString("text")
                            (ucpData.summaryDescriptionProperty as TextProperty).show = "true"
                        } else {
                            (ucpData.summaryDescriptionProperty as TextProperty).show = "false"
                        }
                    }

                    // Each purpose becomes a PurposeData, and its custom preferences and their
                    // options are nested under it in array order.
                    if (ucPurposesData.has("purposes")) {
                        val purposes = ucPurposesData.getJSONArray("purposes")
                        val arrayList = ArrayList<PurposeData>()
                        // ucpData.purposes is reassigned to the same list on every pass, so after
                        // the loop it holds all purposes in array order. An empty purposes array
                        // leaves purposes at its default.
                        for (j in 0 until purposes.length()) {
                            val purpose = purposes.getJSONObject(j)
                            val customPreferenceList = ArrayList<CustomPreferenceData>()
                            val purposeData = PurposeData()
                            purposeData.id = purpose.optString("id")
                            purposeData.label = purpose.optString("label")
                            purposeData.description = purpose.optString("description")
                            // Numbers are stored as strings. A missing consentStatus, version or
                            // consentLifeSpan becomes "0", because optInt and optLong default to
                            // zero.
                            purposeData.consentStatus = purpose.optInt("consentStatus").toString()
                            purposeData.consentType = purpose.optString("consentType")
                            purposeData.version = purpose.optInt("version").toString()
                            purposeData.consentLifeSpan = purpose.optLong("consentLifeSpan").toString()
                            if (purpose.has("customPreferences")) {
                                val customPreferences = purpose.getJSONArray("customPreferences")
                                for (k in 0 until customPreferences.length()) {
                                    val customPreference = customPreferences.getJSONObject(k)
                                    // Each custom preference gets its own options list.
                                    // customPreferenceData.options is only set when the JSON has
                                    // an options array.
                                    val customPreferenceData = CustomPreferenceData()
                                    customPreferenceData.id = customPreference.optString("id")
                                    customPreferenceData.name = customPreference.optString("name")
                                    customPreferenceData.description = customPreference.optString("description")
                                    customPreferenceData.displayAs = customPreference.optString("displayAs")
                                    // Any custom preference sets consentType to "OPT_IN",
                                    // replacing the value read from the purpose above.
                                    purposeData.consentType = "OPT_IN"
                                    purpose.optString("id")
                                    if (customPreference.has("options")) {
                                        val options = customPreference.getJSONArray("options")
                                        val arrayList2 = ArrayList<OtUcPurposesOptionsModel>()
                                        for (i2 in 0 until options.length()) {
                                            val option = options.getJSONObject(i2)
                                            val otUcPurposesOptionsModel = OtUcPurposesOptionsModel()
                                            otUcPurposesOptionsModel.id = option.optString("id")
                                            // Each option overwrites the purpose's consentStatus,
                                            // so the last option read wins. For example, options
                                            // with consentStatus 1 and then 0 leave the purpose at
                                            // "0", replacing the value read from the purpose
                                            // itself.
                                            purposeData.consentStatus = option.optInt("consentStatus").toString()
                                            otUcPurposesOptionsModel.consentStatus = option.optInt("consentStatus").toString()
                                            otUcPurposesOptionsModel.label = option.optString("label")
                                            otUcPurposesOptionsModel.order = option.optInt("order").toString()
                                            // optBoolean defaults to false, so a missing isDefault
                                            // is stored as "false".
                                            otUcPurposesOptionsModel.isDefault = option.optBoolean("isDefault").toString()
                                            // Each option carries the ids of its purpose and
                                            // custom preference, so it can be matched back after
                                            // the list is flattened elsewhere.
                                            otUcPurposesOptionsModel.purposeId = purpose.optString("id")
                                            otUcPurposesOptionsModel.customPreferenceId = customPreference.optString("id")
                                            arrayList2.add(otUcPurposesOptionsModel)
                                        }
                                        customPreferenceData.options = arrayList2
                                    }
                                    customPreferenceList.add(customPreferenceData)
                                }
                                // Set only when the customPreferences key exists; a purpose
                                // without it keeps the default customPreferences.
                                purposeData.customPreferences = customPreferenceList
                            }
                            arrayList.add(purposeData)
                            ucpData.purposes = arrayList
                        }
                    }
                    // Logs the whole model through its string form, and only on the path that
                    // found ucPurposesData.
                    OTLogger.log(
                        3,
                        "OTCMP",
                        "UCP Data : $ucpData"
                    )
                }
            }
            return ucpData
        }
    }

    /**
     * Returns an untouched TextProperty when styling has no alwaysActiveLabel. Otherwise text,
     * color, colorDark and fontSize are all required, and a missing one throws JSONException. show
     * becomes "true" without reading any show flag, and textAlignment is not set here.
     */
    @Throws(JSONException::class)
    fun parseAlwaysActiveLabel(styling: JSONObject): TextProperty {
        if (!styling.has("alwaysActiveLabel")) {
            return TextProperty()
        }

        val alwaysActiveLabel = styling.getJSONObject("alwaysActiveLabel")
        val propertyObj = TextProperty()
        propertyObj.show = "true"
        propertyObj.text = alwaysActiveLabel.getString("text")
        propertyObj.textColor = ColorUtils.getColorForMode(
            themeMode,
            alwaysActiveLabel.getString("color"),
            alwaysActiveLabel.getString("colorDark")
        )
        (propertyObj.fontProperty as FilterProperty).value = alwaysActiveLabel.getString("fontSize")

        return propertyObj
    }

    /**
     * Reads the button stored under key in obj. When the key is absent, only visibility is set to
     * 8 and show keeps its default. When present, text, color, colorDark, textColor,
     * textColorDark, borderRadius and fontSize are required through getString, so one missing key
     * throws JSONException and no partly filled button is returned.
     */
    @Throws(JSONException::class)
    fun parseButtonProperty(key: String, obj: JSONObject): ButtonProperty {
        val button = ButtonProperty()
        if (obj.has(key)) {
            val dataObj = obj.getJSONObject(key)
            button.show = "true"
            button.visibility = 0
            // Position rule: positionBeforePurpose is taken as is, then a non-zero
            // positionAfterPurpose replaces it with 10 plus its value. With before 1 and after 2
            // the position is 12; with before 1 and after 0 it stays 1; with neither key it keeps
            // its default.
            if (dataObj.has("positionBeforePurpose")) {
                button.position = dataObj.getInt("positionBeforePurpose")
            }
            if (dataObj.has("positionAfterPurpose")) {
                val tempPos = dataObj.getInt("positionAfterPurpose")
                if (tempPos != 0) {
                    button.position = 10 + tempPos
                }
            }

            button.text = dataObj.getString("text")
            // The background comes from color/colorDark and the label from
            // textColor/textColorDark, each pair resolved for themeMode.
            button.backgroundColor = ColorUtils.getColorForMode(themeMode, dataObj.getString("color"),
                dataObj.getString("colorDark"))

            button.textColor = ColorUtils.getColorForMode(themeMode, dataObj.getString("textColor"),
                dataObj.getString("textColorDark"))
            button.borderRadius = dataObj.getString("borderRadius")
            button.fontProperty.value = dataObj.getString("fontSize")
        } else {
            button.visibility = 8
        }
        return button
    }

    /**
     * Maps vendorListUIData into a DetailUIProperty. If vendorListUIData or its
     * vendorDetailsUIData is missing, the default property is returned unchanged. The general
     * block is only read when the details block exists.
     */
    @Throws(JSONException::class)
    fun parseVendorListUi(vendorListResponse: JSONObject, isIabVendor: Boolean, pcData: PcData?): DetailUIProperty {
        val uiProperty = DetailUIProperty()

        if (vendorListResponse.has("vendorListUIData")) {
            val listData = vendorListResponse.getJSONObject("vendorListUIData")

            listData.optJSONObject("vendorDetailsUIData")?.let { detailsData ->
                val titleProperty = parseTextProperty("title", detailsData)
                // For IAB vendors, the title text from pcData replaces the parsed text but keeps
                // the parsed styling; a null vendorDetailsTitle leaves the parsed text.
                if (isIabVendor && pcData != null) {
                    pcData.vendorDetailsTitle?.let { title -> titleProperty.text = title }
                }
                uiProperty.titleProperty = titleProperty
                uiProperty.descriptionProperty = parseTextProperty("description", detailsData)
                // Each parseTextProperty call returns a new object. The description styling is
                // therefore copied into four separate properties, and the toggle texts set below
                // do not change descriptionProperty.
                uiProperty.secondaryDescriptionProperty = parseTextProperty("description", detailsData)

                val tempConsentToggle = parseTextProperty("description", detailsData)
                // optString gives "" when consentToggleText is missing, which blanks the
                // description text just copied in.
                tempConsentToggle.text = detailsData.optString("consentToggleText")
                uiProperty.consentToggleProperty = tempConsentToggle
                val tempLegIntToggleText = parseTextProperty("description", detailsData)
                tempLegIntToggleText.text = detailsData.optString("legitInterestToggleText")
                uiProperty.legitInterestToggleProperty = tempLegIntToggleText
                // A missing link object comes back hidden from parseLinkProperty rather than as
                // null.
                uiProperty.linkProperty = parseLinkProperty("link", detailsData)

                listData.optJSONObject("general")?.let { general ->
                    uiProperty.backgroundColor = ColorUtils.getColorForMode(themeMode,
                        general.optString("backgroundColor"),
                        general.optString("backgroundColorDark"))
                    // The toggle colors are read through optString, so a missing key sends "" to
                    // ColorUtils instead of throwing.
                    uiProperty.toggleActiveColor = ColorUtils.getColorForMode(themeMode,
                        general.optString("toggleActiveColor"),
                        general.optString("toggleActiveColorDark"))
                    uiProperty.toggleInactiveColor = ColorUtils.getColorForMode(themeMode,
                        general.optString("toggleInactiveColor"),
                        general.optString("toggleInactiveColorDark"))
                    val lineBreakColor = general.optString("lineBreakColor")
                    if (lineBreakColor != null && !lineBreakColor.isEmpty()) {
                        ColorUtils.getColorForMode(themeMode,
                            general.optString("lineBreakColor"),
                            general.optString("lineBreakColorDark"))
                    }

                    // Here the back button is read only from general.buttons.backButton; without
                    // either object backButtonProperty keeps its default.
                    general.optJSONObject("buttons")?.let { buttons ->
                        buttons.optJSONObject("backButton")?.let { backButton ->
                            uiProperty.backButtonProperty = parseBackButton(backButton)
                        }
                    }
                }
            }
        }
        return uiProperty
    }

    /**
     * Builds the preference center model. With an empty pcResponseData nothing is parsed and the
     * PcData carries defaults. With any key present, pcUIData is required, and getJSONObject
     * throws JSONException without it.
     */
    @Throws(JSONException::class)
    fun parsePcUiData(pcResponseData: JSONObject, isIabVendor: Boolean): PcData {
        val pcGeneric = PcUIProperty()
        // Stays an empty object when general is missing, so the opt reads further down fall back
        // to false and "" instead of failing.
        var general = JSONObject()

        if (pcResponseData.length() > 0) {
            val pcUiData = pcResponseData.getJSONObject("pcUIData")
            if (pcUiData.has("general")) {
                general = pcUiData.getJSONObject("general")
                pcGeneric.backgroundColor = ColorUtils.getColorForMode(
                    themeMode, general.optString("backgroundColor"),
                    general.optString("backgroundColorDark")
                )
                pcGeneric.toggleActiveColor = ColorUtils.getColorForMode(
                    themeMode, general.optString("toggleActiveColor"),
                    general.optString("toggleActiveColorDark")
                )
                pcGeneric.toggleInactiveColor = ColorUtils.getColorForMode(
                    themeMode, general.optString("toggleInactiveColor"),
                    general.optString("toggleInactiveColorDark")
                )
                // showLineBreak and lineBreakColor are set only for a non-empty lineBreakColor
                // string; otherwise both keep their defaults.
                if (general.has("lineBreakColor")) {
                    if (!general.optString("lineBreakColor").isNullOrEmpty()) {
                        pcGeneric.showLineBreak = "true"
                        pcGeneric.lineBreakColor = ColorUtils.getColorForMode(
                            themeMode, general.optString("lineBreakColor"),
                            general.optString("lineBreakColorDark")
                        )
                    }
                }

                pcGeneric.consentText = general.optString("consentText")
                // The boolean is stored as the string "true" or "false", while useRTL on the next
                // line stays a Boolean.
                pcGeneric.sdkLevelOptOutShow = general.optBoolean("sdkLevelOptOutShow").toString()
                pcGeneric.useRTL = general.optBoolean("useRTL")
                pcGeneric.regionAriaLabel = general.optString("regionAriaLabel")

                // Inside general, purposeTree.styling.headerTitle is required. applyHeaderStyle
                // also requires its textColor, textColorDark, textAlign and fontSize keys.
                val pcStyling: JSONObject =
                    pcUiData.getJSONObject("purposeTree").getJSONObject("styling")
                val headerTitleData: JSONObject = pcStyling.getJSONObject("headerTitle")
                val headerTitle = TextProperty()
                // applyHeaderStyle never touches text, so it can run before or after the text line
                // that follows.
                applyHeaderStyle(headerTitleData, headerTitle)
                headerTitle.text = headerTitleData.getString("text")
                pcGeneric.headerTitleProperty = headerTitle

                // The ds id and timestamp titles start with header styling. Their texts come later
                // from dsIdDetails, or they are hidden when there is no dsIdDetails.
                pcGeneric.dsIdTitleProperty = parseItemTitle(headerTitleData)
                pcGeneric.timestampTitleProperty = parseItemTitle(headerTitleData)

                // First pass with header styling. When styling has itemTitle, the lines further
                // down replace this label with an item-styled one.
                val vListLabel = TextProperty()
                //vendors list label
                if (general.has("vendorsListLabel") && !general.optString("vendorsListLabel").isNullOrEmpty()) {
                    applyHeaderStyle(headerTitleData, vListLabel)
                    vListLabel.text = general.optString("vendorsListLabel")
                } else {
                    vListLabel.visibility = 8 // View.GONE
                }

                // When styling has itemTitle, this assignment is replaced further down.
                pcGeneric.vendorListLabelProperty.linkTextProperty = vListLabel

                // Shown only when sdkListManageServicesLabel is non-empty and either sdkListShow
                // is true or the vendor list label kept visibility 0. The branch above sets 8 for
                // a missing or empty vendorsListLabel, so in that case sdkListShow alone decides.
                if (general.has("sdkListManageServicesLabel")) {
                    val manageServicesLabel = general.optString("sdkListManageServicesLabel")
                    if (!manageServicesLabel.isNullOrEmpty() && (general.optBoolean("sdkListShow")
                                || (pcGeneric.vendorListLabelProperty.linkTextProperty as TextProperty).visibility == 0)) {
                        val manageServicesProperty = TextProperty()
                        manageServicesProperty.text = general.optString("sdkListManageServicesLabel")
                        applyHeaderStyle(headerTitleData, manageServicesProperty)
                        // Set after applyHeaderStyle, which copies the header's show flag, so this
                        // label shows even when the header's show is false. Swapping the two lines
                        // would lose that.
                        manageServicesProperty.show = "true"
                        pcGeneric.manageServicesLabelProperty = manageServicesProperty
                    }
                }

                // The text is set even when the label is hidden; only the styling depends on
                // sdkListShow.
                val sdkListLabel = TextProperty()
                sdkListLabel.text = general.optString("sdkListLabel")
                if (general.has("sdkListShow") && general.optBoolean("sdkListShow")) {
                    applyHeaderStyle(headerTitleData, sdkListLabel)
                } else {
                    sdkListLabel.visibility = 8
                }
                pcGeneric.sdkListLabelProperty.linkTextProperty = sdkListLabel

                pcGeneric.showOTLogo = general.optBoolean("showOTLogo")
                // Each aria and announcement label has a fallback that is used when general lacks
                // the key.
                pcGeneric.clearButtonAnnouncement =
                    general.optString("clearButtonAnnouncement", "Filters cleared, no items selected")
                pcGeneric.alphabeticFilterAriaLabel =
                    general.optString("alphabeticFilterAriaLabel", "Filter <X> through <Y>")
                pcGeneric.copyConfirmationAriaLabel =
                    general.optString("copyConfirmationAriaLabel", "Data copied to clipboard")
                pcGeneric.openNewViewAriaLabel = general.optString("openNewViewAriaLabel", "")
                pcGeneric.pcLinkScreenReaderAriaLabel = general.optString("pcLinkScreenReaderAriaLabel", "")
                pcGeneric.linkRoleLabel = general.optString("linkRoleLabel", "")

                // Only called when the key exists, so without it alwaysActiveLabelProperty keeps
                // its default.
                if (pcStyling.has("alwaysActiveLabel")) {
                    pcGeneric.alwaysActiveLabelProperty = parseAlwaysActiveLabel(pcStyling)
                }

                // summaryDescriptionProperty and descriptionProperty are parsed separately from
                // the same key. dsIdDetails below can then change descriptionProperty's text or
                // visibility without touching the summary.
                if (pcUiData.has("summary")) {
                    val summary = pcUiData.getJSONObject("summary")
                    pcGeneric.summaryTitleProperty = parseTextProperty("title", summary)
                    pcGeneric.summaryDescriptionProperty = parseTextProperty("description", summary)
                    pcGeneric.descriptionProperty = parseTextProperty("description", summary)
                }

                if (pcStyling.has("itemTitle")) {
                    val itemTitleData = pcStyling.getJSONObject("itemTitle")
                    pcGeneric.itemTitleProperty = parseItemTitle(itemTitleData)
                    // itemTitleTextColor is updated only when the parsed color is non-null;
                    // otherwise it keeps its default.
                    val itemTitleColor = pcGeneric.itemTitleProperty.textColor as String?
                    if (itemTitleColor != null) {
                        pcGeneric.itemTitleTextColor = itemTitleColor
                    }
                    val hasDsIdDetails = pcUiData.has("dsIdDetails")
                    val copyButtonProperty = pcGeneric.copyButtonProperty
                    // With dsIdDetails, the ds id, timestamp and not-yet-consented rows take item
                    // title styling and their texts from dsIdDetails. Without it, every row of
                    // that section, including the copy button, gets visibility 8.
                    if (hasDsIdDetails) {
                        pcGeneric.showDsId = "true"
                        val dsIdDetails = pcUiData.getJSONObject("dsIdDetails")
                        pcGeneric.dsIdProperty = parseItemTitle(itemTitleData)
                        pcGeneric.dsIdProperty.text = dsIdDetails.optString("dsidText")
                        pcGeneric.timestampProperty = parseItemTitle(itemTitleData)
                        pcGeneric.notYetConsentedProperty = parseItemTitle(itemTitleData)
                        // dsIdTitleProperty was built from headerTitle above; only its text is set
                        // here.
                        pcGeneric.dsIdTitleProperty.text = dsIdDetails.optString("titleText")
                        val timestampTitleText = dsIdDetails.optString("timestampTitleText")
                        // An empty timestampTitleText hides both the timestamp title and its
                        // value, so neither shows alone.
                        if (!timestampTitleText.isNullOrEmpty()) {
                            pcGeneric.timestampTitleProperty.text = timestampTitleText
                        } else {
                            pcGeneric.timestampTitleProperty.visibility = 8
                            pcGeneric.timestampProperty.visibility = 8
                        }
                        pcGeneric.showDividerBar = dsIdDetails.optBoolean("showDividerBar")
                        pcGeneric.notYetConsentedProperty.text = dsIdDetails.optString("notYetConsentedText")
                        val descriptionText = dsIdDetails.optString("descriptionText")
                        // An empty descriptionText hides the description instead of leaving the
                        // summary text copied into it.
                        if (!descriptionText.isNullOrEmpty()) {
                            pcGeneric.descriptionProperty.text = descriptionText
                        } else {
                            pcGeneric.descriptionProperty.visibility = 8
                        }
                        copyButtonProperty.voiceOverText = dsIdDetails.optString("copyButtonVoiceOverText")
                        // A stored consent timestamp of 0 is treated as no consent yet, and the
                        // not-yet-consented text is shown in its place. Any other value is
                        // formatted in the device's default time zone.
                        val consentTimestamp =
                            AbstractEncoder.getConsentTimestamp(PreferenceStore(context, ".OT_CMP_DEFAULT_USER"))
                        pcGeneric.timestampProperty.text = if (consentTimestamp != 0L) {
                            OTUtils.formatDate(consentTimestamp, true, TimeZone.getDefault())
                        } else {
                            dsIdDetails.optString("notYetConsentedText")
                        }
                    } else {
                        pcGeneric.dsIdProperty.visibility = 8
                        pcGeneric.timestampProperty.visibility = 8
                        pcGeneric.notYetConsentedProperty.visibility = 8
                        pcGeneric.dsIdTitleProperty.visibility = 8
                        pcGeneric.timestampTitleProperty.visibility = 8
                        pcGeneric.descriptionProperty.visibility = 8
                        copyButtonProperty.visibility = 8
                    }

                    // These replace the header-styled labels set earlier, so with itemTitle
                    // present the vendor and SDK list labels use item title styling. itemTitle
                    // must then have the four keys applyHeaderStyle reads.
                    val itemVendorListLabel = TextProperty()
                    if (general.has("vendorsListLabel") && !general.optString("vendorsListLabel").isNullOrEmpty()) {
                        applyHeaderStyle(itemTitleData, itemVendorListLabel)
                        itemVendorListLabel.text = general.optString("vendorsListLabel")
                    } else {
                        itemVendorListLabel.visibility = 8
                    }
                    pcGeneric.vendorListLabelProperty.linkTextProperty = itemVendorListLabel

                    val itemSdkListLabel = TextProperty()
                    itemSdkListLabel.text = general.optString("sdkListLabel")
                    if (general.has("sdkListShow") && general.optBoolean("sdkListShow")) {
                        applyHeaderStyle(itemTitleData, itemSdkListLabel)
                    } else {
                        itemSdkListLabel.visibility = 8
                    }
                    pcGeneric.sdkListLabelProperty.linkTextProperty = itemSdkListLabel
                }
            }

            // The logo, buttons, links and non-IAB settings are read whenever pcUIData exists,
            // even when general is missing.
            val logoProperty = FilterProperty(2)
            if (pcUiData.has("logo")) {
                logoProperty.show = "true"
                logoProperty.visibility = 0
                val logo = pcUiData.getJSONObject("logo")
                // A missing url or voice-over text becomes "" rather than null.
                logoProperty.value = logo.optString("url", "")
                logoProperty.contentDescription = logo.optString("logoVoiceOverText", "")
            } else {
                logoProperty.visibility = 8
            }
            pcGeneric.logoProperty = logoProperty

            if (pcUiData.has("buttons")) {
                val buttons = pcUiData.getJSONObject("buttons")
                // A button missing from buttons comes back from parseButtonProperty with
                // visibility 8 instead of failing.
                pcGeneric.acceptAllButtonProperty = parseButtonProperty("acceptAll", buttons)
                pcGeneric.rejectAllButtonProperty = parseButtonProperty("rejectAll", buttons)
                pcGeneric.savePreferencesButtonProperty = parseButtonProperty("savePreferencesButton", buttons)
                // parseCloseButton hides the close button itself when buttons has no closeButton
                // key.
                pcGeneric.closeButtonProperty = parseCloseButton(buttons)
                if (buttons.has("backButton")) {
                    val backButton = buttons.getJSONObject("backButton")
                    pcGeneric.backButtonProperty = parseBackButton(backButton)
                }
            }

            if (pcUiData.has("links")) {
                val links = pcUiData.getJSONObject("links")
                // Without links, policyLinkProperty keeps its default.
                pcGeneric.policyLinkProperty = parseLinkProperty("policyLink", links)
            }

            // Focus colors, filter text, menu and vendor labels are applied only for non-IAB
            // vendors. When pcUIData has no general, general is the empty object here, so every
            // has check fails and the aria labels take their fallbacks.
            if (!isIabVendor) {
                val buttonBorderShow = general.optBoolean("buttonBorderShow")
                // Focus colors are copied as raw strings without ColorUtils, so no dark variant is
                // chosen for them.
                if (general.has("buttonFocusColor")) {
                    val buttonFocusColor = general.optString("buttonFocusColor")
                    pcGeneric.savePreferencesButtonProperty.focusBackgroundColor = buttonFocusColor
                    pcGeneric.acceptAllButtonProperty.focusBackgroundColor = buttonFocusColor
                    pcGeneric.rejectAllButtonProperty.focusBackgroundColor = buttonFocusColor
                    pcGeneric.closeButtonProperty.textButtonProperty.focusBackgroundColor = buttonFocusColor
                }
                // Border colors are set only inside this branch. With buttonBorderShow true, each
                // button's focus border takes buttonFocusTextColor and its normal border takes its
                // own textColor when that is non-null. The close text button additionally needs a
                // non-empty textColor. Without buttonFocusTextColor, no border color is set even
                // when buttonBorderShow is true.
                if (general.has("buttonFocusTextColor")) {
                    val buttonFocusTextColor = general.optString("buttonFocusTextColor")
                    val savePreferencesButton = pcGeneric.savePreferencesButtonProperty
                    savePreferencesButton.focusTextColor = buttonFocusTextColor
                    val acceptAllButton = pcGeneric.acceptAllButtonProperty
                    acceptAllButton.focusTextColor = buttonFocusTextColor
                    val rejectAllButton = pcGeneric.rejectAllButtonProperty
                    rejectAllButton.focusTextColor = buttonFocusTextColor
                    val closeTextButton = pcGeneric.closeButtonProperty.textButtonProperty
                    closeTextButton.focusTextColor = buttonFocusTextColor
                    if (buttonBorderShow) {
                        savePreferencesButton.focusBorderColor = buttonFocusTextColor
                        acceptAllButton.focusBorderColor = buttonFocusTextColor
                        rejectAllButton.focusBorderColor = buttonFocusTextColor
                        closeTextButton.focusBorderColor = buttonFocusTextColor
                        savePreferencesButton.textColor?.let { savePreferencesButton.borderColor = it }
                        acceptAllButton.textColor?.let { acceptAllButton.borderColor = it }
                        rejectAllButton.textColor?.let { rejectAllButton.borderColor = it }
                        closeTextButton.textColor?.takeIf { it.isNotEmpty() }?.let {
                            pcGeneric.closeButtonProperty.textButtonProperty.borderColor = it
                        }
                    }
                }

                val filter = pcUiData.optJSONObject("filter")
                if (!JsonMapper.isEmptyObject(filter)) {
                    // filterClearText is only written when the filter object is reported
                    // non-empty.
                    pcGeneric.filterClearText = filter?.optString("filterClearText")
                }

                if (pcUiData.has("menu")) {
                    val menu = pcUiData.getJSONObject("menu")
                    // A fresh MenuProperty replaces any existing one. Its colors are stored as raw
                    // strings, not passed through ColorUtils.
                    pcGeneric.menuProperty = MenuProperty()
                    pcGeneric.menuProperty.color = menu.optString("color")
                    pcGeneric.menuProperty.textColor = menu.optString("textColor")
                    pcGeneric.menuProperty.focusColor = menu.optString("focusColor")
                    pcGeneric.menuProperty.focusTextColor = menu.optString("focusTextColor")
                    pcGeneric.menuProperty.activeColor = menu.optString("activeColor")
                    pcGeneric.menuProperty.activeTextColor = menu.optString("activeTextColor")
                }

                if (general.has("iabVendorsLabel")) {
                    pcGeneric.iabVendorsLabel = general.optString("iabVendorsLabel")
                }
                if (general.has("googleVendorsLabel")) {
                    pcGeneric.googleVendorsLabel = general.optString("googleVendorsLabel")
                }
                // The aria labels fall back to fixed English strings or "" when general lacks
                // them.
                pcGeneric.qrCodeAriaLabel = general.optString("qrCodeAriaLabel", "QR Code Image")
                pcGeneric.headingAriaLabel = general.optString("headingAriaLabel", "")
                pcGeneric.filterAriaLabel = general.optString("filterAriaLabel", "Filter")
                pcGeneric.selectedAriaLabel = general.optString("selectedAriaLabel", "Selected")
            }
        }

        // The PcData fields are read from general again, so with an empty response or no general
        // they are false or "".
        val appConfig = pcResponseData.optJSONObject("appConfig")
        val useRTL = general.optBoolean("useRTL")
        val consentText = general.optString("consentText")
        val legitInterestText = general.optString("legitInterestText")
        val illustrationsTitleText = general.optString("illustrationsTitleText")
        val allowAllConsentText = general.optString("allowAllConsentText")
        val showOTLogo = general.optBoolean("showOTLogo")
        val sdkListLabelText = general.optString("sdkListLabel")
        val sdkLevelOptOutShow = general.optBoolean("sdkLevelOptOutShow")
        val buttonBorderShow = general.optBoolean("buttonBorderShow")
        val templateType = appConfig?.optString("templateType", "")
        // templateType is compared ignoring case: "iab2v2" gives true, while a missing appConfig
        // or templateType gives false.
        val isIab2V2 = templateType != null && templateType.equals("IAB2V2", ignoreCase = true)

        // pcGeneric is passed in as filled above; PcData's remaining fields, such as the detail
        // page, are filled later by parseCategoryUi.
        return PcData(
            useRTL,
            isIab2V2,
            consentText,
            legitInterestText,
            illustrationsTitleText,
            allowAllConsentText,
            sdkLevelOptOutShow,
            sdkListLabelText,
            buttonBorderShow,
            showOTLogo,
            pcGeneric)
    }

    /**
     * Reads OT_CMP_VENDOR_DATA from the store picked by the same profile rules as parseUcpData,
     * and builds VendorDetailData. Returns null when the string is empty, or when
     * vendorListUIData, its vendorDetailsUIData, its general or the top-level appConfig is
     * missing. Malformed JSON throws JSONException from the JSONObject constructor.
     */
    fun loadVendorData(): VendorDetailData? {
        val allPreferences: SharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                0
            )

        // Switches to the active profile's preferences when multi-profile is enabled.
        val isCmpEnabled = CmpDataHelper.isCmpEnabled
        var useProfilePreferences = true
        var cmpProfilePreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        var resolved = false
        if (isCmpEnabled) {
            val defaultPreferences = (if (isCmpEnabled) {
                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                PreferenceStore(context, "OTT_DEFAULT_USER", 0)
            }).getPreferences()
            if (PreferenceHelper.readBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                // As in parseUcpData, a missing active profile id is passed on as "".
                val activeProfileId: String? = allPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(
                    3,
                    "OTCMP",
                    "activeprofileId = $activeProfileId"
                )
                cmpProfilePreferences = ProfilePreferences(context, allPreferences, activeProfileId, 0)
                resolved = true
            }
        }
        // Runs whenever the CMP branch did not already build a store; with the flag off, the base
        // store stays in use.
        if (!resolved) {
            val defaultPreferences = (if (CmpDataHelper.isCmpEnabled) {
                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                PreferenceStore(context, "OTT_DEFAULT_USER", 0)
            }).getPreferences()
            if (PreferenceHelper.readBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileId: String? = allPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = ProfilePreferences(context, allPreferences, activeProfileId, 1)
            } else {
                useProfilePreferences = false
            }
        }
        // Picks the CMP profile store, the plain profile store or the base store, following the
        // same cases as parseUcpData.
        var sharedPreferences: SharedPreferences? = allPreferences
        if (CmpDataHelper.isCmpEnabled && useProfilePreferences) {
            sharedPreferences = cmpProfilePreferences
        } else if (useProfilePreferences) {
            sharedPreferences = profilePreferences
        }

        val string = sharedPreferences!!.getString("OT_CMP_VENDOR_DATA", "")
        if (string != null && string.length != 0) {
            val vendorData = JSONObject(string)
            // Called with false and null, so the IAB title override never applies here. The result
            // is built before the null checks below and is dropped when they fail.
            val uiProperty = parseVendorListUi(vendorData, false, null)
            if (vendorData.has("vendorListUIData")) {
                val listData = vendorData.getJSONObject("vendorListUIData")
                val vendorDetails = listData.optJSONObject("vendorDetailsUIData")
                val appConfig = vendorData.optJSONObject("appConfig")
                val general = listData.optJSONObject("general")
                // All three objects must exist; missing any one of them makes the method fall
                // through to null.
                if (general != null && vendorDetails != null && appConfig != null) {
                    val useRTL = general.optBoolean("useRTL")
                    val consentPurposes = vendorDetails.optString("consentPurposes")
                    val legitimateInterestPurposesText = vendorDetails.optString("legitimateInterestPurposesText")
                    val features = vendorDetails.optString("features")
                    val specialFeatures = vendorDetails.optString("specialFeatures")
                    val specialPurposes = vendorDetails.optString("specialPurposes")
                    val lifespan = vendorDetails.optString("lifespan")
                    val lifespanDay = vendorDetails.optString("lifespanDay")
                    val lifespanDays = vendorDetails.optString("lifespanDays")
                    val lifespanMonth = vendorDetails.optString("lifespanMonth")
                    val lifespanMonths = vendorDetails.optString("lifespanMonths")
                    val vendorsPolicyText = vendorDetails.optString("vendorsPolicyText")
                    val legIntClaimPolicyText = vendorDetails.optString("legIntClaimPolicyText")
                    val disclosureTitle = vendorDetails.optString("disclosureTitle")
                    val nonCookieUsageText = vendorDetails.optString("nonCookieUsageText")
                    val storageIdentifierText = vendorDetails.optString("storageIdentifierText")
                    val storageIdentifierType = vendorDetails.optString("storageIdentifierType")
                    val storagePurposes = vendorDetails.optString("storagePurposes")
                    val storageDomain = vendorDetails.optString("storageDomain")
                    val dataDeclarationText = vendorDetails.optString("dataDeclarationText")
                    val dataRetentionText = vendorDetails.optString("dataRetentionText")
                    val dataStdRetentionText = vendorDetails.optString("dataStdRetentionText")
                    val domainsUsed = vendorDetails.optString("domainsUsed")
                    val domainUse = vendorDetails.optString("domainUse")
                    // Same case-insensitive IAB2V2 check as in parsePcUiData; a missing
                    // templateType reads as "" and gives false.
                    val isIab2V2 = appConfig.optString("templateType", "").equals("IAB2V2", ignoreCase = true)
                    val sdkListText = vendorDetails.optString("sdkListText")
                    val generalVendorsPolicyText = general.optString("generalVendorsPolicyText")
                    // Defaults to false when general lacks the key.
                    val showTogglesForGeneralVendors = general.optBoolean("showTogglesForGeneralVendors", false)
                    return VendorDetailData(
                        useRTL,
                        isIab2V2,
                        vendorsPolicyText,
                        legIntClaimPolicyText,
                        consentPurposes,
                        legitimateInterestPurposesText,
                        specialPurposes,
                        specialFeatures,
                        features,
                        lifespan,
                        lifespanDay,
                        lifespanDays,
                        lifespanMonth,
                        lifespanMonths,
                        disclosureTitle,
                        nonCookieUsageText,
                        storagePurposes,
                        storageDomain,
                        storageIdentifierText,
                        storageIdentifierType,
                        dataRetentionText,
                        dataDeclarationText,
                        dataStdRetentionText,
                        domainsUsed,
                        domainUse,
                        sdkListText,
                        generalVendorsPolicyText,
                        showTogglesForGeneralVendors,
                        uiProperty
                    )
                }
            }
        }

        return null
    }

    /**
     * Copies header styling onto an existing label without touching its text or visibility.
     * textColor, textColorDark, textAlign and fontSize are required, while a missing show reads as
     * false and is stored as "false".
     */
    @Throws(JSONException::class)
    fun applyHeaderStyle(headerTitleData: JSONObject, labelProperty: TextProperty) {
        labelProperty.textColor = ColorUtils.getColorForMode(
            themeMode, headerTitleData.getString("textColor"),
            headerTitleData.getString("textColorDark")
        )
        labelProperty.show = headerTitleData.optBoolean("show").toString()
        labelProperty.textAlignment = app.ad.webbridge.CommonUtils.parseTextAlign(
                    headerTitleData.getString("textAlign")
                )
        (labelProperty.fontProperty as FilterProperty).value = headerTitleData.getString("fontSize")
    }

    /**
     * Builds the detail page for one category and stores it in pcData.pcDetailProperty and
     * pcData.categoryPurposeData instead of returning it. It expects pcResponseData to hold
     * pcUIData. Calling it again for another category overwrites both fields.
     */
    @Throws(JSONException::class)
    fun parseCategoryUi(pcResponseData: JSONObject, categoryData: JSONObject, pcData: PcData, isIabVendor: Boolean) {
        val bannerProperty = BannerProperties(1)

        //extract DATA
        val pcUiData = pcResponseData.optJSONObject("pcUIData")

        if (pcUiData.has("general")) {
            val generic = pcUiData.getJSONObject("general")
            // general.backButton is read first. When purposeTree exists, a non-empty
            // buttons.backButton further down replaces it.
            if (generic.has("backButton")) {
                val backButtonStyle = generic.getJSONObject("backButton")
                bannerProperty.backButtonProperty = parseBackButton(backButtonStyle)
            }

            //COLORS
            bannerProperty.backgroundColor = ColorUtils.getColorForMode(
                themeMode, generic.optString("backgroundColor"),
                generic.optString("backgroundColorDark")
            )
            bannerProperty.toggleActiveColor = ColorUtils.getColorForMode(
                themeMode, generic.optString("toggleActiveColor"),
                generic.optString("toggleActiveColorDark")
            )
            bannerProperty.toggleInactiveColor = ColorUtils.getColorForMode(
                themeMode, generic.optString("toggleInactiveColor"),
                generic.optString("toggleInactiveColorDark")
            )
        }

        // Empty-object defaults let the link and consent-info reads further down fall back to ""
        // when purposeTree or styling lacks them.
        var itemDetailsLinks: JSONObject = JSONObject()
        var itemTitle: JSONObject = JSONObject()
        var itemDescription: JSONObject = JSONObject()
        var itemDetailsConsentInfo: JSONObject = JSONObject()
        if (pcUiData.has("purposeTree")) {
            val pcStyling: JSONObject? = pcUiData.getJSONObject("purposeTree")
                                                .optJSONObject("styling")

            if (pcStyling != null) {
                pcStyling.optJSONObject("itemTitle")?.let {
                    itemTitle = it
                }
                pcStyling.optJSONObject("itemDetailsLinks")?.let {
                    itemDetailsLinks = it
                }
                pcStyling.optJSONObject("itemDescription")?.let {
                    itemDescription = it
                }
                itemDetailsConsentInfo = pcStyling.optJSONObject("itemDetailsConsentCheckboxInfo") ?: JSONObject()
            }

            val itemHeaderText = categoryData.optString("groupName")
            // parseItemTitle needs textColor, textColorDark, textAlign and fontSize. With
            // purposeTree present, styling must supply itemTitle and itemDescription with those
            // keys, or the empty defaults make it throw JSONException.
            bannerProperty.categoryTitleProperty = parseItemTitle(itemTitle).apply {
                text = itemHeaderText
                // The category title takes its font from pcData's summary title, so summary
                // parsing in parsePcUiData decides its size; the header keeps the itemTitle font.
                fontProperty = pcData.pcUIProperty.summaryTitleProperty.fontProperty as FilterProperty
            }
            bannerProperty.categoryHeaderProperty = parseItemTitle(itemTitle).apply {
                text = itemHeaderText
            }

            val itemDescriptionText = categoryData.optString("groupDescription")
            val itemDescriptionLegal = categoryData.optString("descriptionLegal")

            bannerProperty.descriptionProperty =
                parseItemTitle(itemDescription).apply {
                    // A non-empty descriptionLegal wins over groupDescription. With
                    // descriptionLegal "Legal text" and groupDescription "Plain", the text is
                    // "Legal text"; with descriptionLegal "", it is "Plain".
                    text = if (itemDescriptionLegal != null && itemDescriptionLegal.isNotEmpty()) {
                        itemDescriptionLegal
                    } else {
                        itemDescriptionText
                    }
                }

            // Applied after the general.backButton read above, so this one takes precedence when
            // both exist.
            val buttons = pcUiData.optJSONObject("buttons")
            if (buttons != null && !JsonMapper.isEmptyObject(buttons.optJSONObject("backButton"))) {
                val backButton = buttons.optJSONObject("backButton")
                bannerProperty.backButtonProperty = parseBackButton(backButton)
            }

            // Reads alwaysActiveLabel from the same styling object; without that key the result is
            // a default TextProperty.
            bannerProperty.alwaysActiveProperty = parseAlwaysActiveLabel(pcStyling!!)

            val pcGeneral = pcUiData.optJSONObject("general")

            // Consent and legitimate interest labels share itemDescription styling but take their
            // texts from general. Without general, their text stays at its default.
            bannerProperty.consentTextProperty = parseItemTitle(itemDescription).apply {
                if (pcGeneral != null) {
                    text = pcGeneral.optString("consentText")
                }
            }

            bannerProperty.legitInterestTextProperty = parseItemTitle(itemDescription).apply {
                if (pcGeneral != null) {
                    text = pcGeneral.optString("legitInterestText")
                }
            }
        }

        // All three links copy the policyLink styling and URL, then replace only the inner text
        // and its visibility with itemDetailsLinks texts. For an empty sdkListText, the left
        // link's text gets visibility 8 while the AdParams keeps its own visibility.
        if (pcUiData.has("links")) {
            val policyLinks = pcUiData.getJSONObject("links")
            val leftLink = parseLinkProperty("policyLink", policyLinks)
            val rightLink = parseLinkProperty("policyLink", policyLinks)
            val centerLink = parseLinkProperty("policyLink", policyLinks)
            val sdkListLink = itemDetailsLinks.optString("sdkListText")
            (leftLink.linkTextProperty as TextProperty).apply {
                visibility = if (sdkListLink.isNullOrEmpty()) {
                    8
                } else {
                    0
                }
                text = sdkListLink
            }

            // vendorListText feeds the right-hand link, which is hidden the same way when the text
            // is empty.
            val vendorLink = itemDetailsLinks.optString("vendorListText")
            (rightLink.linkTextProperty as TextProperty).apply {
                text = vendorLink
                visibility = if (vendorLink.isNullOrEmpty()) {
                    8
                } else {
                    0
                }
            }

            // fullLegalText feeds the center link; without purposeTree, itemDetailsLinks is empty
            // and all three link texts are hidden.
            val fullLegalTextLink = itemDetailsLinks.optString("fullLegalText")
            (centerLink.linkTextProperty as TextProperty).apply {
                text = fullLegalTextLink
                visibility = if (fullLegalTextLink.isNullOrEmpty()) {
                    8
                } else {
                    0
                }
            }

            bannerProperty.sdkListLinkProperty = leftLink
            bannerProperty.vendorListLinkProperty = rightLink
            bannerProperty.fullLegalTextLinkProperty = centerLink
        }

        // For non-IAB vendors, the consent checkbox texts come from
        // itemDetailsConsentCheckboxInfo. Without it they are "", because of the empty-object
        // default.
        if (!isIabVendor) {
            //CONSENT INFO
            bannerProperty.consentActiveText = itemDetailsConsentInfo.optString("activeText")
            bannerProperty.consentInactiveText = itemDetailsConsentInfo.optString("inActiveText")
            bannerProperty.interactionChoiceText = itemDetailsConsentInfo.optString("interactionChoiceText")
            //SUBGROUP HEADER
            bannerProperty.subCategoryHeaderText = itemDetailsConsentInfo.optString("subCategoryHeaderText")
        }

        // position, descriptionDetails and generalVendorListText come from the item details link
        // styling, not from categoryData; missing ones become "".
        val bannerPurposes: PurposeDataModel = CommonUtils.fromCategoryData(categoryData)
        bannerPurposes.position = itemDetailsLinks.optString("position")
        bannerPurposes.descriptionDetails = itemDetailsLinks.optString("descriptionDetails")
        bannerPurposes.generalVendorListText = itemDetailsLinks.optString("generalVendorListText", "")

        // Both fields are overwritten on each call, so pcData holds only the last category parsed.
        pcData.pcDetailProperty = bannerProperty
        pcData.categoryPurposeData = bannerPurposes
    }

    /**
     * Uses opt reads only, so a present link with missing fields gets "" values instead of
     * throwing. When JsonMapper.isEmptyObject reports the link object empty, both the AdParams and
     * its inner text property get visibility 8.
     */
    fun parseLinkProperty(key: String, obj: JSONObject): AdParams {
        val policyLink = AdParams(4)
        val linkData = obj.optJSONObject(key)
        if (!JsonMapper.isEmptyObject(linkData)) {
            policyLink.show = "true"
            policyLink.visibility = 0
            policyLink.url = linkData.optString("url")
            policyLink.voiceOverText = linkData.optString("linkVoiceOverText")
            val prop = TextProperty()
            prop.text = linkData.optString("text")
            // Text color, alignment and font size are read from the link object itself, so each
            // link can be styled apart from the surrounding text.
            prop.textColor = ColorUtils.getColorForMode(themeMode, linkData.optString("textColor"), linkData.optString("textColorDark"))

            prop.textAlignment = app.ad.webbridge.CommonUtils.parseTextAlign(linkData.optString("textAlign"))
            (prop.fontProperty as FilterProperty).value = linkData.optString("fontSize")
            policyLink.linkTextProperty = prop
        } else {
            policyLink.visibility = 8
            (policyLink.linkTextProperty as TextProperty).visibility = 8
        }

        return policyLink
    }

    /**
     * Three outcomes. With no closeButton, the container, text button and image all get visibility
     * 8 while show stays "true". With showText true, a text button is built and the image is
     * hidden. Otherwise an image button is built and the text button is hidden.
     */
    @Throws(JSONException::class)
    fun parseCloseButton(buttonData: JSONObject): CloseButtonProperty {
        val button = CloseButtonProperty()
        button.show = "true"
        if (buttonData.has("closeButton")) {
            val dataObj = buttonData.getJSONObject("closeButton")
            // Both flags default to false, so a closeButton object without them becomes an image
            // button.
            val showText = dataObj.optBoolean("showText")
            val showAsLink = dataObj.optBoolean("showAsLink")
            if (showText) {
                val btn = ButtonProperty()
                btn.text = dataObj.optString("text")
                btn.textColor = ColorUtils.getColorForMode(themeMode,
                    dataObj.optString("textColor"),
                    dataObj.optString("textColorDark")
                )
                btn.fontProperty.value = dataObj.optString("fontSize")
                // With showAsLink, the text button keeps its text and font but gets visibility 8,
                // showAsLink is flagged and show becomes "false".
                if (showAsLink) {
                    btn.visibility = 8
                    button.showAsLink = true
                    button.show = "false"
                } else {
                    // Background color and border radius are read only for a plain text button,
                    // not for one shown as a link.
                    btn.backgroundColor = ColorUtils.getColorForMode(themeMode,
                        dataObj.optString("color"),
                        dataObj.optString("colorDark")
                    )
                    btn.borderRadius = dataObj.optString("borderRadius")
                }
                button.textButtonProperty = btn
                button.imageProperty.visibility = 8
            } else {
                val imgData = AccessibilityLabels()
                imgData.visibility = 0
                button.textButtonProperty.visibility = 8
                // The image color uses the imgcolor/imgcolorDark keys, which differ from the color
                // keys used by the text variant.
                imgData.color = ColorUtils.getColorForMode(themeMode,
                    dataObj.optString("imgcolor"),
                    dataObj.optString("imgcolorDark")
                )
                imgData.voiceOverText = dataObj.optString("closeBtnVoiceOverText")
                button.imageProperty = imgData
            }
        } else {
            button.visibility = 8
            button.textButtonProperty.visibility = 8
            button.imageProperty.visibility = 8
        }
        return button
    }

    /**
     * All reads are opt reads, so missing keys send "" colors to ColorUtils and a "" voice-over
     * text. Visibility is left at its default.
     */
    fun parseBackButton(backBtnData: JSONObject): AccessibilityLabels {
        val prop = AccessibilityLabels()
        //color
        prop.color = ColorUtils.getColorForMode(
            themeMode, backBtnData.optString("color"),
            backBtnData.optString("colorDark")
        )
        //voice over text
        prop.voiceOverText = backBtnData.optString("backBtnVoiceOverText")
        return prop
    }

    /**
     * show mirrors whether the key exists, as "true" or "false". When the key is present its value
     * must be a JSON object, or getJSONObject throws, but the fields inside are optional and
     * default to "". When the key is absent, visibility and the other fields keep their defaults.
     */
    @Throws(JSONException::class)
    fun parseTextProperty(key: String, obj: JSONObject): TextProperty {
        val textProperty = TextProperty()
        val exists = obj.has(key)
        textProperty.show = exists.toString()
        if (exists) {
            val dataObj = obj.getJSONObject(key)
            textProperty.visibility = 0
            textProperty.text = dataObj.optString("text")
            (textProperty.fontProperty as FilterProperty).value = dataObj.optString("fontSize")
            textProperty.textColor = ColorUtils.getColorForMode(themeMode,
                dataObj.optString("textColor"),
                dataObj.optString("textColorDark")
            )
            textProperty.textAlignment = app.ad.webbridge.CommonUtils.parseTextAlign(dataObj.optString("textAlign"))
        }
        return textProperty
    }

    /**
     * Sets styling only, never text or show, so callers fill the text themselves. textColor,
     * textColorDark, textAlign and fontSize are all required, and a missing one throws
     * JSONException.
     */
    @Throws(JSONException::class)
    fun parseItemTitle(itemTitleData: JSONObject): TextProperty {
        val propertySet = TextProperty()
        //color
        propertySet.textColor = ColorUtils.getColorForMode(
                themeMode, itemTitleData.getString("textColor"),
                itemTitleData.getString("textColorDark")
            )
        propertySet.textAlignment = app.ad.webbridge.CommonUtils.parseTextAlign(itemTitleData.getString("textAlign"))
        (propertySet.fontProperty as FilterProperty).value = itemTitleData.getString("fontSize")

        return propertySet
    }
}
