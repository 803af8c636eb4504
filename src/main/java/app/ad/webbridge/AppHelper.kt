package app.ad.webbridge

import app.adconfig.AdSettings
import app.ads2.ContentWrapper
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.AutoCompleteTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity as P_2
import androidx.recyclerview.widget.RecyclerView.ViewHolder as K0_2
import com.google.android.material.textfield.TextInputLayout
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.ui.fragment.TtcFeedFragment
import com.zennezo.utils.HideKeyboardOnEditorAction
import com.zennezo.utils.LocaleUtils
import com.zennezo.utils.ValueListener
import jsonutils.JsonUtils
import logging.LogUtils
import navigation.BackToTopProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import config.AdRenderSettings
import app.error.PlayerEvent
import prefs.PreferenceUtils
import app.registry.RegistryFeedFragment
import helpers.IntValueHelper
import navigation.NavigationState
import app.tools.ToolsFragment2
import topbar.TopProviderFactory
import utils.AdSettingsBuilder
import utils.CommonUtils
import app.ui.widgets.SpanSizeProvider
import java.io.File
import java.util.Locale

open class AppHelper(@JvmField val kind: Int) : NavigationState, ValueListener, SpanSizeProvider, TopProviderFactory {
    companion object {
        private const val LOG_TAG = "OneTrust"

        /**
         * Nullable and writable from anywhere, so readers must handle null.
         */
        @JvmField
        var instance: AppHelper? = null

        // Adds every top-level key of jsonString, lowercased, to consentMap with the value -1.
        @JvmStatic
        fun fillConsentMap(jsonString: String?, consentMap: JSONObject): Boolean {
            // Returns true only when the parsed object has no keys. It returns false after filling
            // the map, on a parse error, and when the guard skips parsing. Keys differing only in
            // case collapse to one entry; for example "C1" and "c1" both become "c1". Lowercasing
            // uses the device locale.
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(jsonString)) {
                try {
                    val groupMapJson = JSONObject(jsonString)
                    val groupArray = groupMapJson.names()
                    if (groupArray == null) {
                        return true
                    }
                    for (i in 0..<groupArray.length()) {
                        consentMap.put(groupArray.getString(i).lowercase(Locale.getDefault()), -1)
                    }
                } catch (e: JSONException) {
                    // Parsing happens before any put, so malformed JSON leaves consentMap
                    // unchanged.
                    LogUtils.logException(
                        "checkAndUpdateConsentMap: ", e, Log.ERROR, "AppDataUtils"
                    )
                }
            }

            return false
        }

        @JvmStatic
        fun isAccessibilityEnabled(context: Context): Boolean {
            val accessibilityManager = getEnabledAccessibilityManager(context)
            // Counted as enabled only when the system reports accessibility on and isAmazonFireTv
            // is false. isAccessibleTvDevice covers the other case, so at most one of the two is
            // true.
            val isEnabled = accessibilityManager != null && !isAmazonFireTv(context)
            OTLogger.c(
                Log.INFO,
                "otSDKAccessibilityLog",
                "Accessibility enabled = $isEnabled"
            )
            return isEnabled
        }

        @JvmStatic
        fun isAmazonFireTv(context: Context?): Boolean {
            // The parameter is nullable but must not be null; the !! throws a
            // NullPointerException.
            val uiModeManager =
                context!!.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            val currentModeType = uiModeManager.currentModeType
            val manufacturer = Build.MANUFACTURER
            // Both conditions are required: television UI mode and a manufacturer match that
            // ignores case.
            return currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                    manufacturer.equals("Amazon", ignoreCase = true)
        }

