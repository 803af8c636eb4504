/*
 * Turns stored consent-SDK JSON and a theme configuration into UI property objects for a
 * permission prompt, a purposes page, vendor and SDK lists, the banner and a preference-centre
 * detail screen. buildVendorListUi, buildBannerProperties and buildPreferenceCenterUi read the
 * theme through the AccessibilityLabels in source, take a starting object from host and pass both
 * to a MediaSupport merge helper. readPermissionUi and parseBannerUi read SharedPreferences,
 * switching to a per-profile store when multi-profile is enabled. The parse* methods take JSON
 * from the caller and choose light or dark colours by themeMode. The constructor used decides
 * which fields are set and so which methods can run.
 */
@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.content.Context
import android.content.SharedPreferences
import app.json.JsonMapper
import androidx.appcompat.view.menu.n_2
import app.community.BannerProperties
import cmp.CmpContext
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonTextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.GroupProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtSdkListUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PreferenceCenterData
import links.AdParams
import app.ad.webbridge.MediaSupport
import app.helpers.ConfigHelpers
import app.holder.PropertyHolder
import colors.ColorUtils
import consent.webview.WebviewConsentHelper
import media.PurposeReader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import settings.SettingsContext
import app.color.AccessibilityLabels

/**
 * Reads the consent SDK's UI properties (permission, purposes, vendor list, banner, preference
 * centre) from its stored data and theme (split out of ConsentDataHelper, kind 6).
 */
class ConsentUiReader {
    /**
     * Cast to n_2 by buildVendorListUi, buildBannerProperties and buildPreferenceCenterUi, which
     * take their starting property objects from it. Both constructors set it from the context.
     */
    @JvmField var host: Any? = null
    /**
     * Cast to AccessibilityLabels by buildPurposesUi and the other build* methods to read the
     * theme config. In buildBannerProperties and buildPreferenceCenterUi, its own themeMode
     * chooses the colours, not this class's themeMode field.
     */
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    /**
     * Only the single-context constructor sets this CmpContext. readPermissionUi casts it and
     * reads the CMP stores through its context, so after the two-argument constructor that cast
     * fails on null.
     */
    @JvmField var storage: Any? = null
    /**
     * A SettingsContext set only by the single-context constructor. readPermissionUi reads the app
     * configuration preferences through its context.
     */
    @JvmField var extra: Any? = null

    /** The colour mode of the UI-property parsers below (11 selects the dark colours). */
    @JvmField var themeMode: Int = 0
    /**
     * parseBannerUi and parseSdkListUi cast this to Context. They read SharedPreferences from it
     * or build the cmp.b_2 object from it.
     */
    @JvmField var context: Context? = null

    /**
     * Sets all six helper fields, which readPermissionUi needs. themeMode stays 0, so
     * parseUiProperties, parseBannerUi and parseSdkListUi compare 0 with 11 and take the light
     * colours after this constructor.
     */
    constructor(context: Context) {
        this.context = context
        host = n_2(context, 6)
        source = AccessibilityLabels(context, 8)
        entries = MediaSupport(12)
        label = PurposeReader(12)
        storage = CmpContext(context, 6)
        extra = SettingsContext(context, 4)
    }

    /**
     * Stores themeMode and builds source from it, so that AccessibilityLabels carries the same
     * mode. storage and extra stay null, so readPermissionUi cannot run on an instance made this
     * way.
     */
    constructor(themeMode: Int, context: Context) {
        this.themeMode = themeMode
        this.context = context
        host = n_2(context, 6)
        source = AccessibilityLabels(themeMode, context)
        entries = MediaSupport(12)
        label = PurposeReader(12)
    }

