@file:Suppress("UNCHECKED_CAST")

package app.consent

import actions.ComposerAction
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.menu.n_2
import androidx.appcompat.widget.Q0_2
import androidx.appcompat.widget.n1_2
import androidx.appcompat.widget.x_2
import androidx.cardview.widget.CardView
import attach.AttachmentPicker
import app.community.BannerProperties
import cache.CachedEntry
import cache.DbStorage
import cache.EntryMetadata
import cache.PreferenceStore
import cmp.CmpContext
import cmp.CmpLog
import color.ColorMixer
import com.google.android.material.chip.ChipGroup
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.UI.UIProperty.c_2
import com.lansano.otpublishers.headless.UI.UIProperty.d_2
import com.lansano.otpublishers.headless.UI.UIProperty.g_2
import com.zennezo.ui.BaseActivity
import com.zennezo.ui.MessageCallback
import com.zennezo.ui.MessageCallbackAdapter
import com.zennezo.ui.MessageComposer
import com.zennezo.ui.feeding.SymptomItem
import com.zennezo.ui.feeding.LifecycleBinding
import com.zennezo.ui.feeding.SessionCallback
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.QuestionFragment
import com.zennezo.ui.survey.ViewClickDispatcher as SurveyClickListener
import compat.ContextColors
import database.DbProvider
import hosts.ActivityHosts
import hosts.FragmentHosts
import http.BodyConverter
import http.BodyConverterFactory
import http.CallWrapper
import http.CallWrapperFactory
import http.ServiceCall
import http.ServiceInvocationHandler
import input.InputTrackers
import keyboard.ActivityInputTracker
import keyboard.FragmentInputTracker
import keyboard.InputTracker
import app.ad.webbridge.MediaSupport
import media.PurposeReader
import network.DownloadCallback
import network.ResultHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parsing.ColorPicker
import parsing.TextParser
import picker.AttachmentController
import platform.PlatformUtil
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import selection.ControllerWallet
import selection.TaskResultListener
import settings.SettingsContext
import storage.ConsentStatusReader
import symptoms.SymptomNames
import tasks.BackgroundRunner
import text.MessageFormatter
import app.color.AccessibilityLabels
import transport.EndpointUrl
import transport.RequestFactory
import verification.SessionContext
import verification.VerificationScript
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.lang.annotation.Annotation
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * Multi-purpose holder: which of the slots below are used, and for what, depends on [kind].
 */
class ConsentDataHelper(@JvmField val kind: Int) : OTCallback, TaskResultListener {

    /**
     * The constructor fixes which types these slots hold. Each method casts the slots to the types
     * its own kind stores, so calling it on a holder of another kind throws ClassCastException.
     */
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    /**
     * Kind 9, the mini timer: the context, the view told of timer changes, the timer service's
     * connection, the observer that binds and unbinds it with the screen's lifecycle, the forwarder
     * of timer events registered with the service, and the service's binder while connected.
     */
    @JvmField var context: Any? = null
    @JvmField var callbacks: Any? = null
    @JvmField var connection: Any? = null
    @JvmField var observer: Any? = null
    @JvmField var forwarder: Any? = null
    @JvmField var binder: Any? = null

    constructor(
        partner: MediaSupport?, webView: WebView?, contentUrl: String?,
        scripts: List<VerificationScript>?, sessionContext: SessionContext?,
    ) : this(1) {
        val scriptList = ArrayList<Any?>()
        entries = scriptList
        storage = HashMap<String, Any?>()
        host = partner
        source = webView
        label = contentUrl
        extra = sessionContext
        // A null script list leaves both the list and the map empty.
        if (scripts != null) {
            scriptList.addAll(scripts)
            for (script in scripts) {
                // Every script gets its own random key. Passing the same script twice therefore
                // stores it under two keys and lists it twice.
                val id = UUID.randomUUID().toString()
                (storage as HashMap<String, Any?>)[id] = script
            }
        }
    }

    constructor(context: Context, kind: Int) : this(kind) {
        // Kind 9 keeps only the context and the mini timer's connection and observer. Every other
        // kind gets the consent builders.
        when (kind) {
            9 -> {
                connection = SessionCallback(this)
                observer = LifecycleBinding(this, 0)
                this.context = context
            }
            else -> {
                host = n_2(context, 6)
                source = AccessibilityLabels(context, 8)
                entries = MediaSupport(12)
                label = PurposeReader(12)
                storage = CmpContext(context, 6)
                extra = SettingsContext(context, 4)
            }
        }
    }

    constructor(
        request: com.lansano.otpublishers.headless.Internal.Network.g_2?, callback: OTCallback?,
        api: com.lansano.otpublishers.headless.Internal.Network.a_2?, otData: String?,
        handler: ResultHandler?, sdk: OTPublishersHeadlessSDK?,
    ) : this(4) {
        extra = request
        host = callback
        source = api
        label = otData
        entries = handler
        storage = sdk
    }

    constructor(themeMode: Int, context: Context) : this(6) {
        host = n_2(context, 6)
        source = AccessibilityLabels(themeMode, context)
        entries = MediaSupport(12)
        label = PurposeReader(12)
    }

    constructor(
        itemView: View,
        callback: com.lansano.otpublishers.headless.UI.fragment.d_2,
    ) : this(8) {
        host = itemView
        source = callback
        label = LayoutInflater.from(itemView.context)
        entries = itemView.findViewById<ChipGroup>(2131429260)
        storage = itemView.findViewById<View>(2131428127)
        // extra must be an IntArray before updateEmptyState runs. Starting with an empty array
        // makes the empty view visible.
        extra = IntArray(0)
        updateEmptyState()
    }

    constructor() : this(3) {
        host = intArrayOf(2131230874, 2131230872, 2131230798)
        source = intArrayOf(2131230822, 2131230857, 2131230829, 2131230824, 2131230825, 2131230828, 2131230827)
        label = intArrayOf(2131230871, 2131230873, 2131230815, 2131230867, 2131230868, 2131230869, 2131230870)
        entries = intArrayOf(2131230847, 2131230813, 2131230846)
        storage = intArrayOf(2131230865, 2131230875)
        extra = intArrayOf(2131230801, 2131230807, 2131230802, 2131230808)
    }