        @JvmStatic
        fun parseControlVisibility(json: JSONObject): AdRenderSettings {
            val hasOverlay = json.optBoolean("hasOverlay", false)
            val hasControlbar = json.optBoolean("hasControlbar", false)
            val hasCenterControls = json.optBoolean("hasCenterControls", false)
            val hasNextUp = json.optBoolean("hasNextUp", false)
            val hasSideSeek = json.optBoolean("hasSideSeek", false)
            val hasLogoView = json.optBoolean("hasLogoView", false)
            val hasError = json.optBoolean("hasError", false)
            val hasPlaylist = json.optBoolean("hasPlaylist", false)
            val hasQualitySubMenu = json.optBoolean("hasQualitySubMenu", false)
            val hasCaptionsSubMenu = json.optBoolean("hasCaptionsSubMenu", false)
            val hasPlaybackRatesSubMenu = json.optBoolean("hasPlaybackRatesSubMenu", false)
            val hasAudiotracksSubMenu = json.optBoolean("hasAudiotracksSubMenu", false)
            val hasMenu = json.optBoolean("hasMenu", false)
            val hasPlayerControlsContainer = json.optBoolean("hasPlayerControlsContainer", false)
            val hasCastingMenu = json.optBoolean("hasCastingMenu", false)
            val hasChapters = json.optBoolean("hasChapters", false)
            val hasAds = json.optBoolean("hasAds", false)
            val controlConfigMap = HashMap<PlayerEvent, Boolean>()
            controlConfigMap[PlayerEvent.PLAYER_CONTROLS_CONTAINER] = hasPlayerControlsContainer
            controlConfigMap[PlayerEvent.OVERLAY] = hasOverlay
            controlConfigMap[PlayerEvent.CONTROLBAR] = hasControlbar
            controlConfigMap[PlayerEvent.CENTER_CONTROLS] = hasCenterControls
            controlConfigMap[PlayerEvent.NEXT_UP] = hasNextUp
            controlConfigMap[PlayerEvent.SIDE_SEEK] = hasSideSeek
            controlConfigMap[PlayerEvent.LOGO_VIEW] = hasLogoView
            controlConfigMap[PlayerEvent.ERROR] = hasError
            controlConfigMap[PlayerEvent.PLAYLIST] = hasPlaylist
            controlConfigMap[PlayerEvent.SETTINGS_QUALITY_SUBMENU] = hasQualitySubMenu
            controlConfigMap[PlayerEvent.SETTINGS_CAPTIONS_SUBMENU] = hasCaptionsSubMenu
            controlConfigMap[PlayerEvent.SETTINGS_PLAYBACK_SUBMENU] = hasPlaybackRatesSubMenu
            controlConfigMap[PlayerEvent.SETTINGS_AUDIOTRACKS_SUBMENU] = hasAudiotracksSubMenu
            controlConfigMap[PlayerEvent.SETTINGS_MENU] = hasMenu
            controlConfigMap[PlayerEvent.CASTING_MENU] = hasCastingMenu
            controlConfigMap[PlayerEvent.CHAPTERS] = hasChapters
            controlConfigMap[PlayerEvent.ADS_CONTROL] = hasAds
            val settings = AdRenderSettings()
            for (type in controlConfigMap.keys) {
                if (controlConfigMap[type] == true) {
                    when (type) {
                        PlayerEvent.CONTROLBAR -> settings.hasControlbar = true
                        PlayerEvent.CENTER_CONTROLS -> settings.hasCenterControls = true
                        PlayerEvent.NEXT_UP -> settings.hasNextUp = true
                        PlayerEvent.SIDE_SEEK -> settings.hasSideSeek = true
                        PlayerEvent.LOGO_VIEW -> settings.hasLogoView = true
                        PlayerEvent.ERROR -> settings.hasError = true
                        PlayerEvent.PLAYLIST -> settings.hasPlaylist = true
                        PlayerEvent.SETTINGS_QUALITY_SUBMENU -> settings.hasQualitySubMenu = true
                        PlayerEvent.SETTINGS_CAPTIONS_SUBMENU -> {
                            settings.hasCaptionsSubMenu = true
                            settings.hasPlayerControlsContainer = true
                        }

                        PlayerEvent.SETTINGS_PLAYBACK_SUBMENU -> {
                            settings.hasPlaybackRatesSubMenu = true
                            settings.hasPlayerControlsContainer = true
                        }

                        PlayerEvent.SETTINGS_AUDIOTRACKS_SUBMENU -> {
                            settings.hasAudiotracksSubMenu = true
                            settings.hasPlayerControlsContainer = true
                        }

                        PlayerEvent.SETTINGS_MENU -> {
                            settings.hasMenu = true
                            settings.hasPlayerControlsContainer = true
                        }

                        PlayerEvent.PLAYER_CONTROLS_CONTAINER -> {
                            // This recomputes the flag from the submenu flags set so far. Any
                            // submenu processed later sets it true again, so the result is the
                            // same in any iteration order.
                            settings.hasPlayerControlsContainer = settings.hasCaptionsSubMenu || settings.hasPlaybackRatesSubMenu
                                    || settings.hasAudiotracksSubMenu || settings.hasMenu
                        }

                        PlayerEvent.OVERLAY -> settings.hasOverlay = true
                        PlayerEvent.CASTING_MENU -> settings.hasCastingMenu = true
                        PlayerEvent.CHAPTERS -> settings.hasChapters = true
                        PlayerEvent.ADS_CONTROL -> settings.hasAds = true
                        else -> {}
                    }
                }
            }
            return AdRenderSettings(settings)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseAdConfig(adsJson: JSONObject?): AdSettings? {
            if (adsJson == null) {
                return null
            }
            val builder = AdSettingsBuilder()
            builder.startOn = if (adsJson.has("startOn")) adsJson.getInt("startOn") else null
            // frequency is taken only when the stored value is an Int instance. So "frequency":
            // 3.0 or a value too large for Int gives null instead of throwing. startOn and
            // timeBetweenAds use getInt, which throws JSONException when the value cannot be read
            // as an int.
            builder.frequency = if (adsJson.has("frequency") && adsJson.get("frequency") is Int) adsJson.getInt(
                "frequency"
            ) else null
            builder.timeBetweenAds = if (adsJson.has("timeBetweenAds")) adsJson.getInt("timeBetweenAds") else null
            builder.startOnSeek = if (adsJson.has("startOnSeek")) adsJson.getString("startOnSeek") else null
            return AdSettings(builder)
        }

        /**
         * Renames the Snowplow event database and its -wal and -shm files to the given name.
         */
        @JvmStatic
        fun renameSnowplowDatabase(context: Context, name: String) {
            val dbFile = context.getDatabasePath("snowplowEvents.sqlite")
            val dbWalFile = context.getDatabasePath("snowplowEvents.sqlite-wal")
            val dbShmFile = context.getDatabasePath("snowplowEvents.sqlite-shm")

            val parent = dbFile.parentFile

            val newDbFile = File(parent, name)
            val newDbWalFile = File(parent, "$name-wal")
            val newDbShmFile = File(parent, "$name-shm")

            // The order matters. The -wal file moves only if the main file moved, and the -shm
            // file moves only if both did. If the main rename fails, nothing is touched. The
            // result of the -shm rename is ignored.
            if (dbFile.renameTo(newDbFile) && dbWalFile.renameTo(newDbWalFile)) {
                dbShmFile.renameTo(newDbShmFile)
            }
        }

        @JvmStatic
        fun setTextSafely(layout: TextInputLayout, text: String?) {
            // Passing false to setText on an AutoCompleteTextView sets the text without filtering
            // the suggestion list. Any other layout must hold an EditText, or the !! throws.
            val editText = layout.editText
            if (editText is AutoCompleteTextView) {
                editText.setText(text, false)
            } else {
                editText!!.setText(text)
            }
        }

        @JvmStatic
        fun controlVisibilityToJson(settings: AdRenderSettings): JSONObject {
            // The keys match those read by parseControlVisibility. A round trip may still change
            // hasPlayerControlsContainer, because parsing recomputes it from the submenu flags.
            val json = JSONObject()
            try {
                json.put("hasOverlay", settings.hasOverlay)
                json.put("hasControlbar", settings.hasControlbar)
                json.put("hasCenterControls", settings.hasCenterControls)
                json.put("hasNextUp", settings.hasNextUp)
                json.put("hasSideSeek", settings.hasSideSeek)
                json.put("hasLogoView", settings.hasLogoView)
                json.put("hasError", settings.hasError)
                json.put("hasPlaylist", settings.hasPlaylist)
                json.put("hasQualitySubMenu", settings.hasQualitySubMenu)
                json.put("hasCaptionsSubMenu", settings.hasCaptionsSubMenu)
                json.put("hasPlaybackRatesSubMenu", settings.hasPlaybackRatesSubMenu)
                json.put("hasAudiotracksSubMenu", settings.hasAudiotracksSubMenu)
                json.put("hasMenu", settings.hasMenu)
                json.put("hasPlayerControlsContainer", settings.hasPlayerControlsContainer)
                json.put("hasCastingMenu", settings.hasCastingMenu)
                json.put("hasChapters", settings.hasChapters)
                json.put("hasAds", settings.hasAds)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        @JvmStatic
        fun getEnabledAccessibilityManager(context: Context): AccessibilityManager? {
            // Returns null when accessibility is off, so callers treat a non-null result as the
            // enabled signal.
            val manager =
                context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            return if (manager.isEnabled) {
                manager
            } else {
                null
            }
        }

        @JvmStatic
        fun joinWithSeparator(first: String?, second: String?): String {
            // Null counts as empty. The dot and three spaces are inserted only when both parts are
            // non-empty. For example, ("A","B") gives "A.   B", ("A",null) gives "A", and
            // (null,null) gives "".
            val newFirst = first ?: ""
            val newSecond = second ?: ""
            return if (newFirst.isNotEmpty() && newSecond.isNotEmpty()) {
                "$newFirst.   $newSecond"
            } else {
                newFirst + newSecond
            }
        }

        @JvmStatic
        fun buildAlphabetFilterLabel(
            alphabetFilterAriaLabel: String,
            buttonLabel: String,
            isInitialured: Boolean,
            isBaseDataLoaded: Boolean,
            isBaseAlphabetValid: Boolean,
            selectedText: String
        ): String {
            // buttonLabel must be non-empty, because first() and last() throw
            // NoSuchElementException otherwise. Every <X> becomes the first character and every
            // <Y> the last. For example, "From <X> to <Y>" with "A-Z" gives "From A to Z". The
            // result is prefixed with selectedText and ". " only when all three flags are true.
            return if (isInitialured && isBaseDataLoaded && isBaseAlphabetValid) {
                val base = alphabetFilterAriaLabel
                    .replace("<X>", buttonLabel.first().toString())
                    .replace("<Y>", buttonLabel.last().toString())
                "$selectedText. $base"
            } else {
                alphabetFilterAriaLabel
                    .replace("<X>", buttonLabel.first().toString())
                    .replace("<Y>", buttonLabel.last().toString())
            }
        }

        @JvmStatic
        fun buildSelectedAriaLabel(
            ariaLabel: String,
            isInitialured: Boolean,
            isBaseDataLoaded: Boolean,
            isBaseLabelValid: Boolean,
            selectedText: String
        ): String {
            // The selectedText prefix is added only when all three flags are true; otherwise
            // ariaLabel is returned as is.
            return if (isInitialured && isBaseDataLoaded && isBaseLabelValid) {
                "$selectedText. $ariaLabel"
            } else {
                ariaLabel
            }
        }

        // Stores info.lastLaunch.date as the SDK API fetch timestamp, in the active profile's
        // preferences when multiple profiles are enabled.
        @JvmStatic
        fun saveApiFetchTimestamp(context: Context, response: String?) {
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(response)) {
                try {
                    val oTResponse = JSONObject(response)
                    if (oTResponse.has("info")) {
                        val info: JSONObject = oTResponse.getJSONObject("info")
                        if (info.has("lastLaunch")) {
                            val lastLaunch = info.getJSONObject("lastLaunch")
                            var isMultiProfileEnabled = false
                            var otDefaultUserPreferenceStore: SharedPreferences? =
                                context.getSharedPreferences(
                                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                                    Context.MODE_PRIVATE
                                )
                            val isCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                            var profilePreferences: SharedPreferences? = null
                            val cmpProfilePreferences: SharedPreferences?
                            if (isCmpDefaultUser && CommonUtils.parseBooleanString(
                                    (if (isCmpDefaultUser)
                                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                            context,
                                            ".OT_CMP_DEFAULT_USER",
                                            Context.MODE_PRIVATE
                                        )
                                    else
                                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                            context,
                                            "OTT_DEFAULT_USER",
                                            Context.MODE_PRIVATE
                                        )).e().getString(
                                        "OT_ENABLE_MULTI_PROFILE",
                                        java.lang.Boolean.FALSE.toString()
                                    )
                                )
                            ) {
                                val nullableProfileId: String? =
                                    otDefaultUserPreferenceStore!!.getString(
                                        "OT_ACTIVE_PROFILE_ID",
                                        ""
                                    )
                                OTLogger.c(
                                    Log.DEBUG,
                                    "OTCMP",
                                    "activeprofileId = $nullableProfileId"
                                )
                                cmpProfilePreferences =
                                    com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                        context,
                                        otDefaultUserPreferenceStore,
                                        nullableProfileId,
                                        0
                                    )
                                isMultiProfileEnabled = true
                            } else if (!CommonUtils.parseBooleanString(
                                    (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                            context,
                                            ".OT_CMP_DEFAULT_USER",
                                            Context.MODE_PRIVATE
                                        )
                                    else
                                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                            context,
                                            "OTT_DEFAULT_USER",
                                            Context.MODE_PRIVATE
                                        )).e().getString(
                                        "OT_ENABLE_MULTI_PROFILE",
                                        java.lang.Boolean.FALSE.toString()
                                    )
                                )
                            ) {
                                cmpProfilePreferences = null
                            } else {
                                val nullableProfileId: String? =
                                    otDefaultUserPreferenceStore!!.getString(
                                        "OT_ACTIVE_PROFILE_ID",
                                        ""
                                    )
                                profilePreferences =
                                    com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                        context,
                                        otDefaultUserPreferenceStore,
                                        nullableProfileId,
                                        1
                                    )
                                cmpProfilePreferences = null
                                isMultiProfileEnabled = true
                            }
                            // optString stores an empty string when lastLaunch has no date. A
                            // response without info or info.lastLaunch writes nothing.
                            val timestamp = lastLaunch.optString("date")
                            // This picks the store that receives the timestamp. The store from the
                            // first branch is used when d_2.a is true and multi-profile is on.
                            // profilePreferences is used when only multi-profile is on. Otherwise
                            // the default user store opened above is used.
                            if (com.lansano.otpublishers.headless.cmp.d_2.a && isMultiProfileEnabled) {
                                otDefaultUserPreferenceStore = cmpProfilePreferences
                            } else if (isMultiProfileEnabled) {
                                otDefaultUserPreferenceStore = profilePreferences
                            }
                            otDefaultUserPreferenceStore!!.edit()
                                .putString("OT_SDK_API_FETCH_TIMESTAMP", timestamp).apply()
                            OTLogger.c(
                                Log.DEBUG,
                                "AppDataUtils",
                                "saveAPIFetchTimeStamp: value = $timestamp"
                            )
                            return
                        }
                    }
                } catch (e: JSONException) {
                    LogUtils.logException(
                        "saveAPIFetchTimeStamp :",
                        e,
                        Log.ERROR,
                        "AppDataUtils"
                    )
                }
            }
        }

        @JvmStatic
        fun removeNoToggledPurposes(
            otDefaultUserPreferenceStore: SharedPreferences,
            isAlwaysActive: Boolean,
            purposes: JSONArray,
            bannerLegitInterestToggles: JSONArray,
            isConfirmWithLegitInterest: Boolean
        ) {
            // This proceeds only when isAlwaysActive and isConfirmWithLegitInterest are both true
            // and purposes is non-empty. Otherwise it logs and leaves the stored preferences
            // untouched. Each stored value defaults to the text "{}" when absent.
            if (!isAlwaysActive || !isConfirmWithLegitInterest || JsonUtils.isEmptyArray(purposes)) {
                OTLogger.c(
                    Log.DEBUG,
                    LOG_TAG,
                    "No changes in purpose toggle configurations found"
                )
                return
            }
            val purposeConsentStates = otDefaultUserPreferenceStore.getString(
                "OTT_CONSENT_STATUS",
                "{}"
            )
            val purposeIdGroupIdMap = otDefaultUserPreferenceStore.getString(
                "OTT_INTERNAL_PURPOSE_GROUP_MAP",
                "{}"
            )
            val parentGroups = otDefaultUserPreferenceStore.getString(
                "OTT_CONSENTABLE_PARENT_GROUPS",
                "{}"
            )
            val consentJSON = otDefaultUserPreferenceStore.getString(
                "OTT_CONSENT_LOG_DATA",
                "{}"
            )
            val defaultTemplateConsent =
                otDefaultUserPreferenceStore.getString("OT_CL_DEFAULT_PAYLOAD", "{}")
            try {
                val consentStatusJson = JSONObject(purposeConsentStates)
                val purposeIdConsentGroupIdMapToRemove = JSONObject(purposeIdGroupIdMap)
                val parentGroupList = JSONArray(parentGroups)
                val clObject = JSONObject(consentJSON)
                val templateConsentObject = JSONObject(defaultTemplateConsent)
                // For each purpose id, this drops the id's group mapping, the consent status of
                // that group and that group in the parent list. The purpose is then removed from
                // both consent payloads, even when it had no group mapping.
                for (i in 0..<purposes.length()) {
                    val id = purposes.getString(i)
                    if (purposeIdConsentGroupIdMapToRemove.has(id)) {
                        val groupId =
                            purposeIdConsentGroupIdMapToRemove.getString(id)
                        purposeIdConsentGroupIdMapToRemove.remove(id)
                        if (consentStatusJson.has(groupId)) {
                            consentStatusJson.remove(groupId)
                        }
                        for (j in 0..<parentGroupList.length()) {
                            if (groupId == parentGroupList.getString(j)) {
                                parentGroupList.remove(j)
                            }
                        }
                    }
                    removePurposeFromConsent(id, clObject, templateConsentObject)
                }
                // Legitimate-interest toggles get the same group cleanup. Their purpose stays in
                // the consent log but is marked OPT_OUT instead of being removed.
                for (i in 0..<bannerLegitInterestToggles.length()) {
                    val id = bannerLegitInterestToggles.getString(i)
                    if (purposeIdConsentGroupIdMapToRemove.has(id)) {
                        val groupId =
                            purposeIdConsentGroupIdMapToRemove.getString(id)
                        purposeIdConsentGroupIdMapToRemove.remove(id)
                        if (consentStatusJson.has(groupId)) {
                            consentStatusJson.remove(groupId)
                        }
                        for (j in 0..<parentGroupList.length()) {
                            if (groupId == parentGroupList.getString(j)) {
                                parentGroupList.remove(j)
                            }
                        }
                    }
                    optOutLegitimateInterestPurpose(id, clObject)
                }
                // Preferences are written only after both loops finish, all in one editor. A
                // JSONException raised in this method leaves every stored value unchanged. Errors
                // inside the two helper calls are handled there and do not stop the write.
                val editor: SharedPreferences.Editor = otDefaultUserPreferenceStore.edit()
                editor.putString("OTT_CONSENT_STATUS", consentStatusJson.toString())
                editor.putString(
                    "OTT_INTERNAL_PURPOSE_GROUP_MAP",
                    purposeIdConsentGroupIdMapToRemove.toString()
                )
                editor.putString("OTT_PARENT_GROUPS", parentGroupList.toString())
                editor.putString("OTT_CONSENT_LOG_DATA", clObject.toString())
                editor.putString("OT_CL_DEFAULT_PAYLOAD", templateConsentObject.toString())
                editor.apply()

            } catch (jsonException: JSONException) {
                com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                    "exception while removing no toggle purposes from saved Data ",
                    jsonException,
                    LOG_TAG
                )
            }
        }

        @JvmStatic
        fun announceWithDelay500(context: P_2, message: String) {
            // The callback is posted to the main looper, so callers need not be on the main
            // thread. Nothing is posted when accessibility is off. The three announce methods
            // differ only in the int passed and the delay: 0 with 500 ms, 2 with 500 ms, and 1
            // with 100 ms.
            val accessibilityManager = getEnabledAccessibilityManager(context)
            if (accessibilityManager != null && accessibilityManager.isEnabled) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    com.lansano.otpublishers.headless.accessibility.a_2(
                        message, accessibilityManager, 0
                    ),
                    500L
                )
            }
        }

        @JvmStatic
        fun setTemplateType(
            preferenceStore: com.lansano.otpublishers.headless.Internal.Preferences.c_2,
            templateConstant: String?
        ) {
            PreferenceUtils.putString(preferenceStore, "OT_TEMPLATE_TYPE", templateConstant)
        }

        @JvmStatic
        fun optOutLegitimateInterestPurpose(id: String, clObject: JSONObject) {
            try {
                var consentPayload = JSONArray()
                if (clObject.has("consentPayload")) {
                    consentPayload =
                        clObject.getJSONObject("consentPayload").getJSONArray("purposes")
                }
                for (k in 0..<consentPayload.length()) {
                    if (id.equals(
                            consentPayload.getJSONObject(k).getString("Id"),
                            ignoreCase = true
                        )
                    ) {
                        consentPayload.getJSONObject(k)
                            .put("TransactionType", "OPT_OUT")
                    }
                }
            } catch (jsonException: JSONException) {
                com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                    "exception while changing no  LI toggle purposes from saved Consent data",
                    jsonException,
                    LOG_TAG
                )
            }
        }

        @JvmStatic
        fun removePurposeFromConsent(
            id: String,
            clObject: JSONObject,
            templateConsentObject: JSONObject
        ) {
            // Ids are lowercased with Locale.ENGLISH, so matching does not depend on the device
            // locale. A missing consentPayload in either object leaves that side as an empty
            // array. Errors are logged, not thrown.
            try {
                var consentPayload = JSONArray()
                var consentDefaultPayload = JSONArray()
                if (clObject.has("consentPayload")) {
                    consentPayload =
                        clObject.getJSONObject("consentPayload").getJSONArray("purposes")
                }
                if (templateConsentObject.has("consentPayload")) {
                    consentDefaultPayload =
                        templateConsentObject.getJSONObject("consentPayload")
                            .getJSONArray("purposes")
                }
                for (k in 0..<consentPayload.length()) {
                    val locale = Locale.ENGLISH
                    // drop the purpose with this id from the consent payload
                    if (id.lowercase(locale) == consentPayload.getJSONObject(k).getString("Id")
                            .lowercase(locale)
                    ) {
                        consentPayload.remove(k)
                    }
                    // and from the default payload
                    if (id.lowercase(locale) == consentDefaultPayload.getJSONObject(k).getString("Id")
                            .lowercase(locale)
                    ) consentDefaultPayload.remove(k)
                }
            } catch (jsonException: JSONException) {
                com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                    "exception while removing no toggle purposes from saved Consent data",
                    jsonException,
                    LOG_TAG
                )
            }
        }

        @JvmStatic
        fun isIab2Version(iabVersion: String?): Boolean {
            // Only "IAB2" and "IAB2V2" are accepted, ignoring case. Null gives false.
            return "IAB2".equals(iabVersion, ignoreCase = true)
                    || "IAB2V2".equals(iabVersion, ignoreCase = true)
        }

        @JvmStatic
        fun isPurposeOptedOut(p: JSONObject, isIab2: Boolean): Boolean {
            // An IAB purpose whose Status contains "always" returns true before any opt-out flag
            // is read. The match is case-sensitive. Without IAB2, only HasConsentOptOut counts.
            // With IAB2, HasLegIntOptOut also counts. Missing keys read as false.
            if (p.optBoolean("IsIabPurpose") && p.optString("Status", "").contains("always")) {
                return true
            }
            return if (!isIab2) {
                p.optBoolean("HasConsentOptOut")
            } else p.optBoolean("HasConsentOptOut") || p.optBoolean("HasLegIntOptOut")
        }

        @JvmStatic
        fun announceWithDelayLong(context: Context, message: String) {
            val accessibilityManager = getEnabledAccessibilityManager(context)
            if (accessibilityManager != null && accessibilityManager.isEnabled) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    com.lansano.otpublishers.headless.accessibility.a_2(
                        message, accessibilityManager, 2
                    ),
                    500L
                )
            }
        }

        @JvmStatic
        fun announceWithDelayShort(context: Context, message: String) {
            val accessibilityManager = getEnabledAccessibilityManager(context)
            if (accessibilityManager != null && accessibilityManager.isEnabled) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    com.lansano.otpublishers.headless.accessibility.a_2(
                        message, accessibilityManager, 1
                    ),
                    100L
                )
            }
        }

        @JvmStatic
        fun isAccessibleTvDevice(context: Context): Boolean {
            return getEnabledAccessibilityManager(context) != null && isAmazonFireTv(context)
        }
    }

    open fun onInitialize(savedInstanceState: Bundle?) {}

    open fun initFragment(params: PostalAddressCaptureFragment, savedInstanceState: Bundle?) =
        onInitialize(savedInstanceState)

    /**
     * The fragment must be a PostalAddressCaptureFragment, or the cast throws ClassCastException.
     */
    open fun bindFragment(fragment: Fragment, data: ContentWrapper) =
        bindFormFields(fragment as PostalAddressCaptureFragment, data)

    open fun bindFormFields(fragment: PostalAddressCaptureFragment, data: ContentWrapper) {
        // Each of these layouts must contain an EditText, because setTextSafely requires one.
        setTextSafely(fragment.line1Layout, data.data.line1)
        setTextSafely(fragment.line2Layout, data.data.line2)
        setTextSafely(fragment.addressLayout, data.data.details.address)
        setTextSafely(fragment.unitLayout, data.data.details.unit)
        fragment.selectDefaultCountry()
    }

    open fun setupViews(fragment: PostalAddressCaptureFragment, view: View, savedInstanceState: Bundle?) {
        // Both state values are cleared, and the district, postal, city, region and state fields
        // and the mailing checkbox are hidden. The unit field's editor action hides the keyboard.
        val addressSyncHelper = fragment.addressSyncHelper
        addressSyncHelper.onVendorSelected(LocaleUtils.getCountryCode(view.context))
        addressSyncHelper.stateOfResidence = null
        addressSyncHelper.mailingState = null
        fragment.districtLayout.visibility = View.GONE
        fragment.postalLayout.visibility = View.GONE
        fragment.cityLayout.visibility = View.GONE
        fragment.regionLayout.visibility = View.GONE
        fragment.stateLayout.visibility = View.GONE
        fragment.useAsMailingCheckBox.visibility = View.GONE
        fragment.unitLayout.editText!!.setOnEditorActionListener(HideKeyboardOnEditorAction())
    }

    open fun onViewCreated(
        fragment: PostalAddressCaptureFragment,
        view: View,
        savedInstanceState: Bundle?
    ) = setupViews(fragment, view, savedInstanceState)

    override fun hasMenu(viewType: Int): Boolean {
        // The accepted indexes 4, 5, 6, 8 and 9 must match those handled by createFragment and
        // getFragmentTag. getVersion returns 5 for these five.
        IntValueHelper.ordinal(viewType).let {
            return it == 4 ||
                    it == 5 ||
                    it == 6 ||
                    it == 8 ||
                    it == 9
        }
    }

    /**
     * Index 4 gets FORCE_ENABLED set to false. The Bundle is sized for that single argument. Any
     * index outside the five handled ones throws UnsupportedOperationException.
     */
    override fun createFragment(viewType: Int): Fragment = when (IntValueHelper.ordinal(viewType)) {
        4 -> TtcFeedFragment().apply {
            arguments = Bundle(1).apply {
                this.putBoolean(TtcFeedFragment.FORCE_ENABLED, false)
            }
        }

        5 -> TabbedFragment()
        6 -> SettingsFragment()
        8 -> ToolsFragment2()
        9 -> RegistryFeedFragment()

        else -> throw UnsupportedOperationException(
            "No fragment for item " + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(viewType)
        )
    }

    override fun createTopProvider(): Any = BackToTopProvider()

    override fun equals(other: Any?): Boolean {
        // With kind 0, any AppHelper instance counts as equal. hashCode returns a fixed value for
        // kind 0 to match, so the two overrides must change together.
        return when (kind) {
            0 -> this === other || (other != null && AppHelper::class.java == other.javaClass)
            else -> super.equals(other)
        }
    }

    override fun getSpanSize(holder: K0_2): Int =
        (holder.itemView.layoutParams as androidx.recyclerview.widget.G_2).e

    override fun hashCode(): Int {
        return when (kind) {
            // This is a constant string hash, so all kind-0 instances share one hash code.
            0 -> "T7.k".hashCode()
            else -> super.hashCode()
        }
    }

    override fun getMenuRes(viewType: Int): Int = when (IntValueHelper.ordinal(viewType)) {
        5 -> 2131755009
        6 -> 2131755016
        8 -> 2131755017
        9 -> 2131755015
        else -> 2131755018
    }

    override fun resolveMenuRes(): Int = 2131755037

    override fun onNotify(listener: Any?, value: Any?) {
        // The listener must be a FragmentLifecycleListener; value is ignored.
        val l = listener as FragmentLifecycleListener
        l.onResume()
    }

    /**
     * Indexes without a fixed tag get a tag built from a prefix and viewType, even though
     * createFragment throws for them.
     */
    override fun getFragmentTag(viewType: Int): String = when (IntValueHelper.ordinal(viewType)) {
        4 -> "com.zennezo.ui.fragment.K3"
        5 -> "com.zennezo.ui.fragment.g0"
        6 -> "com.zennezo.ui.fragment.O2"
        8 -> ToolsFragment2.TAG
        9 -> "n7.l"
        else -> "T7.k" + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(viewType)
    }

    override fun getVersion(): Int = 5
}