    /**
     * Builds the permission prompt data in two layers. One is a theme from
     * UIConfig.permissionConsentTheme in the app configuration. The other is age-gate content from
     * the selected CMP store's prompts data, or else from the default prompts in the CMP config.
     * With no theme, the age-gate object is returned as it is. Otherwise the theme takes the age
     * gate's logo fields and is merged with its texts and buttons. Malformed UX params or wrongly
     * typed theme fields throw JSONException.
     */
    @Throws(JSONException::class)
    fun readPermissionUi(): PreferenceCenterData {
        val settings = extra as SettingsContext
        val settingsContext = settings.context
        var uxParams = JSONObject()
        var hasProfile = false
        val uxParamsJson = settingsContext
            .getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0)
            .getString("OTT_UX_PARAMS_JSON", "")
        if (!com.lansano.otpublishers.headless.Internal.a_2.p(uxParamsJson)) {
            // A value that is not JSON is not caught here, so the JSONException leaves the method.
            uxParams = JSONObject(uxParamsJson!!)
        }
        val uiConfig = if (uxParams.has("UIConfig")) uxParams.getJSONObject("UIConfig") else null
        val themeJson = if (uiConfig != null && uiConfig.has("permissionConsentTheme")) {
            uiConfig.getJSONObject("permissionConsentTheme")
        } else {
            null
        }
        // Stays null when the UX params have no UIConfig.permissionConsentTheme, which decides the
        // early return at the end.
        var theme: PreferenceCenterData? = null
        if (themeJson != null) {
            // Only keys present in the theme are copied. Absent keys keep the defaults of
            // PreferenceCenterData(0).
            val parsed = PreferenceCenterData(0)
            if (themeJson.has("backgroundColor")) {
                parsed.backgroundColor = themeJson.getString("backgroundColor")
            }
            val hasSummary = themeJson.has("consentSummaryTheme")
            if (hasSummary) {
                val summaryTheme = themeJson.getJSONObject("consentSummaryTheme")
                if (summaryTheme.has("title")) {
                    val titleJson = summaryTheme.getJSONObject("title")
                    JSONObject()
                    val params = settingsContext
                        .getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0)
                        .getString("OTT_UX_PARAMS_JSON", "")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(params)) {
                        JSONObject(params!!)
                    }
                    // The font comes from ConfigHelpers.parseFontProperty over the whole title
                    // object. Alignment and colour are copied only when their keys exist, and the
                    // description below follows the same steps.
                    val title = TextProperty()
                    title.fontProperty = ConfigHelpers.parseFontProperty(titleJson)
                    if (titleJson.has("textAlignment")) {
                        title.textAlignment = titleJson.getString("textAlignment")
                    }
                    if (titleJson.has("textColor")) {
                        title.textColor = titleJson.getString("textColor")
                    }
                    parsed.summaryTitleProperty = title
                }
                if (summaryTheme.has("description")) {
                    val descriptionJson = summaryTheme.getJSONObject("description")
                    JSONObject()
                    val params = settingsContext
                        .getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0)
                        .getString("OTT_UX_PARAMS_JSON", "")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(params)) {
                        JSONObject(params!!)
                    }
                    val description = TextProperty()
                    description.fontProperty = ConfigHelpers.parseFontProperty(descriptionJson)
                    if (descriptionJson.has("textAlignment")) {
                        description.textAlignment = descriptionJson.getString("textAlignment")
                    }
                    if (descriptionJson.has("textColor")) {
                        description.textColor = descriptionJson.getString("textColor")
                    }
                    parsed.summaryDescriptionProperty = description
                }
            }
            if (themeJson.has("buttons")) {
                val buttons = themeJson.getJSONObject("buttons")
                if (buttons.has("giveConsent")) {
                    val giveConsent = buttons.getJSONObject("giveConsent")
                    JSONObject()
                    val params = settingsContext
                        .getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0)
                        .getString("OTT_UX_PARAMS_JSON", "")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(params)) {
                        JSONObject(params!!)
                    }
                    // The giveConsent object goes through n_2.a and the result is stored as the
                    // give-consent button. cancelConsent below goes through the same call.
                    parsed.giveConsentButtonProperty = n_2.a(giveConsent)
                }
                if (buttons.has("cancelConsent")) {
                    val cancelConsent = buttons.getJSONObject("cancelConsent")
                    JSONObject()
                    val params = settingsContext
                        .getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0)
                        .getString("OTT_UX_PARAMS_JSON", "")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(params)) {
                        JSONObject(params!!)
                    }
                    parsed.cancelConsentButtonProperty = n_2.a(cancelConsent)
                }
            }
            theme = parsed
        }

        // CMP state is read through the CmpContext's context, not the settings context used above.
        // labels, built here, supplies the fallback prompts config.
        val cmpContext = (storage as CmpContext).context
        val labels = AccessibilityLabels(cmpContext, 8)
        // Starts as the default-user CMP store. It may be swapped for a profile store below.
        var preferences: SharedPreferences? = com.lansano.otpublishers.headless.Internal.Helper.b_2.j(
            cmpContext, "ctx", cmpContext, "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
        )
        val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
        var profilePreferences: SharedPreferences? = null
        var sharedProfilePreferences: SharedPreferences? = null
        // When d_2.a is true and the OT_ENABLE_MULTI_PROFILE check passes, the active profile's
        // store is opened with flag 0. The else branch repeats the multi-profile check on the
        // store chosen by d_2.a and opens the profile store with flag 1. Example: d_2.a false with
        // the flag set reads the flag-1 store.
        if (cmpEnabled && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (cmpEnabled) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(cmpContext, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(cmpContext, "OTT_DEFAULT_USER", 0)
                }).e(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            // An absent OT_ACTIVE_PROFILE_ID gives an empty id, which is still passed to
            // Preferences.a_2.
            val profileId = preferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.c(3, "OTCMP", "activeprofileId = $profileId")
            profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                cmpContext, preferences, profileId, 0
            )
            hasProfile = true
        } else {
            val defaultUser = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(cmpContext, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(cmpContext, "OTT_DEFAULT_USER", 0)
            }).e()
            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, defaultUser, "OT_ENABLE_MULTI_PROFILE")) {
                val profileId = preferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                sharedProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                    cmpContext, preferences, profileId, 1
                )
                hasProfile = true
            }
        }
        // Chooses the store to read. It is the flag-0 store when d_2.a is true and a profile was
        // found, the flag-1 store when only a profile was found, and the default-user store
        // otherwise.
        if (com.lansano.otpublishers.headless.cmp.d_2.a && hasProfile) {
            preferences = profilePreferences
        } else if (hasProfile) {
            preferences = sharedProfilePreferences
        }
        val statusJson = preferences!!.getString("OT_CMP_CONSENT_STATUS_MAP", null)
        val liStatusJson = preferences!!.getString("OT_CMP_LI_STATUS_MAP", null)
        if (statusJson != null && statusJson.length != 0) {
            JSONObject(statusJson)
        }
        if (liStatusJson != null && liStatusJson.length != 0) {
            JSONObject(liStatusJson)
        }
        // Unlike the UX params above, bad prompts JSON is logged and treated as absent, so the
        // config's default prompts are used instead.
        val promptsJson = preferences.getString("OT_CMP_PROMPTS_DATA", null)
        val prompts: JSONObject? = if (promptsJson != null && promptsJson.length != 0) {
            try {
                JSONObject(promptsJson)
            } catch (e: JSONException) {
                com.lansano.otpublishers.headless.Internal.Helper.b_2.w(
                    "Error parsing prompts data: ", e.message, "OTCMP"
                )
                null
            }
        } else {
            null
        }
        var ageGate: JSONObject? = null
        // A stored age gate is marked shown and wrapped as prePrompt. showLogo is added only when
        // a_2.p returns false for logoUrl. Example: {"ageGate":{"logoUrl":"L","titleText":"T"}}
        // becomes {"prePrompt":{"logoUrl":"L","titleText":"T","show":true,"showLogo":true}} when
        // a_2.p("L") is false.
        if (prompts != null && prompts.has("ageGate")) {
            val ageGateJson = prompts.getJSONObject("ageGate")
            ageGateJson.put("show", true)
            val wrapped = JSONObject()
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(ageGateJson.optString("logoUrl"))) {
                ageGateJson.put("showLogo", true)
            }
            wrapped.put("prePrompt", ageGateJson)
            ageGate = wrapped
        } else {
            // The fallback ageGate from the config is used without wrapping and without show being
            // forced. It only has an effect if it already holds a prePrompt object.
            val defaults = labels.config as JSONObject
            if (defaults.has("prompts")) {
                val defaultPrompts = defaults.getJSONObject("prompts")
                if (defaultPrompts.has("ageGate")) {
                    ageGate = defaultPrompts.optJSONObject("ageGate")
                }
            }
        }
        // Built even when no age gate exists, so the method never returns null. Keys missing from
        // prePrompt leave this object's defaults.
        val ageGateTheme = PreferenceCenterData(0)
        if (ageGate != null && ageGate.has("prePrompt")) {
            val prePrompt = ageGate.optJSONObject("prePrompt")
            if (prePrompt != null) {
                // show is read with optString, so the boolean true put above arrives as the string
                // "true".
                if (prePrompt.has("show")) {
                    ageGateTheme.show = prePrompt.optString("show")
                }
                if (prePrompt.has("showLogo")) {
                    ageGateTheme.showOTLogo = prePrompt.optBoolean("showLogo")
                }
                if (prePrompt.has("logoUrl")) {
                    ageGateTheme.logoUrl = prePrompt.optString("logoUrl")
                }
                if (prePrompt.has("titleText")) {
                    val title = TextProperty()
                    if (prePrompt.has("titleText")) {
                        title.text = prePrompt.getString("titleText")
                    }
                    ageGateTheme.summaryTitleProperty = title
                }
                if (prePrompt.has("descriptionText")) {
                    val description = TextProperty()
                    if (prePrompt.has("descriptionText")) {
                        description.text = prePrompt.getString("descriptionText")
                    }
                    ageGateTheme.summaryDescriptionProperty = description
                }
                // The primary button text becomes the give-consent button and the secondary one
                // the cancel button. Each is read from its named key of prePrompt by
                // WebviewConsentHelper.getButtonProperty.
                if (prePrompt.has("primaryButtonText")) {
                    ageGateTheme.giveConsentButtonProperty = WebviewConsentHelper.getButtonProperty("primaryButtonText", prePrompt)
                }
                if (prePrompt.has("secondaryButtonText")) {
                    ageGateTheme.cancelConsentButtonProperty = WebviewConsentHelper.getButtonProperty("secondaryButtonText", prePrompt)
                }
            }
        }
        (entries as MediaSupport).javaClass
        // Without a permission theme, the age-gate data is the whole result.
        if (theme == null) {
            return ageGateTheme
        }
        // The theme parsing never sets logo fields, so logoUrl and showOTLogo are taken from the
        // age gate unconditionally.
        theme.logoUrl = ageGateTheme.logoUrl
        theme.showOTLogo = ageGateTheme.showOTLogo
        val backgroundColor = theme.backgroundColor
        if (backgroundColor != null && !com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
            theme.backgroundColor = backgroundColor
        }
        // Each theme text and button is passed with its age-gate counterpart to a MediaSupport
        // merge helper, theme side first, and then stored back on the theme.
        val title = theme.summaryTitleProperty
        MediaSupport.mergeTextProperties(title, ageGateTheme.summaryTitleProperty)
        theme.summaryTitleProperty = title
        val description = theme.summaryDescriptionProperty
        MediaSupport.mergeTextProperties(description, ageGateTheme.summaryDescriptionProperty)
        theme.summaryDescriptionProperty = description
        val giveConsent = theme.giveConsentButtonProperty
        MediaSupport.mergeLabelFields(giveConsent, ageGateTheme.giveConsentButtonProperty)
        theme.giveConsentButtonProperty = giveConsent
        val cancelConsent = theme.cancelConsentButtonProperty
        MediaSupport.mergeLabelFields(cancelConsent, ageGateTheme.cancelConsentButtonProperty)
        theme.cancelConsentButtonProperty = cancelConsent
        return theme
    }

    /**
     * Builds the purposes page from two server strings read through preferenceThemeHelper.a.e()
     * and from the theme config; position is passed on to the ConfigHelpers parsers.
     * preferenceThemeHelper.d is called for each index of the purpose data with the shared
     * purposes array. The array is put into the UI server object, which then supplies the page
     * texts, the save button and the purpose list. A config without a summary object throws
     * JSONException.
     */
    @Throws(JSONException::class)
    fun buildPurposesUi(
        preferenceThemeHelper: com.lansano.otpublishers.headless.Internal.Helper.g_2,
        position: Int,
    ): PreferenceCenterData {
        val config = (source as AccessibilityLabels).readConfig()
        (label as PurposeReader).javaClass
        // Both reads default to "", which JSONObject cannot parse, so an unset key takes the
        // failure path described in the comment below.
        val uiServerData = preferenceThemeHelper.a.e().getString("OT_UC_PURPOSES_UI_SERVER_DATA", "")
        val purposeServerData = preferenceThemeHelper.a.e().getString("OT_UC_PURPOSES_PURPOSE_SERVER_DATA", "")
        val purposes = JSONArray()
        var savePreferencesButton: JSONObject? = null
        var ucpData: JSONObject? = null
        try {
            // If this parse fails, ucpData stays null and an empty object is used after the
            // catch. If a later step fails, ucpData is kept without a purposes
            // array.
            ucpData = JSONObject(uiServerData!!)
            // topicsLabel falls back to "topics" both when general is missing and when general
            // lacks the key.
            val topicsLabel = ucpData.optJSONObject("general")?.optString("topicsLabel", "topics") ?: "topics"
            val purposeData = JSONObject(purposeServerData!!)
            var topics: JSONArray? = null
            // length() counts purposeData's top-level keys. topics is passed from one call of d
            // into the next, and the same purposes array goes to every call.
            for (index in 0 until purposeData.length()) {
                topics = preferenceThemeHelper.d(purposes, topicsLabel, purposeData, topics, index)
                OTLogger.c(3, "UCPurposesDataHandler", "UCP purpose array :$purposes")
            }
            ucpData.put("purposes", purposes)
            OTLogger.c(3, "UCPurposesDataHandler", "UCP Object :$ucpData")
        } catch (e: JSONException) {
            com.valtator.google.c_2.w("Error in constructing Purposes data :", e, 6, "UCPurposesDataHandler")
        }
        ucpData = ucpData ?: JSONObject()
        // From here on, ucpData fields are copied only when their keys exist. An empty ucpData
        // therefore yields only showOTLogo and the config-based title and description.
        val purposesUi = PreferenceCenterData(1)
        if (ucpData!!.has("general")) {
            val general = ucpData.getJSONObject("general")
            if (general.has("show")) {
                purposesUi.ucpEnabled = general.getString("show")
            }
            val options = general.optString("options", "")
            // "Options" replaces the value when a_2.p holds for it. pageHeader falls back to
            // "Consent Purposes" the same way, but only when the key exists.
            purposesUi.optionsTitle = if (com.lansano.otpublishers.headless.Internal.a_2.p(options)) "Options" else options
            if (general.has("pageHeader")) {
                purposesUi.pageHeader = if (com.lansano.otpublishers.headless.Internal.a_2.p(general.getString("pageHeader"))) {
                    "Consent Purposes"
                } else {
                    general.getString("pageHeader")
                }
            }
        }
        if (config.has("general")) {
            val general = config.getJSONObject("general")
            if (general.has("showOTLogo")) {
                purposesUi.showOTLogo = general.getBoolean("showOTLogo")
            }
        }
        // getJSONObject throws here when the config has no summary. Title and description start
        // from the config's summary styling, then take text and show from ucpData.
        val summary = config.getJSONObject("summary")
        val title = ConfigHelpers.parseHeaderProperty(position, "title", summary)
        if (ucpData.has("title")) {
            val titleJson = ucpData.getJSONObject("title")
            if (titleJson.has("text")) {
                title.text = titleJson.getString("text")
            }
            if (titleJson.has("show")) {
                title.show = titleJson.getString("show")
            }
        }
        purposesUi.summaryTitleProperty = title
        val description = ConfigHelpers.parseHeaderProperty(position, "description", summary)
        if (ucpData.has("description")) {
            val descriptionJson = ucpData.getJSONObject("description")
            if (descriptionJson.has("text")) {
                description.text = descriptionJson.getString("text")
            }
            if (descriptionJson.has("show")) {
                description.show = descriptionJson.getString("show")
            }
        }
        purposesUi.summaryDescriptionProperty = description
        if (ucpData.has("buttons")) {
            val buttons = ucpData.getJSONObject("buttons")
            if (config.has("buttons")) {
                val configButtons = config.getJSONObject("buttons")
                if (configButtons.has("savePreferencesButton")) {
                    savePreferencesButton = configButtons.getJSONObject("savePreferencesButton")
                }
            }
            if (buttons.has("saveChoiceButton")) {
                val saveChoice = buttons.getJSONObject("saveChoiceButton")
                val button: ButtonProperty
                // The config's savePreferencesButton is looked up only when ucpData has buttons;
                // when found, its styling wins over saveChoiceButton's. The text from
                // saveChoiceButton is still written over either result just below.
                if (savePreferencesButton != null) {
                    button = ConfigHelpers.parseButtonProperty(savePreferencesButton, position)
                } else {
                    button = ButtonProperty()
                    // Parse errors in this fallback are logged and leave a partly filled button,
                    // which is still stored.
                    try {
                        if (saveChoice.has("borderRadius")) {
                            button.borderRadius = saveChoice.getString("borderRadius")
                        }
                        if (saveChoice.has("text")) {
                            button.text = saveChoice.getString("text")
                        }
                        button.fontProperty = ConfigHelpers.parseFontProperty(saveChoice)
                    } catch (e: JSONException) {
                        com.valtator.google.c_2.w("Error in parsing button property :", e, 6, "OneTrust")
                    }
                }
                if (saveChoice.has("text")) {
                    button.text = saveChoice.getString("text")
                }
                purposesUi.saveChoiceButtonProperty = button
            }
        }
        // A purpose whose JSON fails to parse is logged and skipped, because it is added only
        // after all three reads succeed. Example: three entries with the second failing give a
        // list of two.
        if (ucpData.has("purposes")) {
            val purposeArray = ucpData.getJSONArray("purposes")
            val list = ArrayList<Any>()
            for (i in 0 until purposeArray.length()) {
                val purpose = com.lansano.otpublishers.headless.UI.DataModels.c_2()
                try {
                    val purposeJson = purposeArray.getJSONObject(i)
                    PurposeReader.readHeader(purpose, purposeJson)
                    PurposeReader.readDescription(purpose, purposeJson)
                    PurposeReader.readGroups(purpose, purposeJson)
                    list.add(purpose)
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("parsePurposeData error :", e, 6, "OneTrust")
                }
            }
            purposesUi.purposes = list
            OTLogger.c(3, "OneTrust", "MOBILE_DATA_TITLE" + (purposesUi.purposes as ArrayList<*>))
        }
        return purposesUi
    }

    /**
     * Builds the vendor list UI from the theme config, choosing colours with layout as the mode.
     * It is merged with the object host.v() returns through MediaSupport.mergeSettings, and the !!
     * throws NullPointerException on a null merge result.
     */
    @Throws(JSONException::class)
    fun buildVendorListUi(layout: Int): OtSdkListUIProperty {
        val baseUi = (host as n_2).v()
        val labels = source as AccessibilityLabels
        labels.javaClass
        val vendorUi = OtSdkListUIProperty()
        val config = labels.readConfig()
        val vendorList = if (config.has("vendorList")) config.getJSONObject("vendorList") else null
        if (config.has("general")) {
            val general = config.getJSONObject("general")
            // getColorForMode receives layout with the light and dark variants of a key. The same
            // pattern fills every colour below.
            vendorUi.backgroundColor = ColorUtils.getColorForMode(
                layout, general.optString("backgroundColor"), general.optString("backgroundColorDark")
            )
            vendorUi.dividerColor = ColorUtils.getColorForMode(
                layout, general.optString("lineBreakColor"), general.optString("lineBreakColorDark")
            )
        }
        if (config.has("summary")) {
            val summary = config.getJSONObject("summary")
            if (summary.has("description")) {
                vendorUi.summaryDescriptionProperty = AccessibilityLabels.readTextProperty(
                    summary.getJSONObject("description"), layout, "textColor", "textColorDark", "fontSize"
                )
            }
        }
        // The back button and the filter items take the purpose list item's title colour for the
        // current layout.
        if (config.has("purposeListItem")) {
            val item = config.getJSONObject("purposeListItem")
            val titleText = AccessibilityLabels.readTextProperty(
                item, layout, "titleTextColor", "titleTextColorDark", "titleFontSize"
            )
            vendorUi.summaryTitleProperty = titleText
            val titleColor = ColorUtils.getColorForMode(
                layout, item.optString("titleTextColor"), item.optString("titleTextColorDark")
            )
            vendorUi.backButtonColor = titleColor
            // One title property object fills the summary title and the filter texts, so a change to
            // one shows in all three.
            vendorUi.filterCancelTextProperty = titleText
            vendorUi.filterItemColor = titleColor
            vendorUi.filterItemTextProperty = titleText
        }
        if (config.has("buttons")) {
            val buttons = config.getJSONObject("buttons")
            // The filter apply button reuses the config's savePreferencesButton styling.
            if (buttons.has("savePreferencesButton")) {
                vendorUi.filterApplyButtonProperty = ConfigHelpers.parseButtonProperty(buttons.getJSONObject("savePreferencesButton"), layout)
            }
        }
        // vendorList.general drives the filter colours and the search bar.
        // allowAllToggleTextProperty is set only when vendorList.general and purposeListItem both
        // exist.
        if (vendorList != null && vendorList.has("general")) {
            val general = vendorList.getJSONObject("general")
            if (general != null && general.has("filter")) {
                val filter = general.getJSONObject("filter")
                // color maps to the filter's off state and onColor to its on state.
                vendorUi.filterOffColor = ColorUtils.getColorForMode(layout, filter.optString("color"), filter.optString("colorDark"))
                vendorUi.filterOnColor = ColorUtils.getColorForMode(layout, filter.optString("onColor"), filter.optString("onColorDark"))
            }
            if (general != null && general.has("searchBar")) {
                vendorUi.searchBarProperty = AccessibilityLabels.readSearchBar(general.getJSONObject("searchBar"), layout)
            }
            if (config.has("purposeListItem")) {
                vendorUi.allowAllToggleTextProperty = AccessibilityLabels.readListItem(config.getJSONObject("purposeListItem"), layout)
            }
        }
        (entries as MediaSupport).javaClass
        return MediaSupport.mergeSettings(baseUi, vendorUi)!!
    }

    /**
     * Builds the banner-side properties from the theme config with the AccessibilityLabels mode.
     * It then passes the result of host.q(), these values and the result of host.o() to
     * MediaSupport.mergeBanner.
     */
    @Throws(JSONException::class)
    fun buildBannerProperties(): BannerProperties {
        val leftContainer = host as n_2
        val baseProperties = leftContainer.q()
        val labels = source as AccessibilityLabels
        labels.javaClass
        val property = BannerProperties(1)
        val colorsJson = labels.readConfig()
        val hasGeneral = colorsJson.has("general")
        // This mode is the AccessibilityLabels one. The two-argument constructor builds that
        // object from themeMode, while the single-context constructor builds it without themeMode.
        val themeMode = labels.themeMode
        if (hasGeneral) {
            val generalColorsJson = colorsJson.getJSONObject("general")
            var backgroundColor = generalColorsJson.optString("backgroundColor")
            val backgroundColorDark = generalColorsJson.optString("backgroundColorDark")
            var inactiveColor = ""
            // Colours here follow one rule. Mode 11 takes the dark value when a_2.p returns false
            // for it, else "". Any other mode keeps the light value unless a_2.p holds for it,
            // when it becomes "". Example: light "#FFFFFF" and dark "#000000" give "#000000" in
            // mode 11 and "#FFFFFF" otherwise. When a_2.p holds for the dark value, mode 11 gives
            // "", not the light colour.
            if (themeMode == 11) {
                backgroundColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColorDark)) {
                    backgroundColorDark
                } else {
                    ""
                }
            } else if (com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
                backgroundColor = ""
            }
            property.backgroundColor = backgroundColor
            var activeColor = generalColorsJson.optString("toggleActiveColor")
            val activeColorDark = generalColorsJson.optString("toggleActiveColorDark")
            if (themeMode == 11) {
                activeColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(activeColorDark)) {
                    activeColorDark
                } else {
                    ""
                }
            } else if (com.lansano.otpublishers.headless.Internal.a_2.p(activeColor)) {
                activeColor = ""
            }
            property.toggleActiveColor = activeColor
            // The inactive colour follows the same rule, written as a start from "" that is
            // overwritten only by an accepted value.
            val inactiveColorLight = generalColorsJson.optString("toggleInactiveColor")
            val inactiveColorDark = generalColorsJson.optString("toggleInactiveColorDark")
            if (themeMode == 11) {
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(inactiveColorDark)) {
                    inactiveColor = inactiveColorDark
                }
            } else if (!com.lansano.otpublishers.headless.Internal.a_2.p(inactiveColorLight)) {
                inactiveColor = inactiveColorLight
            }
            property.toggleInactiveColor = inactiveColor
        }
        if (colorsJson.has("purposeListItem")) {
            // The title starts from the purpose list item's text style. Its font value is replaced
            // by summary.title.fontSize when that key exists and a_2.p returns false for it.
            val titleText = AccessibilityLabels.readTextProperty(
                colorsJson.getJSONObject("purposeListItem"), themeMode,
                "titleTextColor", "titleTextColorDark", "titleFontSize"
            )
            if (colorsJson.has("summary")) {
                val summary = colorsJson.getJSONObject("summary")
                if (summary.has("title")) {
                    val summaryTitle = summary.getJSONObject("title")
                    if (summaryTitle.has("fontSize")) {
                        val fontSize = summaryTitle.getString("fontSize")
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(fontSize)) {
                            val font = titleText.fontProperty
                            font.value = fontSize
                            titleText.fontProperty = font
                        }
                    }
                }
            }
            property.titleTextProperty = titleText
        }
        if (colorsJson.has("purposeListItem")) {
            val item = colorsJson.getJSONObject("purposeListItem")
            // The item title comes from its own readTextProperty call, and the summary font-size
            // step above is not applied to it.
            property.itemTitleTextProperty = AccessibilityLabels.readTextProperty(
                item, themeMode, "titleTextColor", "titleTextColorDark", "titleFontSize"
            )
            property.itemProperty = AccessibilityLabels.readItemProperty(item, themeMode)
        }
        if (colorsJson.has("summary")) {
            val summary = colorsJson.getJSONObject("summary")
            if (summary.has("description")) {
                val descriptionJson = summary.getJSONObject("description")
                // Three readTextProperty calls with the same arguments fill the main, detail and
                // list descriptions. The main one's text colour is also stored in
                // descriptionTextColor.
                val descriptionText = AccessibilityLabels.readTextProperty(
                    descriptionJson, themeMode, "textColor", "textColorDark", "fontSize"
                )
                val detailDescriptionText = AccessibilityLabels.readTextProperty(
                    descriptionJson, themeMode, "textColor", "textColorDark", "fontSize"
                )
                val listDescriptionText = AccessibilityLabels.readTextProperty(
                    descriptionJson, themeMode, "textColor", "textColorDark", "fontSize"
                )
                property.descriptionTextProperty = descriptionText
                property.detailDescriptionTextProperty = detailDescriptionText
                property.listDescriptionTextProperty = listDescriptionText
                property.descriptionTextColor = descriptionText.textColor
            }
        }
        if (colorsJson.has("links")) {
            val links = colorsJson.getJSONObject("links")
            if (links.has("policyLink")) {
                val policyLink = links.getJSONObject("policyLink")
                // The policy links for the three views come from three identical readLink calls
                // with false as the last argument.
                val policyLinkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
                val detailPolicyLinkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
                val listPolicyLinkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
                property.policyLinkProperty = policyLinkProperty
                property.detailPolicyLinkProperty = detailPolicyLinkProperty
                property.listPolicyLinkProperty = listPolicyLinkProperty
            }
        }
        // The result of host.o() is the third input to mergeBanner, next to the result of host.q()
        // taken at the start.
        val otherProperty = leftContainer.o()
        (entries as MediaSupport).javaClass
        return MediaSupport.mergeBanner(baseProperties, property, otherProperty)
    }

    /**
     * Builds the preference-centre detail UI from the theme config with the AccessibilityLabels
     * mode. It is merged with the results of host.w() and host.o() through
     * MediaSupport.mergeDetails, and a null merge result throws through the !!.
     */
    @Throws(JSONException::class)
    fun buildPreferenceCenterUi(): DetailUIProperty {
        val leftContainer = host as n_2
        val baseUi = leftContainer.w()
        val labels = source as AccessibilityLabels
        labels.javaClass
        val detailUi = DetailUIProperty()
        val config = labels.readConfig()
        val hasGeneral = config.has("general")
        val themeMode = labels.themeMode
        if (hasGeneral) {
            val general = config.getJSONObject("general")
            detailUi.backgroundColor = ColorUtils.getColorForMode(
                themeMode, general.optString("backgroundColor"), general.optString("backgroundColorDark")
            )
            val activeColor = ColorUtils.getColorForMode(
                themeMode, general.optString("toggleActiveColor"), general.optString("toggleActiveColorDark")
            )
            val inactiveColor = ColorUtils.getColorForMode(
                themeMode, general.optString("toggleInactiveColor"), general.optString("toggleInactiveColorDark")
            )
            detailUi.toggleActiveColor = activeColor
            detailUi.toggleInactiveColor = inactiveColor
        }
        if (config.has("summary")) {
            val summary = config.getJSONObject("summary")
            if (summary.has("description")) {
                val descriptionJson = summary.getJSONObject("description")
                val textProperty = AccessibilityLabels.readTextProperty(
                    descriptionJson, themeMode, "textColor", "textColorDark", "fontSize"
                )
                // One text property object fills the four description texts, so they stay identical.
                detailUi.descriptionProperty = textProperty
                detailUi.secondaryDescriptionProperty = textProperty
                detailUi.consentToggleProperty = textProperty
                detailUi.legitInterestToggleProperty = textProperty
                // The back button takes the description's text colour for the current mode.
                detailUi.backButtonColor = ColorUtils.getColorForMode(
                    themeMode, descriptionJson.optString("textColor"), descriptionJson.optString("textColorDark")
                )
            }
        }
        var summaryTitle: JSONObject? = null
        var policyLink: JSONObject? = null
        if (config.has("links")) {
            val links = config.getJSONObject("links")
            if (links.has("policyLink")) {
                policyLink = links.getJSONObject("policyLink")
            }
        }
        if (policyLink != null) {
            detailUi.linkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
        }
        if (config.has("summary")) {
            val summary = config.getJSONObject("summary")
            if (summary.has("title")) {
                summaryTitle = summary.getJSONObject("title")
            }
        }
        // The title combines two sources: the font from summary.title through readFont and the
        // colour from the purpose list item's title colour. Either part keeps its default when its
        // key is missing.
        val titleText = TextProperty()
        if (summaryTitle != null) {
            titleText.fontProperty = AccessibilityLabels.readFont("fontSize", summaryTitle)
        }
        if (config.has("purposeListItem")) {
            val item = config.getJSONObject("purposeListItem")
            titleText.textColor = ColorUtils.getColorForMode(
                themeMode, item.optString("titleTextColor"), item.optString("titleTextColorDark")
            )
        }
        detailUi.titleProperty = titleText
        val otherProperty = leftContainer.o()
        (entries as MediaSupport).javaClass
        return MediaSupport.mergeDetails(baseUi, detailUi, otherProperty)!!
    }

    /**
     * Needs the (themeMode, context) constructor: mode comes from themeMode. Either section is skipped when its
     * root key is missing. When pcUIData exists, "general" and "purposeTree.styling" are required,
     * and getJSONObject throws JSONException without them.
     */
    fun parseUiProperties(
        pcData: JSONObject,
        vendorData: JSONObject,
        isIabFlow: Boolean
    ): GroupProperty {
        // pcUIData supplies colours, item-title styling, the filter, buttons and the page header.
        // vendorListUIData then adds the search bar, the page title and vendor labels on the same
        // GroupProperty. pcData's savePreferencesButton JSON is changed in place along the way.
        val uiProperty = GroupProperty()
        val pcuidata = pcData.optJSONObject("pcUIData")
        val vendorListUIData = vendorData.optJSONObject("vendorListUIData")
        val styleHolder = PcUIProperty()
        val mode = themeMode
        if (pcuidata != null) {
            // Every colour pair is passed to getColorForMode with themeMode. The filter title
            // label defaults to "Filter List".
            val generalObject = pcuidata.getJSONObject("general")
            uiProperty.backgroundColor = ColorUtils.getColorForMode(
                mode,
                generalObject.optString("backgroundColor"),
                generalObject.optString("backgroundColorDark")
            )
            uiProperty.lineBreakColor = ColorUtils.getColorForMode(
                mode,
                generalObject.optString("lineBreakColor"),
                generalObject.optString("lineBreakColorDark")
            )
            uiProperty.toggleActiveColor = ColorUtils.getColorForMode(
                mode,
                generalObject.optString("toggleActiveColor"),
                generalObject.optString("toggleActiveColorDark")
            )
            uiProperty.toggleInactiveColor = ColorUtils.getColorForMode(
                mode,
                generalObject.optString("toggleInactiveColor"),
                generalObject.optString("toggleInactiveColorDark")
            )
            uiProperty.filterTitleLabel = generalObject.optString("filterTitleLabel", "Filter List")
            val stylingObject = pcuidata.getJSONObject("purposeTree").getJSONObject("styling")
            var purposeButtonColor = ""
            // When itemTitle exists, it must hold textColor, textColorDark, textAlign and
            // fontSize, because getString throws JSONException on a missing key. Its colour
            // becomes purposeButtonColor, which otherwise stays "" and feeds the item, filter and
            // back-button colours below.
            if (stylingObject.has("itemTitle")) {
                val itemTitleObject = stylingObject.getJSONObject("itemTitle")
                val textProperty = TextProperty()
                val itemTitleColor: String = ColorUtils.getColorForMode(
                    mode,
                    itemTitleObject.getString("textColor"),
                    itemTitleObject.getString("textColorDark")
                )
                textProperty.textColor = itemTitleColor
                textProperty.textAlignment = app.ad.webbridge.CommonUtils.parseTextAlign(itemTitleObject.getString("textAlign"))
                textProperty.fontProperty.value =
                    itemTitleObject.getString("fontSize")
                // styleHolder.itemTitleProperty must hold the item-title style before any build* helper runs,
                // because they read its font size.
                styleHolder.itemTitleProperty = textProperty
                purposeButtonColor = (textProperty.textColor as String?).toString()
                val allowAllConsentText: String = generalObject.optString("allowAllConsentText")
                // buildButtonProperty copies the font size just stored in styleHolder. It sets
                // text and show only when a_2.p returns false for allowAllConsentText.
                uiProperty.allowAllToggleTextProperty = buildButtonProperty(styleHolder, purposeButtonColor, allowAllConsentText)
                generalObject.optString("allowAllConsentText")
            }
            val filterObject = pcuidata.optJSONObject("filter")
            // Buttons are read only inside this block, so without a filter object neither the save
            // buttons nor the back button are parsed.
            if (filterObject != null) {
                uiProperty.filterOnColor = ColorUtils.getColorForMode(
                    mode,
                    filterObject.optString("onColor"),
                    filterObject.optString("onColorDark")
                )
                uiProperty.filterOffColor = ColorUtils.getColorForMode(
                    mode,
                    filterObject.optString("color"),
                    filterObject.optString("colorDark")
                )
                val buttonsObject = pcuidata.optJSONObject("buttons")
                if (buttonsObject != null) {
                    if (buttonsObject.has("savePreferencesButton")) {
                        val savePreferencesButton = buttonsObject.getJSONObject("savePreferencesButton")
                        // The same JSON object is reused three times and mutated in between, so
                        // the order matters. The save button is built from its original text, the
                        // filter apply button from filterApplyText, and the cancel text from
                        // filterCloseText.
                        uiProperty.savePreferencesButtonProperty = ConfigHelpers.parseButtonPropertyWithText(savePreferencesButton, mode)
                        // put changes the savePreferencesButton object inside the caller's pcData,
                        // so after this method its text holds the filterCloseText value. optString
                        // gives "" when the filter lacks the key.
                        savePreferencesButton.put("text", filterObject.optString("filterApplyText"))
                        uiProperty.filterApplyButtonProperty = ConfigHelpers.parseButtonPropertyWithText(savePreferencesButton, mode)
                        savePreferencesButton.put("text", filterObject.optString("filterCloseText"))
                        uiProperty.filterCancelTextProperty = buildTextProperty(styleHolder, purposeButtonColor, savePreferencesButton)
                    }
                    if (buttonsObject.has("backButton")) {
                        val backButton = buttonsObject.getJSONObject("backButton")

                        val accessibilityLabels = AccessibilityLabels()
                        // The back button becomes a new AccessibilityLabels holding the
                        // mode-chosen colour and the voice-over text.
                        accessibilityLabels.color =
                            ColorUtils.getColorForMode(mode, backButton.optString("color"), backButton.optString("colorDark"))
                        accessibilityLabels.voiceOverText = backButton.optString("backBtnVoiceOverText")
                        uiProperty.backButtonProperty = accessibilityLabels

                    }
                }
            }
            uiProperty.itemTitleColor = purposeButtonColor
            uiProperty.filterItemColor = purposeButtonColor
            // The summary title and the filter item text are two separate buildTitleProperty
            // results, both with purposeButtonColor and the item-title font size. With no
            // itemTitle, styleHolder is read as PcUIProperty() left it.
            uiProperty.summaryTitleProperty = buildTitleProperty(styleHolder, purposeButtonColor)
            uiProperty.filterItemTextProperty = buildTitleProperty(styleHolder, purposeButtonColor)
            uiProperty.backButtonColor = purposeButtonColor
            val pageHeader = PropertyHolder()
            val headerTextProperty = TextProperty()
            // The header colour is read from styleHolder, not from purposeButtonColor, and is
            // skipped when null.
            val headerColor = styleHolder.itemTitleProperty.textColor as String?
            if (headerColor != null) {
                headerTextProperty.textColor = headerColor
            }
            pageHeader.property = headerTextProperty
            uiProperty.pageHeaderProperty = pageHeader
        }
        if (vendorListUIData != null) {
            // vendorListUIData must contain general, because getJSONObject throws without it.
            val vendorGeneralObject = vendorListUIData.getJSONObject("general")
            val searchBarObject = vendorGeneralObject.optJSONObject("searchBar")
            if (searchBarObject != null) {
                val searchBar = parseSearchBar(searchBarObject, mode)
                uiProperty.searchResultProperty = searchBar
                searchBar.noResultsText = searchBarObject.optString("searchNoResultsFoundText")
            }
            // The page header title is written both to title and to the header's text. The cast
            // below needs pageHeaderProperty.property to be a TextProperty, as the pcUIData branch
            // sets it.
            uiProperty.title = vendorGeneralObject.optString("pageHeaderTitle")
            (uiProperty.pageHeaderProperty.property as TextProperty).text =
                vendorGeneralObject.optString("pageHeaderTitle")
            uiProperty.iabVendorsLabel = vendorGeneralObject.optString("iabVendorsTitle")
            uiProperty.googleVendorsLabel = vendorGeneralObject.optString("googleVendorsTitle")
            uiProperty.generalVendorsLabel = vendorGeneralObject.optString("generalVendorsTitle")
            if (!isIabFlow) {
                uiProperty.filterListTitle = vendorGeneralObject.optString("filterVendorListTitle")
                // Gives 0 when showFilterIcon is true and 8 otherwise. optBoolean returns false
                // for a missing key, so an absent flag gives 8.
                val filterVendorsListObject = if (vendorGeneralObject.optBoolean("showFilterIcon")) 0 else 8
                uiProperty.filterProperty.visibility = filterVendorsListObject
            }
        }
        return uiProperty
    }

    /**
     * Needs a context. Returns null when no banner data is stored or it has
     * at most one character. Returns defaults when the data lacks bannerUIData.
     */
    fun parseBannerUi(customLayout: Boolean): com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty? {
        // Starts from BannerUIProperty defaults, which keys found in bannerUIData then replace or
        // hide.
        val bannerProperty = com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty()
        val context = this.context as Context
        var profileSelected = false
        val defaultUserPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
        var backgroundColor = ""
        var cmpProfilePreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        // With multiple profiles enabled, the banner data is read from the active profile's preferences
        run profile@{
            // The first path needs d_2.a and opens the active profile store with flag 0. Otherwise
            // the multi-profile check is repeated and the store is opened with flag 1. Each path
            // leaves one of the two store variables set, or neither.
            if (cmpEnabled) {
                val settingsPreferences = (if (cmpEnabled)
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0))
                    .e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                        false,
                        settingsPreferences,
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeProfileId = defaultUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                    cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context,
                        defaultUserPreferences,
                        activeProfileId,
                        0
                    )
                    profileSelected = true
                    profilePreferences = null
                    return@profile
                }
            }
            val settingsPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
            else
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0))
                .e()
            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                    false,
                    settingsPreferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId = defaultUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                    context,
                    defaultUserPreferences,
                    activeProfileId,
                    1
                )
                profileSelected = true
                cmpProfilePreferences = null
            } else {
                profilePreferences = null
                cmpProfilePreferences = null
            }
        }
        // The default-user store is used unless a profile was selected. In that case d_2.a decides
        // which profile store is read.
        var sharedPreferences: SharedPreferences? = defaultUserPreferences
        if (com.lansano.otpublishers.headless.cmp.d_2.a && profileSelected) {
            sharedPreferences = cmpProfilePreferences
        } else if (profileSelected) {
            sharedPreferences = profilePreferences
        }
        // A missing, empty or one-character value skips parsing, and the method returns null.
        // Anything longer must be valid JSON, or JSONObject throws JSONException to the caller.
        val bannerData = sharedPreferences!!.getString("OT_CMP_BANNER_DATA", null)
        if (bannerData != null && bannerData.length > 1) {
            val bannerUiData = JSONObject(bannerData).optJSONObject("bannerUIData")
            if (bannerUiData != null) {
                val hasButtons = bannerUiData.has("buttons")
                val mode = themeMode
                if (hasButtons) {
                    val buttonsObject = bannerUiData.getJSONObject("buttons")
                    if (buttonsObject.has("acceptAll")) {
                        // With the standard layout, a missing button hides the default one by
                        // setting its visibility to 8. A custom layout keeps the defaults
                        // untouched.
                        bannerProperty.acceptAllButtonProperty = ConfigHelpers.parseButtonPropertyWithText(buttonsObject.getJSONObject("acceptAll"), mode)
                    } else if (!customLayout) {
                        bannerProperty.acceptAllButtonProperty.visibility = 8
                    }
                    if (buttonsObject.has("rejectAll")) {
                        bannerProperty.rejectAllButtonProperty = ConfigHelpers.parseButtonPropertyWithText(buttonsObject.getJSONObject("rejectAll"), mode)
                    } else if (!customLayout) {
                        bannerProperty.rejectAllButtonProperty.visibility = 8
                    }
                    // showPreferences gives the preferences button and, when vendorList also
                    // exists, the starting styling of the vendor list button. In custom layouts,
                    // the mode-chosen textColor becomes the preferences button's border colour.
                    if (buttonsObject.has("showPreferences")) {
                        val showPreferencesObject = buttonsObject.getJSONObject("showPreferences")
                        val showPreferencesButton = ConfigHelpers.parseButtonPropertyWithText(showPreferencesObject, mode)
                        if (showPreferencesObject.has("showAsLink")) {
                            // showAsLink is stored as the string form of the boolean, "true" or
                            // "false".
                            showPreferencesButton.showAsLink = showPreferencesObject.getBoolean("showAsLink").toString()
                        }
                        var textColor: String = showPreferencesObject.optString("textColor")
                        val textColorDark = showPreferencesObject.optString("textColorDark")
                        if (mode == 11) {
                            textColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColorDark)) {
                                textColorDark
                            } else {
                                ""
                            }
                        } else if (com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) {
                            textColor = ""
                        }
                        if (customLayout) {
                            showPreferencesButton.borderColor = textColor
                        }
                        bannerProperty.showPreferencesButtonProperty = showPreferencesButton
                        // The vendor list button is parsed from the showPreferences object, not
                        // the vendorList one. The vendorList block below then overwrites its text,
                        // text colour, background and position.
                        if (buttonsObject.has("vendorList")) {
                            bannerProperty.vendorListLinkButtonProperty = ConfigHelpers.parseButtonPropertyWithText(showPreferencesObject, mode)
                        } else {
                            bannerProperty.vendorListLinkButtonProperty.visibility = 8
                        }
                    } else if (!customLayout) {
                        bannerProperty.showPreferencesButtonProperty.visibility = 8
                    }
                    // Runs whether or not showPreferences exists and edits the vendor list button
                    // object already held by bannerProperty. optInt gives 0 for a missing
                    // position.
                    if (buttonsObject.has("vendorList")) {
                        val vendorListObject = buttonsObject.getJSONObject("vendorList")
                        val vendorListButton = bannerProperty.vendorListLinkButtonProperty
                        vendorListButton.text = vendorListObject.optString("text")
                        vendorListButton.textColor = vendorListObject.optString("textColor")
                        vendorListButton.backgroundColor = vendorListObject.optString("color")
                        vendorListButton.position = vendorListObject.optInt("position")
                    }
                    // Custom layouts build the close button only when closeButton exists. The
                    // standard layout always builds it from the whole buttons object with the
                    // cmp.b_2(mode, context) object's j.
                    if (customLayout) {
                        if (buttonsObject.has("closeButton")) {
                            val closeButtonObject = buttonsObject.getJSONObject("closeButton")
                            val closeButton: com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty =
                                E.d_2.k(closeButtonObject, mode)
                            // The close button is marked shown. Its image colour follows the same
                            // light and dark rule as the other banner colours.
                            closeButton.show = "true"
                            var imageColor: String = closeButtonObject.optString("imgcolor")
                            val imageColorDark = closeButtonObject.optString("imgcolorDark")
                            if (mode == 11) {
                                imageColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(imageColorDark)) {
                                    imageColorDark
                                } else {
                                    ""
                                }
                            } else if (com.lansano.otpublishers.headless.Internal.a_2.p(imageColor)) {
                                imageColor = ""
                            }
                            closeButton.imageProperty.color = imageColor
                            val closeText = closeButtonObject.optString("text")
                            closeButton.textButtonProperty.text = closeText
                            val closeLabels = closeButton.imageProperty
                            closeLabels.color = imageColor
                            closeLabels.voiceOverText = closeButtonObject.optString("closeBtnVoiceOverText")
                            // When the text button is shown as a link, the close text is turned
                            // off and the close button hidden (visibility 8).
                            if (java.lang.Boolean.parseBoolean(closeButton.textButtonProperty.showAsLink)) {
                                closeButton.textButtonProperty.show = "false"
                                closeButton.visibility = 8
                            } else {
                                closeButton.textButtonProperty.show = "true"
                            }
                            bannerProperty.closeButtonProperty = closeButton
                        }
                    } else {
                        bannerProperty.closeButtonProperty = com.lansano.otpublishers.headless.cmp.b_2(mode, context).j(buttonsObject)
                        if (!buttonsObject.has("vendorList")) {
                            bannerProperty.vendorListLinkButtonProperty.visibility = 8
                        }
                    }
                    if (buttonsObject.has("vendorList")) {
                        val vendorListObject = buttonsObject.getJSONObject("vendorList")
                        val vendorListLink: AdParams = E.d_2.b(vendorListObject, mode, true)
                        // textNonIAB wins, falling back to text when a_2.p holds for it. show is
                        // marked "true" only for text that passes that check.
                        var linkText = vendorListObject.optString("textNonIAB", "")
                        val defaultText = vendorListObject.optString("text", "")
                        if (com.lansano.otpublishers.headless.Internal.a_2.p(linkText)) {
                            linkText = defaultText
                        }
                        vendorListLink.linkTextProperty.text = linkText
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(linkText)) {
                            vendorListLink.show = "true"
                        }
                        bannerProperty.vendorListLinkProperty = vendorListLink
                    }
                }
                // The background starts at "" and is replaced only by a mode-chosen value for
                // which a_2.p returns false. A rejected value leaves "" and does not fall back to
                // the other mode's colour.
                val generalObject = bannerUiData.optJSONObject("general")
                if (generalObject != null) {
                    val lightBackground = generalObject.optString("backgroundColor")
                    val darkBackground = generalObject.optString("backgroundColorDark")
                    if (mode == 11) {
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(darkBackground)) {
                            backgroundColor = darkBackground
                        }
                    } else if (!com.lansano.otpublishers.headless.Internal.a_2.p(lightBackground)) {
                        backgroundColor = lightBackground
                    }
                    bannerProperty.backgroundColor = backgroundColor
                    // layoutHeight and the aria, announcement and link-role labels are copied when
                    // present, in both layouts.
                    if (generalObject.has("layoutHeight")) {
                        bannerProperty.layoutHeight = generalObject.optString("layoutHeight")
                    }
                    if (generalObject.has("bannerLinkScreenReaderAriaLabel")) {
                        bannerProperty.bannerLinkScreenReaderAriaLabel = generalObject.getString("bannerLinkScreenReaderAriaLabel")
                    }
                    if (generalObject.has("openNewViewAriaLabel")) {
                        bannerProperty.openNewViewAriaLabel = generalObject.getString("openNewViewAriaLabel")
                    }
                    if (generalObject.has("bannerLandingDescription")) {
                        bannerProperty.announcementText = generalObject.getString("bannerLandingDescription")
                    }
                    if (generalObject.has("linkRoleLabel")) {
                        bannerProperty.linkRoleLabel = generalObject.getString("linkRoleLabel")
                    }
                    // Button layout, focus colours and description placement apply only to the
                    // standard layout. buttonBorderShow defaults to false when absent.
                    if (!customLayout) {
                        val buttonBorderShow = generalObject.optBoolean("buttonBorderShow")
                        if (generalObject.has("layout")) {
                            bannerProperty.buttonLayoutPosition = generalObject.optString("layout")
                        }
                        // One focus background is shared by all five button surfaces, including
                        // the close button's text button.
                        if (generalObject.has("buttonFocusColor")) {
                            val focusColor = generalObject.optString("buttonFocusColor")
                            bannerProperty.acceptAllButtonProperty.focusBackgroundColor = focusColor
                            bannerProperty.rejectAllButtonProperty.focusBackgroundColor = focusColor
                            bannerProperty.showPreferencesButtonProperty.focusBackgroundColor = focusColor
                            bannerProperty.vendorListLinkButtonProperty.focusBackgroundColor = focusColor
                            bannerProperty.closeButtonProperty.textButtonProperty.focusBackgroundColor = focusColor
                        }
                        if (generalObject.has("buttonFocusTextColor")) {
                            val focusTextColor = generalObject.optString("buttonFocusTextColor")
                            val acceptAllButton = bannerProperty.acceptAllButtonProperty
                            acceptAllButton.focusTextColor = focusTextColor
                            val rejectAllButton = bannerProperty.rejectAllButtonProperty
                            rejectAllButton.focusTextColor = focusTextColor
                            val showPreferencesButton = bannerProperty.showPreferencesButtonProperty
                            showPreferencesButton.focusTextColor = focusTextColor
                            val closeButton = bannerProperty.closeButtonProperty.textButtonProperty
                            closeButton.focusTextColor = focusTextColor
                            val vendorListButton = bannerProperty.vendorListLinkButtonProperty
                            vendorListButton.focusTextColor = focusTextColor
                            // With borders shown, the focus text color also becomes the focus
                            // border color, and each button's text color is copied into its border
                            // color.
                            if (buttonBorderShow) {
                                acceptAllButton.focusBorderColor = focusTextColor
                                rejectAllButton.focusBorderColor = focusTextColor
                                showPreferencesButton.focusBorderColor = focusTextColor
                                closeButton.focusBorderColor = focusTextColor
                                vendorListButton.focusBorderColor = focusTextColor
                                val acceptAllTextColor = acceptAllButton.textColor
                                if (acceptAllTextColor != null) {
                                    acceptAllButton.borderColor = acceptAllTextColor
                                }
                                val rejectAllTextColor = rejectAllButton.textColor
                                if (rejectAllTextColor != null) {
                                    rejectAllButton.borderColor = rejectAllTextColor
                                }
                                val showPreferencesTextColor = showPreferencesButton.textColor
                                if (showPreferencesTextColor != null) {
                                    showPreferencesButton.borderColor = showPreferencesTextColor
                                }
                                // The close button copies its text colour into the border only
                                // when it is non-empty. The other buttons copy any non-null
                                // colour, including "".
                                val closeTextColor = closeButton.textColor
                                if (!closeTextColor.isNullOrEmpty()) {
                                    bannerProperty.closeButtonProperty.textButtonProperty.borderColor = closeTextColor
                                }
                                val currentVendorListButton = bannerProperty.vendorListLinkButtonProperty
                                val vendorListTextColor = currentVendorListButton.textColor
                                if (vendorListTextColor != null) {
                                    currentVendorListButton.borderColor = vendorListTextColor
                                }
                            }
                        }
                        if (generalObject.has("additionalDescriptionPlacement")) {
                            bannerProperty.additionalDescriptionPosition = generalObject.getString("additionalDescriptionPlacement")
                        }
                    }
                }
                if (bannerUiData.has("logo")) {
                    val logoObject = bannerUiData.getJSONObject("logo")
                    // FilterProperty(2) holds the logo. Without a url key, show and value keep
                    // their defaults.
                    val logoProperty = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty(2)
                    if (logoObject.has("url")) {
                        val logoUrl = logoObject.getString("url")
                        // show is set only when a_2.p rejects the url, but value is always stored once
                        // the key exists.
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(logoUrl)) {
                            logoProperty.show = "true"
                        }
                        logoProperty.value = logoUrl
                    }
                    bannerProperty.logoProperty = logoProperty
                }
                val summaryObject = bannerUiData.optJSONObject("summary")
                if (summaryObject != null) {
                    // dpdTitle and dpdDescription fill the iab title and description fields. Each
                    // summary entry goes through parseLabelProperty with the current mode.
                    if (summaryObject.has("title")) {
                        bannerProperty.titleTextProperty = ConfigHelpers.parseLabelProperty(summaryObject.getJSONObject("title"), mode)
                    }
                    if (summaryObject.has("description")) {
                        bannerProperty.descriptionTextProperty = ConfigHelpers.parseLabelProperty(summaryObject.getJSONObject("description"), mode)
                    }
                    if (summaryObject.has("dpdTitle")) {
                        bannerProperty.iabTitleTextProperty = ConfigHelpers.parseLabelProperty(summaryObject.getJSONObject("dpdTitle"), mode)
                    }
                    if (summaryObject.has("dpdDescription")) {
                        bannerProperty.iabDescriptionTextProperty = ConfigHelpers.parseLabelProperty(summaryObject.getJSONObject("dpdDescription"), mode)
                    }
                    if (summaryObject.has("additionalDescription")) {
                        bannerProperty.additionalDescriptionTextProperty = ConfigHelpers.parseLabelProperty(summaryObject.getJSONObject("additionalDescription"), mode)
                    }
                }
                if (bannerUiData.has("links")) {
                    val linksObject = bannerUiData.getJSONObject("links")
                    if (linksObject.has("policyLink")) {
                        val policyLinkObject = linksObject.getJSONObject("policyLink")
                        val policyLink = AdParams(4)
                        if (policyLinkObject.has("url")) {
                            policyLink.url = policyLinkObject.getString("url")
                        }
                        // show defaults to "true" when absent; otherwise it is the string form of
                        // the stored boolean.
                        if (policyLinkObject.has("show")) {
                            policyLink.show = policyLinkObject.getBoolean("show").toString()
                        } else {
                            policyLink.show = "true"
                        }
                        // The link text comes from parseTextProperty with true and null. Its
                        // alignment is reused for the vendor-list link below.
                        policyLink.linkTextProperty = ConfigHelpers.parseTextProperty(policyLinkObject, mode, true, null)
                        policyLink.voiceOverText = policyLinkObject.optString("linkVoiceOverText")
                        bannerProperty.policyLinkProperty = policyLink
                        // The policy link's alignment is copied onto the vendor-list link, which
                        // keeps its default when no vendorList was given.
                        val textAlignment =
                            policyLink.linkTextProperty.textAlignment as String?
                        if (textAlignment != null) {
                            bannerProperty.vendorListLinkProperty.linkTextProperty.textAlignment =
                                textAlignment
                        }
                    }
                }
            }
            // Returned even when bannerUIData is missing, in which case it holds only defaults.
            return bannerProperty
        }
        return null
    }

    /**
     * Builds the SDK list UI from pcUIData, choosing colours by themeMode. Nothing is read unless
     * pcUIData has general, and the defaults of OtSdkListUIProperty are returned otherwise.
     * parseSearchBar and the companion build* helpers supply the search bar and the text styles.
     */
    fun parseSdkListUi(pcData: JSONObject): OtSdkListUIProperty {
        val sdkListProperty = OtSdkListUIProperty()
        val pcuidata = pcData.optJSONObject("pcUIData")
        val mode = themeMode
        // The cmp.b_2 object needs context, so the cast throws when this instance has none.
        val cmpParser = com.lansano.otpublishers.headless.cmp.b_2(mode, context as Context)
        val styleHolder = PcUIProperty()
        if (pcuidata != null && pcuidata.has("general")) {
            val generalObject = pcuidata.getJSONObject("general")
            sdkListProperty.backgroundColor = ColorUtils.getColorForMode(
                mode,
                generalObject.optString("backgroundColor"),
                generalObject.optString("backgroundColorDark")
            )
            sdkListProperty.dividerColor = ColorUtils.getColorForMode(
                mode,
                generalObject.optString("lineBreakColor"),
                generalObject.optString("lineBreakColorDark")
            )
            sdkListProperty.filterListTitle = generalObject.optString("filterSDKListTitle")
            // The filter aria label goes into filterLabels.b. The selected and unselected labels
            // go into c and e only when a filter object exists.
            val filterAriaLabel = generalObject.optString("filterAriaLabel")
            val filterLabels = sdkListProperty.filterAccessibilityLabels
            filterLabels.b = filterAriaLabel
            val searchBarObject = pcuidata.optJSONObject("searchBar")
            if (searchBarObject != null) {
                val searchBar = parseSearchBar(searchBarObject, mode)
                sdkListProperty.searchBarProperty = searchBar
                searchBar.noResultsText = searchBarObject.optString("searchNoResultsFoundText")
            }
            sdkListProperty.filterTitleLabel = generalObject.optString("filterTitleLabel", "Filter List")
            // Once general exists, purposeTree and its styling are required: getJSONObject throws
            // when either is missing, despite the nullable types.
            val purposeTreeObject: JSONObject? = pcuidata.getJSONObject("purposeTree")
            val stylingObject: JSONObject? = purposeTreeObject?.getJSONObject("styling")
            val itemTitleColor: String
            // With itemTitle present, headerTitle and its text are also required. Only the
            // header's text colour reaches summaryDescriptionProperty, and its font size comes
            // from itemTitle through styleHolder. A null e on the result of m turns itemTitleColor
            // into the text "null" through toString.
            if (stylingObject != null && stylingObject.has("itemTitle")) {
                val itemTitleObject = stylingObject.getJSONObject("itemTitle")
                val itemTitleProperty = cmpParser.m(itemTitleObject)
                styleHolder.itemTitleProperty = itemTitleProperty
                itemTitleColor = (itemTitleProperty.e as String?).toString()
                val headerTitleObject: JSONObject? = stylingObject.getJSONObject("headerTitle")
                val headerTitleProperty = TextProperty()
                if (headerTitleObject != null) {
                    cmpParser.g(headerTitleObject, headerTitleProperty)
                }
                if (headerTitleObject != null) {
                    val headerText: String? = headerTitleObject.getString("text")
                    if (headerText != null) {
                        headerTitleProperty.text = headerText
                    }
                }
                sdkListProperty.summaryDescriptionProperty = buildTitleProperty(styleHolder, (headerTitleProperty.textColor as String?).toString())
                val allowAllConsentText: String = generalObject.optString("allowAllConsentText")
                sdkListProperty.allowAllToggleTextProperty = buildButtonProperty(styleHolder, itemTitleColor, allowAllConsentText)
            } else {
                // Without itemTitle, every item colour below is "" and styleHolder keeps its
                // default.
                itemTitleColor = ""
            }
            if (stylingObject != null && stylingObject.has("itemDetailsLinks")) {
                val detailsLinksObject: JSONObject? = stylingObject.getJSONObject("itemDetailsLinks")
                sdkListProperty.sdkListLinkText = detailsLinksObject?.optString("sdkListText")
            }
            if (stylingObject != null && stylingObject.has("itemDetailsConsentCheckboxInfo")) {
                val checkboxInfoObject: JSONObject? = stylingObject.getJSONObject("itemDetailsConsentCheckboxInfo")
                sdkListProperty.interactionChoiceText = checkboxInfoObject?.optString("interactionChoiceText")
                sdkListProperty.activeText = checkboxInfoObject?.optString("activeText")
                sdkListProperty.inactiveText = checkboxInfoObject?.optString("inActiveText")
            }
            val filterObject = pcuidata.optJSONObject("filter")
            if (filterObject != null) {
                sdkListProperty.filterOnColor = ColorUtils.getColorForMode(
                    mode,
                    filterObject.optString("onColor"),
                    filterObject.optString("onColorDark")
                )
                sdkListProperty.filterOffColor = ColorUtils.getColorForMode(
                    mode,
                    filterObject.optString("color"),
                    filterObject.optString("colorDark")
                )
                filterLabels.c = filterObject.optString("filterSelectedAriaLabel")
                filterLabels.e = filterObject.optString("filterUnSelectedAriaLabel")
            }
            val buttonsObject = pcuidata.optJSONObject("buttons")
            if (buttonsObject != null) {
                if (buttonsObject.has("savePreferencesButton")) {
                    val savePreferencesButton = buttonsObject.getJSONObject("savePreferencesButton")
                    // With no filter object the value is null, and org.json's put with null
                    // removes "text". The apply button is then built without it, and
                    // buildTextProperty leaves text unset. This also changes the caller's pcData.
                    savePreferencesButton.put("text", filterObject?.optString("filterApplyText"))
                    sdkListProperty.filterApplyButtonProperty = ConfigHelpers.parseButtonPropertyWithText(savePreferencesButton, mode)
                    // After the second put, the caller's JSON keeps the filterCloseText value, and
                    // the cancel text is built from it.
                    savePreferencesButton.put("text", filterObject?.optString("filterCloseText"))
                    sdkListProperty.filterCancelTextProperty = buildTextProperty(styleHolder, itemTitleColor, savePreferencesButton)
                }
                // An empty backButton object is ignored, so backButtonProperty keeps its default.
                if (buttonsObject.has("backButton") && !JsonMapper.isEmptyObject(buttonsObject.getJSONObject("backButton"))) {
                    val backButton = buttonsObject.getJSONObject("backButton")
                    sdkListProperty.backButtonProperty = cmpParser.k(backButton)
                }
            }
            // The back button, filter items and both title properties share itemTitleColor.
            sdkListProperty.backButtonColor = itemTitleColor
            sdkListProperty.filterItemColor = itemTitleColor
            sdkListProperty.filterItemTextProperty = buildTitleProperty(styleHolder, itemTitleColor)
            sdkListProperty.summaryTitleProperty = buildTitleProperty(styleHolder, itemTitleColor)
        }
        return sdkListProperty
    }

    /**
     * These helpers read only their arguments and never touch instance state, so parseUiProperties
     * and parseSdkListUi can share them.
     */
    companion object {
        /**
         * Builds a search bar style. One mode-chosen colour fills text, placeholder, icon and
         * border, but only when textColor is present. The background is read only when
         * backgroundColorDark exists, even in light mode. Example:
         * {"textColor":"#111","backgroundColor":"#EEE"} in mode 0 sets the four colours to "#111",
         * if a_2.p returns false for it, and leaves the background unset.
         */
        @JvmStatic
        fun parseSearchBar(
            searchbarPropertyData: JSONObject,
            mode: Int
        ): ButtonTextProperty {
            val searchBar = ButtonTextProperty()
            if (searchbarPropertyData.has("textColor")) {
                val textColor = searchbarPropertyData.optString("textColor")
                val textColorDark = searchbarPropertyData.optString("textColorDark")
                val darkTextColor: String = if (mode == 11) {
                    // If in dark mode and we have a valid dark color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColorDark)) textColorDark else ""
                } else {
                    // If in light mode and we have a valid light color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) textColor else ""
                }

                searchBar.textColor = darkTextColor
                searchBar.placeholderTextColor = darkTextColor
                searchBar.iconColor = darkTextColor
                searchBar.borderColor = darkTextColor
            }
            if (searchbarPropertyData.has("backgroundColorDark")) {
                val lightBackground = searchbarPropertyData.optString("backgroundColor")
                val darkBackground = searchbarPropertyData.optString("backgroundColorDark")
                val backgroundcolor: String = if (mode == 11) {
                    // If in dark mode and we have a valid dark color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(darkBackground)) darkBackground else ""
                } else {
                    // If in light mode and we have a valid light color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(lightBackground)) lightBackground else ""
                }
                searchBar.backgroundColor = backgroundcolor
            }
            // placeholderText is always written, as "" when the key is absent.
            searchBar.placeholderText = searchbarPropertyData.optString("searchPlaceholderText")
            return searchBar
        }

        /**
         * Copies only the font size from styleHolder.itemTitleProperty.
         */
        @JvmStatic
        fun buildTitleProperty(
            styleHolder: PcUIProperty,
            color: String
        ): TextProperty {
            val textProperty = TextProperty()
            textProperty.textColor = color
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty(1)
            // The font property must be a FilterProperty, or this cast throws ClassCastException.
            // A null size leaves the new FilterProperty(1) at its default, and the other two
            // helpers do the same.
            val fontSize = (styleHolder.itemTitleProperty.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty).value
            if (fontSize != null) {
                fontProperty.value = fontSize
            }
            textProperty.fontProperty = fontProperty
            return textProperty
        }

        @JvmStatic
        fun buildButtonProperty(
            styleHolder: PcUIProperty,
            color: String,
            buttonTextcolor: String
        ): TextProperty {
            val textProperty = TextProperty()
            textProperty.textColor = color
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty(1)
            val fontSize = (styleHolder.itemTitleProperty.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty).value
            if (fontSize != null) {
                fontProperty.value = fontSize
            }
            textProperty.fontProperty = fontProperty
            // buttonTextcolor is used as the label text. show becomes "true" and the text is set
            // only when a_2.p returns false for it; otherwise both keep their defaults.
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(buttonTextcolor)) {
                textProperty.show = "true"
                textProperty.text = buttonTextcolor
            }
            return textProperty
        }

        @JvmStatic
        fun buildTextProperty(
            styleHolder: PcUIProperty,
            color: String,
            obj: JSONObject
        ): TextProperty {
            val textProperty = TextProperty()
            textProperty.textColor = color
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty(1)
            val fontSize = (styleHolder.itemTitleProperty.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty).value
            if (fontSize != null) {
                fontProperty.value = fontSize
            }
            textProperty.fontProperty = fontProperty
            // Text is copied only when obj has the key; otherwise the TextProperty's default text
            // remains.
            if (obj.has("text")) {
                textProperty.text = obj.optString("text", "")
            }
            return textProperty
        }
    }
}