    /**
     * entries and storage hold the factory lists that the getNext methods search. A null element
     * in a list marks the point after which the search starts.
     */
    constructor(
        callFactory: RequestFactory?, baseUrl: EndpointUrl?, converterFactories: List<*>?,
        callAdapterFactories: List<*>?, callbackExecutor: Executor?,
    ) : this(2) {
        host = ConcurrentHashMap<Any, Any>()
        source = callFactory
        label = baseUrl
        entries = converterFactories
        storage = callAdapterFactories
        extra = callbackExecutor
    }

    constructor(databaseProvider: DbProvider?, directory: File?) : this(11) {
        host = HashMap<String, CachedEntry>()
        source = SparseArray<String?>()
        label = SparseBooleanArray()
        entries = SparseBooleanArray()
        // With a database provider, the database becomes the current store and the index file
        // becomes the fallback that load() migrates from and then deletes. Without one, the file
        // is the only store and extra stays null.
        val databaseStorage: DbStorage? = if (databaseProvider != null) {
            DbStorage(databaseProvider)
        } else {
            null
        }
        // With a null directory, java.io.File treats the name as a path relative to the working
        // directory.
        val fileStorage = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
            File(directory, "cached_content_index.exi")
        )
        if (databaseStorage != null) {
            storage = databaseStorage
            extra = fileStorage
        } else {
            storage = fileStorage
            extra = databaseStorage
        }
    }

    constructor(button: Button, clickListener: View.OnClickListener, controller: ControllerWallet) : this(10) {
        host = button
        source = clickListener as QuestionFragment
        entries = controller
        extra = SurveyClickListener(this, 11)
        // This string is used as a format template with one argument, the option title, in
        // onTaskResult.
        label = button.context.getString(2132017220)
    }

    constructor(taskRunner: BackgroundRunner) : this(0) {
        host = taskRunner
        extra = StreamListener.refuseIncoming
    }

    /** Shows the empty description only while no symptom is selected. */
    fun updateEmptyState() {
        val emptyView = storage as View
        emptyView.visibility = if ((extra as IntArray).isEmpty()) View.VISIBLE else View.GONE
    }

    fun checkConverters(resolvedType: Type?, annotations: Array<out Annotation>?) {
        Objects.requireNonNull(resolvedType, "type == null")
        val converterFactory = entries as List<*>
        for (i in converterFactory.indices) {
            (converterFactory[i] as BodyConverterFactory).javaClass
        }
    }

    /**
     * Only kind 5 prints its slots; each slot must then hold a String or null.
     */
    override fun toString(): String {
        return when (kind) {
            5 -> com.lansano.otpublishers.headless.Internal.Helper.b_2.o(
                StringBuilder("TextProperty{menuColor=")
                    .append(label as String?).append(", menuTextColor='").append(host as String?)
                    .append("', focusColor='").append(source as String?)
                    .append("', focusTextColor='").append(entries as String?)
                    .append("', activeColor='").append(storage as String?)
                    .append("', activeTextColor='"),
                extra as String?, "'}"
            )
            else -> super.toString()
        }
    }

    /**
     * Reads the permission-consent theme from the stored UX params and the age-gate prompt, then
     * merges the two. Malformed UX params, consent status or LI status JSON throw JSONException.
     * Malformed prompts data is logged and treated as absent.
     */
    @Throws(JSONException::class)
    fun readPermissionUi(): g_2 {
        val settings = extra as SettingsContext
        val settingsContext = settings.context
        var uxParams = JSONObject()
        var hasProfile = false
        val uxParamsJson = settingsContext
            .getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", 0)
            .getString("OTT_UX_PARAMS_JSON", "")
        // When a_2.p accepts the stored string, uxParams stays an empty object and no permission
        // theme is built.
        if (!com.lansano.otpublishers.headless.Internal.a_2.p(uxParamsJson)) {
            uxParams = JSONObject(uxParamsJson!!)
        }
        val uiConfig = if (uxParams.has("UIConfig")) uxParams.getJSONObject("UIConfig") else null
        val themeJson = if (uiConfig != null && uiConfig.has("permissionConsentTheme")) {
            uiConfig.getJSONObject("permissionConsentTheme")
        } else {
            null
        }
        var theme: g_2? = null
        if (themeJson != null) {
            val parsed = g_2(0)
            if (themeJson.has("backgroundColor")) {
                parsed.d = themeJson.getString("backgroundColor")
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
                    val title = c_2()
                    title.c = n_2.m(titleJson)
                    if (titleJson.has("textAlignment")) {
                        title.d = titleJson.getString("textAlignment")
                    }
                    if (titleJson.has("textColor")) {
                        title.e = titleJson.getString("textColor")
                    }
                    parsed.f = title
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
                    val description = c_2()
                    description.c = n_2.m(descriptionJson)
                    if (descriptionJson.has("textAlignment")) {
                        description.d = descriptionJson.getString("textAlignment")
                    }
                    if (descriptionJson.has("textColor")) {
                        description.e = descriptionJson.getString("textColor")
                    }
                    parsed.g = description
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
                    parsed.h = n_2.a(giveConsent)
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
                    parsed.i = n_2.a(cancelConsent)
                }
            }
            theme = parsed
        }

        val cmpContext = (storage as CmpContext).context
        val labels = AccessibilityLabels(cmpContext, 8)
        var preferences: SharedPreferences? = com.lansano.otpublishers.headless.Internal.Helper.b_2.j(
            cmpContext, "ctx", cmpContext, "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
        )
        val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
        var profilePreferences: SharedPreferences? = null
        var sharedProfilePreferences: SharedPreferences? = null
        // With the multi-profile flag set, the active profile's store replaces the default-user
        // preferences. It is opened with 0 in this branch and with 1 in the other. Without the
        // flag, the default-user preferences are kept.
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
        if (com.lansano.otpublishers.headless.cmp.d_2.a && hasProfile) {
            preferences = profilePreferences
        } else if (hasProfile) {
            preferences = sharedProfilePreferences
        }
        val statusJson = ConsentStatusReader.readStatus(preferences, preferences)
        val liStatusJson = preferences!!.getString("OT_CMP_LI_STATUS_MAP", null)
        if (statusJson != null && statusJson.length != 0) {
            JSONObject(statusJson)
        }
        if (liStatusJson != null && liStatusJson.length != 0) {
            JSONObject(liStatusJson)
        }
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
        // Stored prompts take precedence over the defaults in labels.config. The stored age gate
        // is always marked show=true and wrapped under "prePrompt", so both sources are read the
        // same way below. A default age gate without prePrompt leaves the theme unset.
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
            val defaults = labels.config as JSONObject
            if (defaults.has("prompts")) {
                val defaultPrompts = defaults.getJSONObject("prompts")
                if (defaultPrompts.has("ageGate")) {
                    ageGate = defaultPrompts.optJSONObject("ageGate")
                }
            }
        }
        val ageGateTheme = g_2(0)
        if (ageGate != null && ageGate.has("prePrompt")) {
            val prePrompt = ageGate.optJSONObject("prePrompt")
            if (prePrompt != null) {
                if (prePrompt.has("show")) {
                    ageGateTheme.b = prePrompt.optString("show")
                }
                if (prePrompt.has("showLogo")) {
                    ageGateTheme.e = prePrompt.optBoolean("showLogo")
                }
                if (prePrompt.has("logoUrl")) {
                    ageGateTheme.c = prePrompt.optString("logoUrl")
                }
                if (prePrompt.has("titleText")) {
                    val title = c_2()
                    if (prePrompt.has("titleText")) {
                        title.g = prePrompt.getString("titleText")
                    }
                    ageGateTheme.f = title
                }
                if (prePrompt.has("descriptionText")) {
                    val description = c_2()
                    if (prePrompt.has("descriptionText")) {
                        description.g = prePrompt.getString("descriptionText")
                    }
                    ageGateTheme.g = description
                }
                if (prePrompt.has("primaryButtonText")) {
                    ageGateTheme.h = CmpContext.readButton("primaryButtonText", prePrompt)
                }
                if (prePrompt.has("secondaryButtonText")) {
                    ageGateTheme.i = CmpContext.readButton("secondaryButtonText", prePrompt)
                }
            }
        }
        (entries as MediaSupport).javaClass
        // Without a permission theme, the age-gate theme is returned on its own.
        if (theme == null) {
            return ageGateTheme
        }
        // The logo URL and logo flag always come from the age gate and overwrite whatever the
        // theme had. Title, description and buttons are merged by MediaSupport instead.
        theme.c = ageGateTheme.c as String?
        theme.e = ageGateTheme.e
        val backgroundColor = theme.d as String?
        if (backgroundColor != null && !com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
            theme.d = backgroundColor
        }
        val title = theme.f as c_2?
        MediaSupport.mergeText(title, ageGateTheme.f as c_2?)
        theme.f = title
        val description = theme.g as c_2?
        MediaSupport.mergeText(description, ageGateTheme.g as c_2?)
        theme.g = description
        val giveConsent = theme.h as d_2?
        MediaSupport.mergeButton(giveConsent, ageGateTheme.h as d_2?)
        theme.h = giveConsent
        val cancelConsent = theme.i as d_2?
        MediaSupport.mergeButton(cancelConsent, ageGateTheme.i as d_2?)
        theme.i = cancelConsent
        return theme
    }

    @Throws(JSONException::class)
    fun buildPurposesUi(
        preferenceThemeHelper: com.lansano.otpublishers.headless.Internal.Helper.g_2,
        position: Int,
    ): g_2 {
        val config = (source as AccessibilityLabels).readConfig()
        (label as PurposeReader).javaClass
        val uiServerData = preferenceThemeHelper.a.e().getString("OT_UC_PURPOSES_UI_SERVER_DATA", "")
        val purposeServerData = preferenceThemeHelper.a.e().getString("OT_UC_PURPOSES_PURPOSE_SERVER_DATA", "")
        val purposes = JSONArray()
        var savePreferencesButton: JSONObject? = null
        var ucpData: JSONObject? = null
        try {
            // If this parse fails, ucpData stays null and the !! after the catch throws
            // NullPointerException. If a later step fails, ucpData is kept without a purposes
            // array.
            ucpData = JSONObject(uiServerData!!)
            val topicsLabel = ucpData.optJSONObject("general")!!.optString("topicsLabel", "topics")
            val purposeData = JSONObject(purposeServerData!!)
            var topics: JSONArray? = null
            for (index in 0 until purposeData.length()) {
                // The topics array returned for one index is passed into the next call.
                topics = preferenceThemeHelper.d(purposes, topicsLabel, purposeData, topics, index)
                OTLogger.c(3, "UCPurposesDataHandler", "UCP purpose array :$purposes")
            }
            ucpData.put("purposes", purposes)
            OTLogger.c(3, "UCPurposesDataHandler", "UCP Object :$ucpData")
        } catch (e: JSONException) {
            com.valtator.google.c_2.w("Error in constructing Purposes data :", e, 6, "UCPurposesDataHandler")
        }
        val purposesUi = g_2(1)
        if (ucpData!!.has("general")) {
            val general = ucpData.getJSONObject("general")
            if (general.has("show")) {
                purposesUi.b = general.getString("show")
            }
            val options = general.optString("options", "")
            purposesUi.c = if (com.lansano.otpublishers.headless.Internal.a_2.p(options)) "Options" else options
            if (general.has("pageHeader")) {
                purposesUi.d = if (com.lansano.otpublishers.headless.Internal.a_2.p(general.getString("pageHeader"))) {
                    "Consent Purposes"
                } else {
                    general.getString("pageHeader")
                }
            }
        }
        if (config.has("general")) {
            val general = config.getJSONObject("general")
            if (general.has("showOTLogo")) {
                purposesUi.e = general.getBoolean("showOTLogo")
            }
        }
        val summary = config.getJSONObject("summary")
        // Title and description start from the config summary. Server text and show flags override
        // them when present.
        val title = TextParser.readText(position, "title", summary)
        if (ucpData.has("title")) {
            val titleJson = ucpData.getJSONObject("title")
            if (titleJson.has("text")) {
                title.g = titleJson.getString("text")
            }
            if (titleJson.has("show")) {
                title.f = titleJson.getString("show")
            }
        }
        purposesUi.f = title
        val description = TextParser.readText(position, "description", summary)
        if (ucpData.has("description")) {
            val descriptionJson = ucpData.getJSONObject("description")
            if (descriptionJson.has("text")) {
                description.g = descriptionJson.getString("text")
            }
            if (descriptionJson.has("show")) {
                description.f = descriptionJson.getString("show")
            }
        }
        purposesUi.g = description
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
                val button: d_2
                // A savePreferencesButton in config replaces the server button's radius and font.
                // The server text is applied to whichever button is used. Neither is read unless
                // the server data has buttons.
                if (savePreferencesButton != null) {
                    button = TextParser.readButton(savePreferencesButton, position)
                } else {
                    button = d_2()
                    try {
                        if (saveChoice.has("borderRadius")) {
                            button.f = saveChoice.getString("borderRadius")
                        }
                        if (saveChoice.has("text")) {
                            button.g = saveChoice.getString("text")
                        }
                        button.a = TextParser.readFont(saveChoice)
                    } catch (e: JSONException) {
                        com.valtator.google.c_2.w("Error in parsing button property :", e, 6, "OneTrust")
                    }
                }
                if (saveChoice.has("text")) {
                    button.g = saveChoice.getString("text")
                }
                purposesUi.h = button
            }
        }
        if (ucpData.has("purposes")) {
            val purposeArray = ucpData.getJSONArray("purposes")
            val list = ArrayList<Any>()
            for (i in 0 until purposeArray.length()) {
                val purpose = com.lansano.otpublishers.headless.UI.DataModels.c_2()
                // A purpose that fails to parse is logged and skipped; the others are kept in
                // order.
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
            purposesUi.i = list
            OTLogger.c(3, "OneTrust", "MOBILE_DATA_TITLE" + (purposesUi.i as ArrayList<*>))
        }
        return purposesUi
    }

    @Throws(JSONException::class)
    fun buildVendorListUi(layout: Int): com.lansano.otpublishers.headless.UI.UIProperty.k {
        val baseUi = (host as n_2).v()
        val labels = source as AccessibilityLabels
        labels.javaClass
        val vendorUi = com.lansano.otpublishers.headless.UI.UIProperty.k()
        val config = labels.readConfig()
        val vendorList = if (config.has("vendorList")) config.getJSONObject("vendorList") else null
        if (config.has("general")) {
            val general = config.getJSONObject("general")
            vendorUi.a = ColorPicker.pick(
                layout, general.optString("backgroundColor"), general.optString("backgroundColorDark")
            )
            vendorUi.b = ColorPicker.pick(
                layout, general.optString("lineBreakColor"), general.optString("lineBreakColorDark")
            )
        }
        if (config.has("summary")) {
            val summary = config.getJSONObject("summary")
            if (summary.has("description")) {
                vendorUi.l = AccessibilityLabels.readTextProperty(
                    summary.getJSONObject("description"), layout, "textColor", "textColorDark", "fontSize"
                )
            }
        }
        if (config.has("purposeListItem")) {
            val item = config.getJSONObject("purposeListItem")
            val titleText = AccessibilityLabels.readTextProperty(
                item, layout, "titleTextColor", "titleTextColorDark", "titleFontSize"
            )
            vendorUi.k = titleText
            val titleColor = ColorPicker.pick(
                layout, item.optString("titleTextColor"), item.optString("titleTextColorDark")
            )
            vendorUi.e = titleColor
            // One title property object fills k, p and q, so a change to one shows in all three.
            vendorUi.p = titleText
            vendorUi.o = titleColor
            vendorUi.q = titleText
        }
        if (config.has("buttons")) {
            val buttons = config.getJSONObject("buttons")
            if (buttons.has("savePreferencesButton")) {
                vendorUi.r = TextParser.readButton(buttons.getJSONObject("savePreferencesButton"), layout)
            }
        }
        // Filter colors, the search bar and the list item are read only when config has
        // vendorList.general. The list item also needs purposeListItem.
        if (vendorList != null && vendorList.has("general")) {
            val general = vendorList.getJSONObject("general")
            if (general != null && general.has("filter")) {
                val filter = general.getJSONObject("filter")
                vendorUi.d = ColorPicker.pick(layout, filter.optString("color"), filter.optString("colorDark"))
                vendorUi.c = ColorPicker.pick(layout, filter.optString("onColor"), filter.optString("onColorDark"))
            }
            if (general != null && general.has("searchBar")) {
                vendorUi.n = AccessibilityLabels.readSearchBar(general.getJSONObject("searchBar"), layout)
            }
            if (config.has("purposeListItem")) {
                vendorUi.m = AccessibilityLabels.readListItem(config.getJSONObject("purposeListItem"), layout)
            }
        }
        (entries as MediaSupport).javaClass
        return MediaSupport.mergeVendorList(baseUi, vendorUi)
    }

    fun buildMessageController(): MessageComposer {
        // An activity or a fragment host is required. When both are set, the activity is used for
        // both the attachment launcher and the input tracker.
        val activityHost = entries as BaseActivity?
        if (activityHost == null && (storage as BaseFragment?) == null) {
            throw IllegalArgumentException(
                "Activity and/or Fragment hosts are missing. See #host(BaseActivity), #host(BaseFragment)"
            )
        }
        val attachHandler: ResultHandler?
        val attachController: AttachmentController?
        if ((host as View?) != null && (source as AttachmentPicker?) != null) {
            attachHandler = ResultHandler(this, 16)
            val launcher = if (activityHost != null) {
                ActivityHosts.from(activityHost)
            } else {
                FragmentHosts.from(storage as BaseFragment)
            }
            attachController = AttachmentController(host as View, launcher, attachHandler)
        } else {
            attachController = null
            attachHandler = null
        }
        val messageView = label as EditText?
            ?: throw IllegalArgumentException("Message EditText view is missing. See #messageView(EditText)")
        val callback = MessageCallback()
        val activity = entries as BaseActivity?
        val tracker: InputTracker
        if (activity != null) {
            val binding = ActivityInputTracker(activity, callback)
            val lifecycle = activity.lifecycle
            // In both branches, the tracker's observer is added to the lifecycle before the
            // tracker is attached to the message view.
            lifecycle.a(binding.observer)
            tracker = InputTrackers.attach(messageView, activity.lifecycle, binding)
        } else {
            val fragment = storage as BaseFragment
            val binding = FragmentInputTracker(fragment, callback)
            val lifecycle = fragment.lifecycle
            lifecycle.a(binding.observer)
            tracker = InputTrackers.attach(messageView, fragment.lifecycle, binding)
        }
        val controller = MessageComposer(
            label as EditText, extra as MessageFormatter?, callback, tracker, attachController, attachHandler
        )
        // The adapter and the attach action both need the controller, so they are wired after it
        // is built. Until then the callback has no target.
        callback.target = MessageCallbackAdapter(controller)
        if (attachHandler != null) {
            attachHandler.callback = ComposerAction(controller, 18)
        }
        return controller
    }

    @Throws(JSONException::class)
    fun buildBannerProperties(): BannerProperties {
        val leftContainer = host as n_2
        val baseProperties = leftContainer.q()
        val labels = source as AccessibilityLabels
        labels.javaClass
        val property = BannerProperties(1)
        val colorsJson = labels.readConfig()
        val hasGeneral = colorsJson.has("general")
        val themeMode = labels.themeMode
        if (hasGeneral) {
            val generalColorsJson = colorsJson.getJSONObject("general")
            var backgroundColor = generalColorsJson.optString("backgroundColor")
            val backgroundColorDark = generalColorsJson.optString("backgroundColorDark")
            var inactiveColor = ""
            // Theme mode 11 takes only the dark value and falls back to "", not to the light
            // value. Any other mode takes the light value. The toggle colors below follow the same
            // rule.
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
        // When summary.title has a fontSize, it replaces the font size read from the list item, on
        // this title property only.
        if (colorsJson.has("purposeListItem")) {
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
                            val font = titleText.c as com.lansano.otpublishers.headless.UI.UIProperty.f_2
                            font.c = fontSize
                            titleText.c = font
                        }
                    }
                }
            }
            property.titleTextProperty = titleText
        }
        if (colorsJson.has("purposeListItem")) {
            val item = colorsJson.getJSONObject("purposeListItem")
            property.itemTitleTextProperty = AccessibilityLabels.readTextProperty(
                item, themeMode, "titleTextColor", "titleTextColorDark", "titleFontSize"
            )
            property.itemProperty = AccessibilityLabels.readItemProperty(item, themeMode)
        }
        if (colorsJson.has("summary")) {
            val summary = colorsJson.getJSONObject("summary")
            if (summary.has("description")) {
                val descriptionJson = summary.getJSONObject("description")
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
                property.descriptionTextColor = descriptionText.e as String?
            }
        }
        if (colorsJson.has("links")) {
            val links = colorsJson.getJSONObject("links")
            if (links.has("policyLink")) {
                val policyLink = links.getJSONObject("policyLink")
                val policyLinkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
                val detailPolicyLinkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
                val listPolicyLinkProperty = AccessibilityLabels.readLink(policyLink, themeMode, false)
                property.policyLinkProperty = policyLinkProperty
                property.detailPolicyLinkProperty = detailPolicyLinkProperty
                property.listPolicyLinkProperty = listPolicyLinkProperty
            }
        }
        val otherProperty = leftContainer.o()
        (entries as MediaSupport).javaClass
        return MediaSupport.mergeBanner(baseProperties, property, otherProperty)
    }

    fun getNextCallAdapter(returnType: Type?, annotations: Array<out Annotation>?): CallWrapper {
        Objects.requireNonNull(returnType, "returnType == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val factories = storage as List<Any?>
        // Only factories after the first null in the list are tried. With no null, indexOf returns
        // -1 and the scan starts at 0. For example, [a, null, b, c] tries b and then c.
        var start = factories.indexOf(null) + 1
        val count = factories.size
        for (i in start until count) {
            val adapter = (factories[i] as CallWrapperFactory).create(returnType, annotations)
            if (adapter != null) {
                return adapter
            }
        }
        // The message lists only the factories that were tried, in the order they were tried.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType)
        builder.append(".\n  Tried:")
        val total = factories.size
        while (start < total) {
            builder.append("\n   * ")
            builder.append((factories[start] as CallWrapperFactory).javaClass.name)
            start++
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun create(service: Class<*>): Any {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // This is a breadth-first walk over the service and every interface it extends, so a
        // generic interface anywhere above the service is rejected too.
        val check = ArrayDeque<Class<*>>(1)
        check.add(service)
        while (!check.isEmpty()) {
            val candidate = check.removeFirst()
            if (candidate.typeParameters.size != 0) {
                val builder = StringBuilder("Type parameters are unsupported on ")
                builder.append(candidate.name)
                // The root service name is added when the generic type is an inherited interface,
                // to show how that type was reached.
                if (candidate != service) {
                    builder.append(" which is an interface of ")
                    builder.append(service.name)
                }
                throw IllegalArgumentException(builder.toString())
            }
            Collections.addAll(check, *candidate.interfaces)
        }
        // Each call returns a new proxy. Its methods are handled by a ServiceInvocationHandler
        // that holds this holder and the service.
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service), ServiceInvocationHandler(this, service))
    }

    @Throws(JSONException::class)
    fun buildPreferenceCenterUi(): com.lansano.otpublishers.headless.UI.UIProperty.l_2 {
        val leftContainer = host as n_2
        val baseUi = leftContainer.w()
        val labels = source as AccessibilityLabels
        labels.javaClass
        val detailUi = com.lansano.otpublishers.headless.UI.UIProperty.l_2()
        val config = labels.readConfig()
        val hasGeneral = config.has("general")
        val themeMode = labels.themeMode
        if (hasGeneral) {
            val general = config.getJSONObject("general")
            detailUi.a = ColorPicker.pick(
                themeMode, general.optString("backgroundColor"), general.optString("backgroundColorDark")
            )
            val activeColor = ColorPicker.pick(
                themeMode, general.optString("toggleActiveColor"), general.optString("toggleActiveColorDark")
            )
            val inactiveColor = ColorPicker.pick(
                themeMode, general.optString("toggleInactiveColor"), general.optString("toggleInactiveColorDark")
            )
            detailUi.b = activeColor
            detailUi.c = inactiveColor
        }
        if (config.has("summary")) {
            val summary = config.getJSONObject("summary")
            if (summary.has("description")) {
                val descriptionJson = summary.getJSONObject("description")
                val textProperty = AccessibilityLabels.readTextProperty(
                    descriptionJson, themeMode, "textColor", "textColorDark", "fontSize"
                )
                // One text property object fills g, f, h and i, so those four stay identical.
                detailUi.g = textProperty
                detailUi.f = textProperty
                detailUi.h = textProperty
                detailUi.i = textProperty
                detailUi.k = ColorPicker.pick(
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
            detailUi.j = AccessibilityLabels.readLink(policyLink, themeMode, false)
        }
        if (config.has("summary")) {
            val summary = config.getJSONObject("summary")
            if (summary.has("title")) {
                summaryTitle = summary.getJSONObject("title")
            }
        }
        val titleText = c_2()
        // The title font comes from summary.title and its color from purposeListItem. Each is left
        // unset when its source is missing.
        if (summaryTitle != null) {
            titleText.c = AccessibilityLabels.readFont("fontSize", summaryTitle)
        }
        if (config.has("purposeListItem")) {
            val item = config.getJSONObject("purposeListItem")
            titleText.e = ColorPicker.pick(
                themeMode, item.optString("titleTextColor"), item.optString("titleTextColorDark")
            )
        }
        detailUi.e = titleText
        val otherProperty = leftContainer.o()
        (entries as MediaSupport).javaClass
        return MediaSupport.mergeDetail(baseUi, detailUi, otherProperty)
    }

    fun getEntry(key: String): CachedEntry? = (host as HashMap<String, CachedEntry>)[key]

    /**
     * A new entry gets the next free id, is marked in the new-id set and is reported to the store.
     * An existing entry is returned unchanged.
     */
    fun getOrCreateEntry(key: String): CachedEntry {
        val keyToContent = host as HashMap<String, CachedEntry>
        val existing = keyToContent[key]
        if (existing == null) {
            val idToKey = source as SparseArray<String?>
            val id = newEntry(idToKey)
            val entry = CachedEntry(id, key, EntryMetadata.empty)
            keyToContent[key] = entry
            idToKey.put(id, key)
            (entries as SparseBooleanArray).put(id, true)
            (storage as PreferenceStore).onUpdate(entry)
            return entry
        }
        return existing
    }

    /**
     * Ids are the keys of idToKey, which a SparseArray keeps in ascending order, so the last key
     * is the largest. The next id is normally that key plus one: keys 0, 1, 5 give 6, and an empty
     * array gives 0.
     */
    private fun newEntry(idToKey: SparseArray<*>): Int {
        val size = idToKey.size()
        var index = if (size == 0) 0 else idToKey.keyAt(size - 1) + 1
        if (index < 0) {
            // The next id overflowed; take the smallest id not in use.
            index = 0
            // Walks the keys in order until one differs from its position: keys 0, 1, 3 give 2.
            // With no gap the loop stops at size, one past the last key.
            while (index < size && index == idToKey.keyAt(index)) {
                index++
            }
        }
        return index
    }

    fun removeEntry(key: String) {
        val keyToContent = host as HashMap<String, CachedEntry>
        val entry = keyToContent[key]
        // An entry that still has spans or locked ranges stays in place, so removing its key does
        // nothing. An unknown key is ignored too.
        if (entry != null && entry.spans.isEmpty() && entry.lockedRanges.isEmpty()) {
            keyToContent.remove(key)
            val newIds = entries as SparseBooleanArray
            val id = entry.id
            // This is true only for ids created by getOrCreateEntry since the last storeIndex,
            // because storeIndex clears this set.
            val neverStored = newIds.get(id)
            (storage as PreferenceStore).onRemove(entry, neverStored)
            val idToKey = source as SparseArray<String?>
            if (neverStored) {
                // Not persisted yet, so the id can be dropped right away.
                idToKey.remove(id)
                newIds.delete(id)
                return
            }
            // Keep the id reserved until the removal has been stored.
            idToKey.put(id, null)
            (label as SparseBooleanArray).put(id, true)
        }
    }

    fun getNextRequestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<out Annotation>?,
        methodAnnotations: Array<out Annotation>?,
    ): BodyConverter {
        Objects.requireNonNull(type, "type == null")
        Objects.requireNonNull(methodAnnotations, "methodAnnotations == null")
        val factories = entries as List<Any?>
        // The same null-marker rule applies as for call adapters: [a, null, b] tries only b.
        var start = factories.indexOf(null) + 1
        val count = factories.size
        for (i in start until count) {
            val converter = (factories[i] as BodyConverterFactory).requestBodyConverter(type)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate RequestBody converter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val total = factories.size
        while (start < total) {
            builder.append("\n   * ")
            builder.append((factories[start] as BodyConverterFactory).javaClass.name)
            start++
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun getNextResponseBodyConverter(type: Type?, annotations: Array<out Annotation>?): BodyConverter {
        Objects.requireNonNull(type, "type == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val factories = entries as List<Any?>
        // The same null-marker rule applies. This holder is passed to each factory along with the
        // type and annotations.
        var start = factories.indexOf(null) + 1
        val count = factories.size
        for (i in start until count) {
            val converter = (factories[i] as BodyConverterFactory).responseBodyConverter(type, annotations, this)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate ResponseBody converter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val total = factories.size
        while (start < total) {
            builder.append("\n   * ")
            builder.append((factories[start] as BodyConverterFactory).javaClass.name)
            start++
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Both stores are initialized with the same uid before either is read.
     */
    @Throws(IOException::class)
    fun load(uid: Long) {
        val currentStorage = storage as PreferenceStore
        currentStorage.initialize(uid)
        val previousStorage = extra as PreferenceStore?
        previousStorage?.initialize(uid)
        val exists = currentStorage.exists()
        val idToKey = source as SparseArray<String?>
        val keyToContent = host as HashMap<String, CachedEntry>
        // When the current store has nothing yet but the other store has data, that data is loaded
        // and then written in full to the current store. This is a one-time migration.
        val legacyStorage = extra as PreferenceStore?
        if (!exists && legacyStorage != null && legacyStorage.exists()) {
            (extra as PreferenceStore).load(keyToContent, idToKey)
            currentStorage.storeFully(keyToContent)
        } else {
            currentStorage.load(keyToContent, idToKey)
        }
        // The other store is deleted whether or not it was read. extra is then cleared, so later
        // loads and stores see only the current store.
        val remainingStorage = extra as PreferenceStore?
        if (remainingStorage != null) {
            remainingStorage.delete()
            extra = null
        }
    }

    /**
     * Order matters here. The index is written first, and only then are removed ids freed and the
     * new-id flags cleared. If storeIncremental throws, both sets keep their contents, so the next
     * call sees the same pending changes.
     */
    @Throws(IOException::class)
    fun storeIndex() {
        val keyToContent = host as HashMap<String, CachedEntry>
        (storage as PreferenceStore).storeIncremental(keyToContent)
        val removedIds = label as SparseBooleanArray
        val size = removedIds.size()
        // Ids that removeEntry reserved become reusable by newEntry only here, after the removal
        // has been written.
        for (i in 0 until size) {
            (source as SparseArray<*>).remove(removedIds.keyAt(i))
        }
        removedIds.clear()
        (entries as SparseBooleanArray).clear()
    }

    /**
     * The failure response itself is not read. The OTT data is requested again from the request's
     * URL. The queued call reports to a DownloadCallback built from the handler, SDK and otData
     * given at construction.
     */
    override fun onFailure(response: OTResponse) {
        val request = extra as com.lansano.otpublishers.headless.Internal.Network.g_2
        val url = request.b
        CmpLog.log(4, "Requesting OTT data from : ", url, "NetworkRequestHandler")
        OTLogger.c(4, "NetworkRequestHandler", " OTT data Download : Download OTT data started")
        val call: ServiceCall<String> =
            (source as com.lansano.otpublishers.headless.Internal.Network.a_2).c(url)
        val handler = entries as ResultHandler?
        val sdk = storage as OTPublishersHeadlessSDK?
        val otData = label as String?
        call.enqueue(DownloadCallback(request, otData, handler, sdk, false))
    }

    /**
     * Forwards to the callback stored as host. A holder built with a null callback throws
     * NullPointerException here.
     */
    override fun onSuccess(response: OTResponse) {
        (host as OTCallback).onSuccess(response)
    }

    override fun onTaskResult(controller: ConsentViewController, config: ConsentConfig?) {
        val listener = extra as SurveyClickListener
        val button = host as Button
        button.setOnClickListener(listener)
        // The click listener is set even when the button ends up hidden. With a config, the button
        // text is label's format string filled with the option title, and the option is kept in
        // storage.
        if (config != null) {
            button.visibility = View.VISIBLE
            val option = config.option
            button.text = String.format(label as String, option.title)
            storage = option
            return
        }
        // INVISIBLE keeps the button's space in the layout. storage is cleared so no earlier
        // option stays behind.
        button.visibility = View.INVISIBLE
        storage = null
    }

    fun setSymptoms(value: IntArray) {
        // The same ids in the same order change nothing. The same ids in another order go on, but
        // leave the chips as they are, since only added and dropped ids are acted on.
        if (value.contentEquals(extra as IntArray?)) return
        val oldSymptoms = extra as IntArray
        extra = value
        val length = value.size
        val parent: ViewGroup = entries as ChipGroup

        if (length == 0) {
            // Child 0 of the group is never removed; chips start at index 1. For example, a group
            // with 4 children keeps 1 after 3 are removed.
            val count = parent.childCount - 1
            if (count > 0) {
                parent.removeViews(1, count)
            }
            updateEmptyState()
            return
        }

        val oldIds = oldSymptoms.toHashSet()
        val idSet = value.toHashSet()
        // The walk runs backwards so removing a child does not shift the indices still to visit.
        // Children without an Int tag are kept.
        for (i in parent.childCount - 1 downTo 1) {
            val tag = parent.getChildAt(i).tag as? Int
            if (tag != null && !idSet.contains(tag)) {
                parent.removeViewAt(i)
            }
        }
        for (id in value) {
            // Only ids absent from the previous array get a chip, so existing chips are not
            // rebuilt. An id listed twice in value, and missing before, gets two chips.
            if (!oldIds.contains(id)) {
                val context = (host as View).context
                val name = SymptomNames.getSymptomName(id, context)

                // An id without a name is kept in extra but gets no chip.
                if (name != null && name.length != 0) {
                    val item = SymptomItem(id, name, 0)
                    val view = (label as LayoutInflater).inflate(2131624676, parent, false) as CardView
                    val labelView = view.findViewById<TextView>(2131429259)
                    val removeButton = view.findViewById<ImageButton>(2131429258)
                    // The tag holds the symptom id, which the removal loop above matches against.
                    view.tag = id
                    labelView.text = name
                    removeButton.setOnClickListener(
                        com.lansano.otpublishers.headless.UI.adapter.j_2(3, parent, view, this, item)
                    )
                    parent.addView(view)
                }
            }
        }
        // The empty view follows the new array's size, not the number of chips shown.
        updateEmptyState()
    }

    /**
     * Returns null for an id that is neither handled here nor listed in the source, storage or
     * extra arrays set by the no-argument constructor.
     */
    fun resolveColorStateList(id: Int, context: Context): ColorStateList? {
        if (id == 2131230818) {
            return ContextColors.getColorStateList(context, 2131099669)
        }
        if (id == 2131230864) {
            return ContextColors.getColorStateList(context, 2131099672)
        }
        if (id == 2131230863) {
            // States and colors are matched by index, and ColorStateList uses the first state that
            // matches. The order of the three entries therefore matters.
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val thumbColors = n1_2.d(2130968936, context)
            // A stateful themed list supplies the first and last colors. Otherwise all three
            // colors come from theme attributes.
            if (thumbColors != null && thumbColors.isStateful) {
                val disabledState = n1_2.b
                states[0] = disabledState
                colors[0] = thumbColors.getColorForState(disabledState, 0)
                states[1] = n1_2.e
                colors[1] = n1_2.c(2130968884, context)
                states[2] = n1_2.f
                colors[2] = thumbColors.defaultColor
            } else {
                states[0] = n1_2.b
                colors[0] = n1_2.b(2130968936, context)
                states[1] = n1_2.e
                colors[1] = n1_2.c(2130968884, context)
                states[2] = n1_2.f
                colors[2] = n1_2.c(2130968936, context)
            }
            return ColorStateList(states, colors)
        }
        if (id == 2131230806) {
            return createTintList(n1_2.c(2130968882, context), context)
        }
        if (id == 2131230800) {
            return createTintList(0, context)
        }
        if (id == 2131230805) {
            return createTintList(n1_2.c(2130968880, context), context)
        }
        // 2131230859 and 2131230860 skip the array lookups and share one list.
        if (id != 2131230859 && id != 2131230860) {
            // The arrays are checked in this order, so an id present in several of them takes the
            // first match.
            if (containsId(id, source as IntArray)) {
                return n1_2.d(2130968886, context)
            }
            if (containsId(id, storage as IntArray)) {
                return ContextColors.getColorStateList(context, 2131099668)
            }
            if (containsId(id, extra as IntArray)) {
                return ContextColors.getColorStateList(context, 2131099667)
            }
            if (id == 2131230856) {
                return ContextColors.getColorStateList(context, 2131099670)
            }
            return null
        }
        return ContextColors.getColorStateList(context, 2131099671)
    }

    companion object {

        @JvmStatic
        @Throws(IOException::class)
        fun readCacheMap(input: DataInputStream): EntryMetadata {
            // A negative count makes the loop run zero times, giving an empty map.
            val size = input.readInt()
            val result = HashMap<String, ByteArray>()
            for (i in 0 until size) {
                val key: String = input.readUTF()
                val byteArraySize = input.readInt()
                if (byteArraySize < 0) {
                    throw IOException("Invalid value size: $byteArraySize")
                }
                var bytes = PlatformUtil.emptyByteArray
                var read = 0
                // Grow the buffer chunk by chunk so a bogus size cannot allocate it all at once.
                while (read != byteArraySize) {
                    // Each pass reads at most 10 MiB. A 25 MiB value is read as 10, 10 and 5 MiB,
                    // and the buffer grows to 10, 20 and then 25 MiB. A length of 0 skips the
                    // loop. A stream that ends early makes readFully throw EOFException.
                    val next = minOf(byteArraySize - read, 10 * 1024 * 1024)
                    bytes = bytes.copyOf(read + next)
                    input.readFully(bytes, read, next)
                    read += next
                }
                result[key] = bytes
            }
            return EntryMetadata(result)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeCacheMap(metadata: EntryMetadata, output: DataOutputStream) {
            // Writes the layout that readCacheMap expects: the entry count, then for each entry
            // the UTF key, the value length and the value bytes.
            val entries = (metadata.data as Map<*, *>).entries
            output.writeInt(entries.size)
            for (entry in entries) {
                // writeUTF throws UTFDataFormatException when a key encodes to more than 65535
                // bytes.
                output.writeUTF(entry.key as String)
                val value = entry.value as ByteArray
                output.writeInt(value.size)
                output.write(value)
            }
        }

        @JvmStatic
        fun containsId(id: Int, valueArray: IntArray): Boolean =
            valueArray.any { it == id }

        @JvmStatic
        fun createTintList(tintColor: Int, context: Context): ColorStateList {
            // There are four index-aligned state and color pairs, and the first matching state
            // wins. colors[1] and colors[2] both hold highlightColor composited over tintColor.
            // tintColor itself is the last entry.
            val colors = IntArray(4)
            val highlightColor = n1_2.c(2130968885, context)
            colors[0] = n1_2.b(2130968882, context)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = n1_2.b
            states[1] = n1_2.d
            val pressedColor = ColorMixer.composite(highlightColor, tintColor)
            states[2] = n1_2.c
            val focusedColor = ColorMixer.composite(highlightColor, tintColor)
            states[3] = n1_2.f
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = tintColor
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun createProgressDrawable(
            drawableManager: Q0_2, context: Context, size: Int,
        ): LayerDrawable {
            // Each drawable is drawn into a fill-by-fill ARGB_8888 bitmap unless it is already a
            // bitmap of exactly that size. For example, a fill of 48 gives a 48×48 bitmap of 9216
            // bytes.
            val fill = context.resources.getDimensionPixelSize(size)

            val unfillDrawable = drawableManager.c(context, 2131230861)
            val fillDrawable = drawableManager.c(context, 2131230862)

            val unfillDrawableCopy: BitmapDrawable
            val fillDrawableCopy: BitmapDrawable
            if (unfillDrawable is BitmapDrawable && unfillDrawable.intrinsicWidth == fill && unfillDrawable.intrinsicHeight == fill) {
                fillDrawableCopy = unfillDrawable
                unfillDrawableCopy = BitmapDrawable(fillDrawableCopy.bitmap)
            } else {
                val bitmap: Bitmap? = Bitmap.createBitmap(fill, fill, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                unfillDrawable.setBounds(0, 0, fill, fill)
                unfillDrawable.draw(canvas)
                fillDrawableCopy = BitmapDrawable(bitmap)
                unfillDrawableCopy = BitmapDrawable(bitmap)
            }
            // REPEAT on the x axis tiles the one square image across the drawable's width; the y
            // axis is not tiled.
            unfillDrawableCopy.tileModeX = Shader.TileMode.REPEAT
            val backgroundDrawableCopy: BitmapDrawable
            if (fillDrawable is BitmapDrawable && fillDrawable.intrinsicWidth == fill && fillDrawable.intrinsicHeight == fill) {
                backgroundDrawableCopy = fillDrawable
            } else {
                val bitmap: Bitmap? = Bitmap.createBitmap(fill, fill, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                fillDrawable.setBounds(0, 0, fill, fill)
                fillDrawable.draw(canvas)
                backgroundDrawableCopy = BitmapDrawable(bitmap)
            }
            val layer =
                LayerDrawable(arrayOf<Drawable>(fillDrawableCopy, backgroundDrawableCopy, unfillDrawableCopy))
            // ProgressBar finds its layers by these ids, so the three layers must keep
            // android.R.id.background, secondaryProgress and progress.
            layer.setId(0, android.R.id.background)
            layer.setId(1, android.R.id.secondaryProgress)
            layer.setId(2, android.R.id.progress)
            return layer
        }

        @JvmStatic
        fun applyTint(
            drawable: Drawable, color: Int, tintMode: PorterDuff.Mode?,
        ) {
            // mutate() gives this drawable its own state, so the color filter does not reach other
            // drawables loaded from the same resource.
            drawable.mutate()
                .colorFilter = x_2.c(
                color,
                tintMode ?: x_2.b
            )
        }
    }
}
