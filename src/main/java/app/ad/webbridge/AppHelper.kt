/*
 * Gathers static helpers and one implementation of the navigation, value-listener and span-size
 * interfaces. The helpers detect accessibility and Amazon Fire TV, post delayed accessibility
 * announcements, convert player control visibility to and from JSON, read ad timing into
 * AdSettings, decide consent opt-outs, build spoken labels and rename the Snowplow database files.
 * Each announcement and accessibility check goes through getEnabledAccessibilityManager, which
 * returns null when accessibility is off. The instance methods map the IntValueHelper ordinal of a
 * viewType to a fragment, tag and menu resource, and fill and hide parts of a
 * PostalAddressCaptureFragment. Those fragment methods use !! on its layouts, so they only work
 * once the fragment has set them.
 */
package app.ad.webbridge

import app.adconfig.AdSettings
import app.consent2.IabConsentParser
import app.ads2.ContentWrapper
import android.app.UiModeManager
import android.content.Context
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
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.HideKeyboardOnEditorAction
import com.zennezo.utils.ValueListener
import org.json.JSONException
import org.json.JSONObject
import config.AdRenderSettings
import app.error.PlayerEvent
import app.registry.RegistryFeedFragment
import helpers.IntValueHelper
import navigation.NavigationState
import app.tools.ToolsFragment2
import app.ui.widgets.SpanSizeProvider
import java.io.File
import java.util.Locale

/**
 * kind only changes equals and hashCode: kind 0 uses class-based equality and a fixed hash, and
 * any other value falls back to identity.
 */
