/*
 * Maps each position, through IntValueHelper.ordinal, to an item number and answers for that item
 * whether it has a menu, which fragment and tag it uses and which integer resource goes with it.
 * Only items 0, 5, 6, 8 and 9 get their own answers; the others fall back to defaults or throw. As
 * a value listener it starts the FragmentLifecycleListener it is notified with. Its companion
 * holds stateless helpers for view styling, accessibility, bottom sheet sizing and theming from
 * stored preferences. It also holds converters between org.json objects and ad break and playlist
 * item models, where the readers and writers use the same keys so the two sides stay in step.
 */
package app.ad.webbridge

import com.qualalia.view.R
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ValueListener
import com.zennezo.utils.ViewActionListener
import navigation.NavigationState
import app.helpers.ConfigHelpers
import app.registry.RegistryFeedFragment
import app.support.LazyConsentCueHolder
import app.tools.ToolsFragment2
import app.util2.AppUtils
import app.consent.util.IntentActions
import ads.AdBreak
import ads.AdParams
import helpers.IntValueHelper
import payload.ParsedJsonResult
import spans.BadgeSpan
import spans.LinkSpan
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * kind only changes equality: with kind 0 every AppUiHelper counts as equal, and with any other
 * value identity is used.
 */
class AppUiHelper(@JvmField val kind: Int) : NavigationState,
    ValueListener {

    /**
     * Must accept exactly the items that createFragment handles, because a position accepted here
     * but unknown there would make createFragment throw.
     */
    override fun hasMenu(position: Int): Boolean {
        val itemId = IntValueHelper.ordinal(position)
        return when (itemId) {
            0 -> true
            5 -> true
            6 -> true
            8 -> true
            9 -> true
            else -> false
        }
    }

    /**
     * Only the items accepted by hasMenu (0, 5, 6, 8 and 9) have a fragment; any other
     * item throws.
     */
    override fun createFragment(position: Int): Fragment {
        // Positions are never compared directly; only the item number that ordinal returns for
        // them is matched.
        val itemId = IntValueHelper.ordinal(position)
        return when (itemId) {
            0 -> {
                // A capacity of one is enough because only the week extra is stored.
                val bundle = Bundle(1)
                // Item 0 passes -1 as the summary fragment's week, which it replaces with the
                // current week.
                bundle.putInt(IntentActions.EXTRA_WEEK, -1)
                val fragment: Fragment = PregnancySummaryFragment()
                fragment.arguments = bundle
                fragment
            }
            5 -> TabbedFragment()
            6 -> SettingsFragment()
            8 -> ToolsFragment2()
            9 -> RegistryFeedFragment()
            else -> throw UnsupportedOperationException(
                "No fragment for item: " + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(position)
            )
        }
    }

    /**
     * Items without their own case, including item 0, share the default value in the else branch.
     */
    override fun getMenuRes(position: Int): Int {
        return when (IntValueHelper.ordinal(position)) {
            5 -> 2131755009
            6 -> 2131755016
            8 -> 2131755017
            9 -> 2131755015
            else -> 2131755014
        }
    }

    /**
     * Tags are fixed strings per item, so a fragment for the same item can be found again by tag;
     * item 8 reuses the tag its fragment class declares.
     */
    override fun getFragmentTag(position: Int): String {
        val itemId = IntValueHelper.ordinal(position)
        return when (itemId) {
            0 -> "com.zennezo.ui.fragment.U1"
            5 -> "com.zennezo.ui.fragment.g0"
            6 -> "com.zennezo.ui.fragment.O2"
            8 -> ToolsFragment2.TAG
            9 -> "n7.l"
            else -> "T7.j" + com.lansano.otpublishers.headless.Internal.Helper.b_2.B(position)
        }
    }

    override fun resolveMenuRes(): Int = 2131755036

    override fun getVersion(): Int = 1

    /**
     * The class check with == means a subclass instance never equals a kind-0 instance, even
     * though both are AppUiHelper.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> this === other || (other != null && AppUiHelper::class.java == other.javaClass)
            else -> super.equals(other)
        }
    }

    /**
     * Kind 0 returns one constant hash for every instance, which keeps hashCode consistent with
     * the class-based equals above.
     */
    override fun hashCode(): Int {
        return when (kind) {
            0 -> "T7.j".hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * The state argument is ignored, and a subject that is not a FragmentLifecycleListener makes
     * the cast throw ClassCastException.
     */
    override fun onNotify(subject: Any?, state: Any?) {
        (subject as FragmentLifecycleListener).onStart()
    }

    companion object {
        @JvmField
        var instance: AppUiHelper? = null

        /**
         * Adds a visible TextView of zero width and height that carries the group text and points
         * labelFor at the given view id. The label is not shown on screen but can still be read as
         * that view's label. A null layout adds nothing.
         */
        @JvmStatic
        fun addLabelView(context: Context, groupType: String?, buttonsLayout: ViewGroup?, labelForId: Int) {
            if (buttonsLayout == null) return
            val groupLabel = TextView(context)
            groupLabel.visibility = View.VISIBLE
            groupLabel.height = 0
            groupLabel.width = 0
            groupLabel.text = groupType
            buttonsLayout.addView(groupLabel)
            groupLabel.labelFor = labelForId
        }

        @JvmStatic
        fun setCheckboxTint(view: CompoundButton, tintColor: Int, disabledTintColor: Int) {
            // ColorStateList uses the first state set that matches, so the empty set, which
            // matches every state, must come last or it would hide the checked entry.
            val colorStateList = arrayOf<IntArray>(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val myList = intArrayOf(tintColor, disabledTintColor)
            val myColorStateList = ColorStateList(colorStateList, myList)
            view.buttonTintList = myColorStateList
        }

        @JvmStatic
        fun setBackgroundColorIfValid(view: View, backgroundColor: String?) {
            // Color.parseColor accepts forms such as #RRGGBB or a known color name and throws
            // IllegalArgumentException for anything else, so the string must be one of those
            // whenever p lets it through.
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
                view.setBackgroundColor(Color.parseColor(backgroundColor))
            }
        }

        @JvmStatic
        fun applyRtlLayout(context: Context, logTag: String?, view: View) {
            val useRtlFlag = AppUtils.getUseRtlFlag(context)
            ConfigHelpers.logMessage(Log.DEBUG, "useRTL: ", logTag, useRtlFlag)
            // Only ever switches to RTL; when the flag is false the view keeps whatever direction
            // it already had.
            if (useRtlFlag) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        }

        @JvmStatic
        fun setTextWithLinks(htmlText: CharSequence?, textView: TextView, actionListener: ViewActionListener) {
            // Null or empty text gives a null builder, so the TextView is cleared and no link
            // handling is applied.
            val sb: SpannableStringBuilder? =
                if (htmlText.isNullOrEmpty()) null else SpannableStringBuilder(htmlText)
            val hasLinks: Boolean = if (sb != null) {
                // The boolean result decides both whether badges are added and whether a movement
                // method is installed.
                CommonUtils.replaceUrlSpans(sb, actionListener)
            } else {
                false
            }
            if (hasLinks && sb != null) {
                val context: Context = textView.context
                val spans: Array<LinkSpan> = sb.getSpans(
                    0, sb.length, LinkSpan::class.java
                )
                val length = spans.size
                // Each LinkSpan gets a BadgeSpan over the same start, end and flags, so both spans
                // cover the same characters.
                for (i in 0 until length) {
                    val span = spans[i]
                    val start: Int = sb.getSpanStart(span)
                    val end: Int = sb.getSpanEnd(span)
                    val flags: Int = sb.getSpanFlags(span)
                    sb.setSpan(BadgeSpan(context, 2131296261), start, end, flags)
                }
            }
            textView.text = sb
            if (hasLinks) {
                // LinkMovementMethod is what makes the spans respond to taps. When there are no
                // links the current movement method is left unchanged.
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        @JvmStatic
        fun expandBottomSheet(context: Context?, bottomSheetDialog: BottomSheetDialog) {
            // Without the design bottom sheet frame, for example before the dialog content exists,
            // the method returns and changes nothing.
            val frameLayout = bottomSheetDialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            ) as FrameLayout? ?: return
            val bottomSheetBehavior = BottomSheetBehavior.from(frameLayout)
            val layoutParams = frameLayout.layoutParams
            var windowHeight = 0
            if (context != null) {
                val displayMetrics = DisplayMetrics()
                (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
                windowHeight = displayMetrics.heightPixels
            }
            // The sheet is sized to two thirds of the window. For example, a height of 1920 px
            // gives 1280 px, and a null context leaves the height at 0.
            layoutParams?.height = windowHeight * 2 / 3
            frameLayout.layoutParams = layoutParams
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // measuredHeight comes from the last measure pass, not from the height just assigned.
            bottomSheetBehavior.peekHeight = frameLayout.measuredHeight
        }

        @JvmStatic
        fun isAccessibilityEnabled(context: Context): Boolean {
            val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val isAccessibilityEnabled = am.isEnabled
            // Only the enabled case is logged; the result is returned either way.
            if (isAccessibilityEnabled) {
                OTLogger.c(Log.DEBUG, "OneTrust", "isAccessibilityEnabled - true")
            }
            return isAccessibilityEnabled
        }

        @JvmStatic
        fun parsePlaylistItem(adTagUrl: String?, item: JSONObject): ParsedJsonResult {
            val parsedData = LazyConsentCueHolder(13)
            // optString with a null fallback yields null when the key is missing, so a missing
            // file stays null rather than becoming an empty string.
            var file: String? = item.optString("file", null)
            if (file != null) {
                // The match ignores case because the lowercased copy is searched. Only the first
                // occurrence is replaced. For example, file "v/MEDIAID/a" with adTagUrl "42"
                // becomes "v/42/a".
                val index: Int = file.lowercase(Locale.US).indexOf("mediaid")
                if (index >= 0 && adTagUrl != null) {
                    val republishStart: String = file.substring(0, index)
                    val republishEnd: String = file.substring(index + "mediaid".length)
                    // Replace the "mediaid" placeholder in the file URL
                    file = republishStart + adTagUrl + republishEnd
                }
            }
            parsedData.file = file
            parsedData.onComplete = item.optString("oncomplete", null)
            parsedData.onClick = item.optString("onclick", null)
            parsedData.autoplayMessage = item.optString("autoplaymessage", null)
            // The timer is only assigned when the key is present. The fallback of 10 is used only
            // when the value is present but cannot be read as an int.
            if (item.has("autoplaytimer")) {
                parsedData.autoplayTimer = item.optInt("autoplaytimer", 10)
            }
            return ParsedJsonResult(parsedData)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseAdsList(ads: JSONArray): ArrayList<AdBreak?> {
            val adsList = ArrayList<AdBreak?>()
            // Ads are kept in array order. getJSONObject throws JSONException, ending the whole
            // parse, if any element is not an object.
            for (i in 0..<ads.length()) {
                adsList.add(parseAd(ads.getJSONObject(i)))
            }
            return adsList
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseAd(json: JSONObject?): AdBreak? {
            if (json == null) {
                return null
            }
            val adParams = AdParams(0)
            // Both shapes are accepted: tags may sit inside a nested "ad" object or directly on
            // the ad break object.
            if (json.has("ad")) {
                parseTags(json.getJSONObject("ad"), adParams)
            } else {
                parseTags(json, adParams)
            }
            adParams.offset = json.optString("offset", null)
            adParams.skipOffset =
                if (json.has("skipoffset")) json.getInt("skipoffset") else null
            val adTypeString = json.optString("type")
            var adType = 1
            // A missing type gives an empty string and keeps LINEAR (1). For example, "nonlinear"
            // becomes 2, while "overlay" throws inside the try, is logged and falls back to 1.
            if (adTypeString.isNotEmpty()) {
                try {
                    val upperType = adTypeString.uppercase(Locale.US)
                    when (upperType) {
                        "LINEAR" -> adType = 1
                        "NONLINEAR" -> adType = 2
                        else -> throw IllegalArgumentException(
                            "No enum constant com.jwplayer.pub.api.media.ads.AdType.$upperType"
                        )
                    }
                } catch (e: Exception) {
                    Log.e("ADTYPE ERROR", if (e.message == null) e.toString() else e.message!!)
                    adType = 1
                }
            }
            adParams.adType = adType
            if (json.has("custParams")) {
                val custJson = json.getJSONObject("custParams")
                val keys = custJson.names()
                // names() is null for an empty object, so in that case custParams is never
                // assigned.
                if (keys != null) {
                    val params = HashMap<String, String>()
                    for (i in 0..<keys.length()) {
                        val key: String = keys.getString(i)
                        // getString is used for every value, so numbers and booleans are stored as
                        // their string form.
                        params.put(key, custJson.getString(key))
                    }
                    adParams.custParams = params
                }
            }
            return AdBreak(adParams)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseTags(json: JSONObject, adBuilder: AdParams) {
            val tagsArray = json.optJSONArray("tag")
            // After this method, tags is always set: an array gives one entry per element, and
            // anything else gives a one-element list.
            if (tagsArray != null) {
                val adTags = ArrayList<String>()
                for (i in 0..<tagsArray.length()) {
                    adTags.add(tagsArray.getString(i))
                }
                adBuilder.tags = adTags
            } else {
                // optString returns an empty string when "tag" is missing, so an ad without tags
                // still gets a list holding one empty tag.
                adBuilder.tags = ArrayList(listOf(json.optString("tag")))
            }
        }

        @JvmStatic
        fun adToJson(ad: AdBreak?): JSONObject? {
            if (ad == null) {
                return null
            }
            val adObject = JSONObject()
            val adTags = ad.tags
            try {
                if (adTags != null) {
                    // Mirrors parseTags: several tags are written as an array and a single tag as
                    // a plain string, and parseTags reads both forms back.
                    if (adTags.size > 1) {
                        val tagArray = JSONArray()
                        for (tag in adTags) {
                            tagArray.put(tag)
                        }
                        adObject.putOpt("tag", tagArray)
                    } else {
                        adObject.putOpt("tag", adTags[0])
                    }
                }
                // putOpt skips null values, so a missing offset or skipoffset leaves that key out
                // instead of writing JSON null.
                adObject.putOpt("offset", ad.getOffset())
                adObject.putOpt("skipoffset", ad.skipOffset)
                adObject.putOpt(
                    "type",
                    (when (ad.adType) {
                        1 -> "LINEAR"
                        2 -> "NONLINEAR"
                        else -> throw NullPointerException()
                    }).lowercase(Locale.US).lowercase(Locale.US)
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                // On a JSON error the keys written so far are returned, without custParams.
                return adObject
            }
            // With no custom parameters, the object is returned without a custParams key.
            val params = ad.custParams ?: return adObject
            try {
                val custParams: JSONObject = JSONObject()
                val paramsKeys: MutableSet<String> = params.keys
                for (key in paramsKeys) {
                    custParams.putOpt(key, params[key])
                }
                adObject.putOpt("custParams", custParams)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return adObject
        }

        @JvmStatic
        fun playlistItemToJson(adsData: ParsedJsonResult): JSONObject {
            // Writes the same keys that parsePlaylistItem reads. The file written is the one
            // stored after the mediaid substitution, and null fields are left out by putOpt.
            val playlistObject: JSONObject = JSONObject()
            try {
                playlistObject.putOpt("file", adsData.file)
                playlistObject.putOpt("oncomplete", adsData.onComplete)
                playlistObject.putOpt("onclick", adsData.onClick)
                playlistObject.putOpt("autoplaytimer", adsData.autoplayTimer)
                playlistObject.putOpt("autoplaymessage", adsData.autoplayMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return playlistObject
        }

        @JvmStatic
        fun adsToJsonArray(ads: ArrayList<AdBreak?>?): JSONArray? {
            if (ads == null) {
                return null
            }
            val array: JSONArray = JSONArray()
            // Each ad is converted on its own, in list order, so the output array lines up index
            // by index with the input list.
            for (ad in ads) {
                array.put(adToJson(ad))
            }
            return array
        }

        @JvmStatic
        fun isContextValid(context: Context?, logTag: String?): Boolean {
            if (context == null) {
                // When context is null, logTag must be non-null as well, or the !! throws before
                // the method can return false.
                OTLogger.c(Log.ERROR, "OneTrust", "Context is null - " + logTag!!)
                return false
            }
            return true
        }

        @JvmStatic
        fun applyOtTheme(bottomSheet: BottomSheetDialogFragment, context: Context?, logTag: String?) {
            if (!isContextValid(context, logTag)) {
                return
            }
            val sharedPreferences = context!!.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION",
                0
            )
            val sdkTheme = sharedPreferences.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE")
            // The OT style is applied only when the stored theme equals OT_SDK_UI_THEME or the
            // landscape full-screen value. Any value that p accepts is first replaced with
            // NO_SDK_THEME_OVERRIDE, which matches neither and so returns without styling.
            if ((if (com.lansano.otpublishers.headless.Internal.a_2.p(sdkTheme)) "NO_SDK_THEME_OVERRIDE" else sdkTheme)
                != "OT_SDK_UI_THEME"
            ) {
                // The same preference is read again here, so currentTheme holds the same stored
                // value as sdkTheme.
                val currentTheme = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION",
                    0
                ).getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE")
                if ((if (!com.lansano.otpublishers.headless.Internal.a_2.p(currentTheme)) currentTheme else "NO_SDK_THEME_OVERRIDE")
                    != "OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR_LANDSCAPE_FULL_SCREEN"
                ) {
                    return
                }
            }
            OTLogger.c(
                Log.DEBUG,
                "OneTrust",
                "set theme to OT defined theme "
            )
            // The style is set on the fragment, so it only affects a dialog created after this
            // call.
            bottomSheet.setStyle(
                0,
                2132083344
            )
        }

        @JvmStatic
        fun isBackKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
            // The && short-circuits, so event is dereferenced only for the back key and may be
            // null for any other key.
            return keyCode == KeyEvent.KEYCODE_BACK && event!!
                .action == KeyEvent.ACTION_UP
        }
    }
}
