package app.color

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import colors.ColorUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonTextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import links.AdParams
import org.json.JSONException
import org.json.JSONObject

/**
 * One class for the small roles that stand under this name, told apart by the constructor used:
 * - no arguments: a label of the consent screens' UI properties, such as the close icon
 *   (CloseButtonProperty.imageProperty) and the back button: its [text], [color], [voiceOverText]
 *   and [visibility] (0 shown, 8 hidden);
 * - a view holder: the avatar screen's selection (UpdateAvatarActivity): the chosen [avatarUri], its
 *   [avatarType] (1 none, 2 uploaded, 3 default, the order of the names the screen saves) and the
 *   [viewHolder] that shows the current avatar;
 * - a context (consent UI-config reader, ConsentUiReader's kind 8): the consent SDK's downloaded
 *   mobile data (OT_MOBILE_DATA of the default-user store, or of the active profile's store when
 *   multi-profile is on) in [config], its preference-center UI configuration through [readConfig],
 *   and the [themeMode] the static readers below choose colours by (11 dark, any other light).
 */
class AccessibilityLabels {

    @JvmField var text: Any? = null
    @JvmField var color: String? = null
    @JvmField var voiceOverText: String? = null
    @JvmField var visibility: Int = 0

    @JvmField var avatarUri: Any? = null
    @JvmField var avatarType: Int = 0
    @JvmField var viewHolder: Any? = null

    /** The downloaded mobile data (consent reader role); empty when none is stored or it is malformed. */
    @JvmField var config: JSONObject = JSONObject()
    /** The colour mode of the consent reader role: 11 picks the dark colours; 22 (the default) the light ones. */
    @JvmField var themeMode: Int = 22

    constructor()

    /**
     * The consent UI-config reader: [kind] is the role's tag (8, as ConsentUiReader, MiscHelpers and the
     * banner's reader pass it); the theme mode stays the light default, 22.
     */
    constructor(context: Context, kind: Int) {
        config = readMobileData(context)
    }

    /** The consent UI-config reader choosing colours by [themeMode] (11 dark). */
    constructor(themeMode: Int, context: Context) {
        this.themeMode = themeMode
        config = readMobileData(context)
    }

    /** The preference-center UI configuration of the mobile data; an empty object when it has none. */
    fun readConfig(): JSONObject = config.optJSONObject("preferenceCenterData") ?: JSONObject()

    /** A selection with no avatar chosen yet. */
    constructor(viewHolder: Any?) {
        this.viewHolder = viewHolder
        this.avatarType = 1
    }

    companion object {
        private const val PREFERENCE_PREFIX = "com.lansano.otpublishers.headless.preference"

        /**
         * The stored mobile data JSON. The default-user store holds it, unless multi-profile is on:
         * then the active profile's store does (opened as family 0 under the CMP flag, 1 otherwise).
         */
        private fun readMobileData(context: Context): JSONObject {
            val defaultUser = context.getSharedPreferences(PREFERENCE_PREFIX + "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            val cmp = com.lansano.otpublishers.headless.cmp.d_2.a
            val flagStore = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                context, if (cmp) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER", 0
            ).e()
            var store: SharedPreferences = defaultUser
            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, flagStore, "OT_ENABLE_MULTI_PROFILE")) {
                val profileId = defaultUser.getString("OT_ACTIVE_PROFILE_ID", "")
                store = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                    context, defaultUser, profileId, if (cmp) 0 else 1
                )
            }
            val mobileData = store.getString("OT_MOBILE_DATA", "")
            if (com.lansano.otpublishers.headless.Internal.a_2.p(mobileData)) {
                return JSONObject()
            }
            return try {
                JSONObject(mobileData!!)
            } catch (e: JSONException) {
                OTLogger.c(6, "OneTrust", "error while getting mobile data json, err: " + e.message)
                JSONObject()
            }
        }

        /** A font property (kind 1) whose size is [key]'s value in [json], unset when the key is missing. */
        @JvmStatic
        @Throws(JSONException::class)
        fun readFont(key: String, json: JSONObject): FilterProperty {
            val font = FilterProperty(1)
            if (json.has(key)) {
                font.value = json.getString(key)
            }
            return font
        }

        /** A text style: the colour under [colorKey] / [darkColorKey] by [themeMode] and the font size under [fontSizeKey]. */
        @JvmStatic
        @Throws(JSONException::class)
        fun readTextProperty(
            json: JSONObject,
            themeMode: Int,
            colorKey: String,
            darkColorKey: String,
            fontSizeKey: String,
        ): TextProperty {
            val text = TextProperty()
            text.textColor = ColorUtils.getColorForMode(themeMode, json.optString(colorKey), json.optString(darkColorKey))
            text.fontProperty = readFont(fontSizeKey, json)
            return text
        }

        /**
         * A list item's title text: "titleText", its colour ("titleTextColor" / "titleTextColorDark" by
         * [themeMode]) and font size ("titleFontSize").
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun readListItem(json: JSONObject, themeMode: Int): TextProperty {
            val text = readTextProperty(json, themeMode, "titleTextColor", "titleTextColorDark", "titleFontSize")
            if (json.has("titleText")) {
                text.text = json.getString("titleText")
            }
            return text
        }

        /** A list item's always-active label: its text, colour by [themeMode] and font size. */
        @JvmStatic
        @Throws(JSONException::class)
        fun readItemProperty(json: JSONObject, themeMode: Int): TextProperty {
            val label = readTextProperty(
                json, themeMode, "alwaysActiveLabelColor", "alwaysActiveLabelColorDark", "alwaysActiveLabelFontSize"
            )
            if (json.has("alwaysActiveLabelText")) {
                label.text = json.getString("alwaysActiveLabelText")
            }
            return label
        }

        /**
         * The search bar: the text colour (by [themeMode]) also fills the placeholder, icon and border
         * colours; the background is read only when a dark background is configured.
         */
        @JvmStatic
        fun readSearchBar(json: JSONObject, themeMode: Int): ButtonTextProperty {
            val searchBar = ButtonTextProperty()
            if (json.has("textColor")) {
                val color = ColorUtils.getColorForMode(themeMode, json.optString("textColor"), json.optString("textColorDark"))
                searchBar.textColor = color
                searchBar.placeholderTextColor = color
                searchBar.iconColor = color
                searchBar.borderColor = color
            }
            if (json.has("backgroundColorDark")) {
                searchBar.backgroundColor = ColorUtils.getColorForMode(
                    themeMode, json.optString("backgroundColor"), json.optString("backgroundColorDark")
                )
            }
            return searchBar
        }

        /**
         * A link (kind 4): its URL, "show" flag (stored as "true"/"false") and link text style: the text
         * itself only when [includeText], "show" and the visibility it gives, the colour by [themeMode]
         * and the font size.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun readLink(json: JSONObject, themeMode: Int, includeText: Boolean): AdParams {
            val link = AdParams(4)
            if (json.has("url")) {
                link.url = json.getString("url")
            }
            if (json.has("show")) {
                link.show = json.getBoolean("show").toString()
            }
            val text = readTextProperty(json, themeMode, "textColor", "textColorDark", "fontSize")
            if (includeText && json.has("text")) {
                text.text = json.getString("text")
            }
            if (json.has("show")) {
                val show = json.getString("show")
                text.show = show
                text.visibility = if (show.equals("true", ignoreCase = true)) View.VISIBLE else View.GONE
            }
            link.linkTextProperty = text
            return link
        }
    }
}