open class AppHelper(@JvmField val kind: Int) : NavigationState, ValueListener, SpanSizeProvider {
    companion object {

        @JvmField
        var instance: AppHelper? = null

        @JvmStatic
        fun isAccessibilityEnabled(context: Context): Boolean {
            // A non-null manager means accessibility is switched on, since
            // getEnabledAccessibilityManager returns null otherwise.
            val accessibilityManager = getEnabledAccessibilityManager(context)
            // Fire TV is excluded here, so this and isAccessibleTvDevice are never both true for
            // the same context.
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
            // The !! throws NullPointerException on a null context, so callers must pass one
            // despite the nullable type.
            val uiModeManager =
                context!!.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            val currentModeType = uiModeManager.currentModeType
            val manufacturer = Build.MANUFACTURER
            // Both checks are needed: a television UI mode from another maker, or an Amazon phone
            // or tablet, gives false.
            return currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                    manufacturer.equals("Amazon", ignoreCase = true)
        }

        @JvmStatic
        fun parseControlVisibility(json: JSONObject): AdRenderSettings {
            // Every missing key reads as false, so an empty object leaves each field of the result
            // at its AdRenderSettings() default.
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
            // The map pairs each control with its flag; only true entries change the settings
            // below, and false ones never clear a field.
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
            // HashMap iteration order is not fixed, so each case is written to give the same
            // result in any order.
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
                        // Each of the four submenu cases also turns the controls container on, so
                        // a visible submenu always has its container.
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

                        // This only runs when the container flag is true. With no submenu true it
                        // sets the container false; with any submenu true it ends true whichever
                        // key is visited first. Example: hasPlayerControlsContainer and hasMenu
                        // both true yield true; hasPlayerControlsContainer alone yields false.
                        PlayerEvent.PLAYER_CONTROLS_CONTAINER -> {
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
            // The filled settings are handed to the one-argument AdRenderSettings constructor, and
            // that object is what callers get.
            return AdRenderSettings(settings)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseAdConfig(adsJson: JSONObject?): AdSettings? {
            // A null object gives a null AdSettings instead of one with all values absent.
            if (adsJson == null) {
                return null
            }
            // getInt throws JSONException when startOn or timeBetweenAds holds a value that cannot
            // be read as an int.
            val startOn = if (adsJson.has("startOn")) adsJson.getInt("startOn") else null
            // frequency is kept only when stored as an Int, so a string or fractional value
            // becomes null instead of throwing.
            val frequency = if (adsJson.has("frequency") && adsJson.get("frequency") is Int) adsJson.getInt(
                "frequency"
            ) else null
            val timeBetweenAds = if (adsJson.has("timeBetweenAds")) adsJson.getInt("timeBetweenAds") else null
            val startOnSeek = if (adsJson.has("startOnSeek")) adsJson.getString("startOnSeek") else null
            // AdSettings reads the four values in the four-argument constructor's order.
            return AdSettings(IabConsentParser(startOn, frequency, timeBetweenAds, startOnSeek))
        }

        /**
         * Renames the Snowplow event database and its -wal and -shm files to the given name.
         */
        @JvmStatic
        fun renameSnowplowDatabase(context: Context, name: String) {
            // Only the file names are passed to getDatabasePath; the new names are built in the
            // same directory as the old file.
            val dbFile = context.getDatabasePath("snowplowEvents.sqlite")
            val dbWalFile = context.getDatabasePath("snowplowEvents.sqlite-wal")
            val dbShmFile = context.getDatabasePath("snowplowEvents.sqlite-shm")

            val parent = dbFile.parentFile

            val newDbFile = File(parent, name)
            val newDbWalFile = File(parent, "$name-wal")
            val newDbShmFile = File(parent, "$name-shm")

            // The renames run in order and short-circuit: if the main file fails, the -wal file is
            // not tried, and the -shm file is renamed only after both earlier renames returned
            // true.
            if (dbFile.renameTo(newDbFile) && dbWalFile.renameTo(newDbWalFile)) {
                dbShmFile.renameTo(newDbShmFile)
            }
        }

        @JvmStatic
        fun setTextSafely(layout: TextInputLayout, text: String?) {
            val editText = layout.editText
            // The two-argument setText with false sets the text without filtering, so no
            // suggestion dropdown opens.
            if (editText is AutoCompleteTextView) {
                editText.setText(text, false)
            } else {
                // The !! throws NullPointerException when the layout has no EditText.
                editText!!.setText(text)
            }
        }

        @JvmStatic
        fun controlVisibilityToJson(settings: AdRenderSettings): JSONObject {
            // The keys match those parseControlVisibility reads, so this output can be parsed back
            // into the same flags.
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
            val manager =
                context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            // Returning null when disabled lets every caller test one value for both availability
            // and the enabled state.
            return if (manager.isEnabled) {
                manager
            } else {
                null
            }
        }

        @JvmStatic
        fun joinWithSeparator(first: String?, second: String?): String {
            // Null parts count as empty strings, so the result is never null.
            val newFirst = first ?: ""
            val newSecond = second ?: ""
            // The separator is added only when both parts are non-empty. Example: "Title" and
            // "Sub" give "Title.   Sub", while "Title" and null give "Title".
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
            // The prefix needs all three flags; otherwise only the placeholders are filled.
            // first() and last() throw NoSuchElementException on an empty buttonLabel.
            return if (isInitialured && isBaseDataLoaded && isBaseAlphabetValid) {
                // Example: the label "Filter <X> to <Y>" with buttonLabel "A-F" becomes "Filter A
                // to F", and with selectedText "Selected" becomes "Selected. Filter A to F".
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
            // Example: ariaLabel "Sort" with selectedText "Selected" and all flags true gives
            // "Selected. Sort"; any false flag returns "Sort" unchanged.
            return if (isInitialured && isBaseDataLoaded && isBaseLabelValid) {
                "$selectedText. $ariaLabel"
            } else {
                ariaLabel
            }
        }

        @JvmStatic
        fun announceWithDelay500(context: P_2, message: String) {
            val accessibilityManager = getEnabledAccessibilityManager(context)
            // Nothing is posted when accessibility is off, so the message is dropped instead of
            // queued.
            if (accessibilityManager != null && accessibilityManager.isEnabled) {
                // Posting to the main looper runs the announcer on the main thread whichever
                // thread calls this.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer(
                        message, accessibilityManager, 0
                    ),
                    500L
                )
            }
        }

        @JvmStatic
        fun isIab2Version(iabVersion: String?): Boolean {
            // A null version matches neither string and gives false; the comparison ignores case,
            // so "iab2v2" counts.
            return "IAB2".equals(iabVersion, ignoreCase = true)
                    || "IAB2V2".equals(iabVersion, ignoreCase = true)
        }

        @JvmStatic
        fun isPurposeOptedOut(p: JSONObject, isIab2: Boolean): Boolean {
            // An IAB purpose whose Status contains "always" counts as opted out before either
            // opt-out flag is read.
            if (p.optBoolean("IsIabPurpose") && p.optString("Status", "").contains("always")) {
                return true
            }
            // Non-IAB2 checks only HasConsentOptOut; IAB2 also accepts HasLegIntOptOut. Example:
            // only HasLegIntOptOut true gives false for non-IAB2 and true for IAB2. Missing keys
            // read as false.
            return if (!isIab2) {
                p.optBoolean("HasConsentOptOut")
            } else p.optBoolean("HasConsentOptOut") || p.optBoolean("HasLegIntOptOut")
        }

        @JvmStatic
        fun announceWithDelayLong(context: Context, message: String) {
            // Same gate and main-looper post as announceWithDelay500; only the announcer's third
            // argument differs, and the delay is also 500 ms.
            val accessibilityManager = getEnabledAccessibilityManager(context)
            if (accessibilityManager != null && accessibilityManager.isEnabled) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer(
                        message, accessibilityManager, 2
                    ),
                    500L
                )
            }
        }

        @JvmStatic
        fun announceWithDelayShort(context: Context, message: String) {
            val accessibilityManager = getEnabledAccessibilityManager(context)
            // Shares the gate above, but posts after 100 ms with 1 as the announcer's third
            // argument.
            if (accessibilityManager != null && accessibilityManager.isEnabled) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer(
                        message, accessibilityManager, 1
                    ),
                    100L
                )
            }
        }

        @JvmStatic
        fun isAccessibleTvDevice(context: Context): Boolean {
            // True only on an Amazon television with accessibility on, the case
            // isAccessibilityEnabled rejects.
            return getEnabledAccessibilityManager(context) != null && isAmazonFireTv(context)
        }
    }

    /**
     * Empty hook; initFragment forwards to it, so overriding this changes fragment initialisation.
     */
    open fun onInitialize(savedInstanceState: Bundle?) {}

    /**
     * params is ignored; only the saved state reaches onInitialize.
     */
    open fun initFragment(params: PostalAddressCaptureFragment, savedInstanceState: Bundle?) =
        onInitialize(savedInstanceState)

    /**
     * The cast throws ClassCastException for any fragment that is not a
     * PostalAddressCaptureFragment.
     */
    open fun bindFragment(fragment: Fragment, data: ContentWrapper) =
        bindFormFields(fragment as PostalAddressCaptureFragment, data)

    open fun bindFormFields(fragment: PostalAddressCaptureFragment, data: ContentWrapper) {
        // Each of these layouts must contain an EditText, because setTextSafely requires one. The
        // fields show what the fragment's submit writes: the two name lines in region and locale,
        // the street and unit in the address's line1 and line2.
        setTextSafely(fragment.line1Layout!!, data.data.region)
        // Each !! throws if the fragment has not set that layout yet, so this must run after its
        // views exist.
        setTextSafely(fragment.line2Layout!!, data.data.locale)
        setTextSafely(fragment.addressLayout!!, data.data.settings.line1)
        setTextSafely(fragment.unitLayout!!, data.data.settings.line2)
        // The country default is chosen after the text fields are filled.
        fragment.selectDefaultCountry()
    }

    open fun setupViews(fragment: PostalAddressCaptureFragment, view: View, savedInstanceState: Bundle?) {
        // The country code comes from the view's context and goes to onVendorSelected before both
        // states are cleared.
        val addressSyncHelper = fragment.addressSyncHelper!!
        addressSyncHelper.onVendorSelected(CommonUtils.getCountryCode(view.context))
        addressSyncHelper.stateOfResidence = null
        addressSyncHelper.mailingState = null
        // The district, postal, city, region and state fields and the mailing-address checkbox are
        // hidden, so only the layouts bindFormFields fills stay visible.
        fragment.districtLayout!!.visibility = View.GONE
        fragment.postalLayout!!.visibility = View.GONE
        fragment.cityLayout!!.visibility = View.GONE
        fragment.regionLayout!!.visibility = View.GONE
        fragment.stateLayout!!.visibility = View.GONE
        fragment.useAsMailingCheckBox!!.visibility = View.GONE
        // The unit field is the only one given HideKeyboardOnEditorAction.
        fragment.unitLayout!!.editText!!.setOnEditorActionListener(HideKeyboardOnEditorAction())
    }

    /**
     * Views are set up here, where the fragment's view exists, which the !! accesses in setupViews
     * depend on.
     */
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
     * The ordinal comes from IntValueHelper, not from viewType directly. Ordinal 4 also gets an
     * arguments Bundle with FORCE_ENABLED set to false.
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

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            // With kind 0, any object of exactly class AppHelper is equal, whatever its kind;
            // subclasses are not.
            0 -> this === other || (other != null && AppHelper::class.java == other.javaClass)
            else -> super.equals(other)
        }
    }

    // The grid's column of the item (DividerDecoration draws no vertical line before column 0).
    override fun getSpanSize(holder: K0_2): Int =
        (holder.itemView.layoutParams as androidx.recyclerview.widget.GridLayoutManager.LayoutParams).spanIndex

    override fun hashCode(): Int {
        return when (kind) {
            // All kind-0 instances share one fixed hash, which matches the class-based equality
            // above.
            0 -> "T7.k".hashCode()
            else -> super.hashCode()
        }
    }

    override fun getMenuRes(viewType: Int): Int = when (IntValueHelper.ordinal(viewType)) {
        // Ordinals 5, 6, 8 and 9 get their own menu; all other ordinals, including 4, share the
        // last value.
        5 -> 2131755009
        6 -> 2131755016
        8 -> 2131755017
        9 -> 2131755015
        else -> 2131755018
    }

    /**
     * Returns the same resource whatever the state.
     */
    override fun resolveMenuRes(): Int = 2131755037

    override fun onNotify(listener: Any?, value: Any?) {
        // The cast throws ClassCastException unless listener is a FragmentLifecycleListener; value
        // is ignored.
        val l = listener as FragmentLifecycleListener
        l.onResume()
    }

    override fun getFragmentTag(viewType: Int): String = when (IntValueHelper.ordinal(viewType)) {
        // Ordinal 8 takes its tag from ToolsFragment2.TAG, and the other known ordinals use fixed
        // strings.
        4 -> "com.zennezo.ui.fragment.K3"
        5 -> "com.zennezo.ui.fragment.g0"
        6 -> "com.zennezo.ui.fragment.O2"
        8 -> ToolsFragment2.TAG
        9 -> "n7.l"
        else -> "T7.k" + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(viewType)
    }

    /**
     * Always 5, whatever the kind.
     */
    override fun getVersion(): Int = 5
}
