/*
 * Maps a navigation type to a screen and exposes helpers that other code calls without an
 * instance. Each navigation method first turns the type into a category with
 * IntValueHelper.ordinal. It then uses that category to decide whether a menu shows and to pick
 * the fragment, its tag and its menu resource. The companion names consent type codes, reads
 * trimmed text from an input layout, and converts VideoFormat objects to and from JSON under a
 * shared set of keys.
 */
package app.ad.webbridge

import androidx.fragment.app.Fragment
import app.registry.RegistryFeedFragment
import app.stats.FormatBuilder
import app.stats.VideoFormat
import app.tools.ToolsFragment2
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.SettingsMenuFragment
import com.zennezo.ui.fragment.TabbedFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import helpers.IntValueHelper
import navigation.NavigationState
import java.util.LinkedList

class FragmentFactory(@JvmField val kind: Int): NavigationState, G2.a_2<Double> {

    companion object {

        /**
         * Only codes 0 to 6 have names; any other code, such as 7 or -1, throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun consentTypeName(type: Int): String {
            return when (type) {
                0 -> "consent-create-acct"
                1 -> "consent-complete-profile"
                2 -> "consent-add-child"
                3 -> "consent-add-ttc"
                4 -> "consent-add-preg"
                5 -> "consent-address-capture"
                6 -> "consent-settings-address-capture"
                else -> throw IllegalArgumentException("Consent type not supported: $type")
            }
        }

        // Text of the layout's field trimmed, or an empty string without a field
        @JvmStatic
        fun getTrimmedInput(layout: TextInputLayout): String {
            val editText = layout.editText
            if (editText != null) {
                return editText.text.toString().trim { it <= ' ' }
            }
            return ""
        }

        /**
         * Missing keys fall back to defaults: optString gives an empty label and every number
         * becomes -1, so {"bitrate":500} builds a format with label "", bitrate 500 and height,
         * codec, track and group indexes all -1.
         */
        @JvmStatic
        fun formatFromJson(json: JSONObject?): VideoFormat? {
            if (json == null) {
                return null
            }
            val label = json.optString("label")
            val bitrate = json.optInt("bitrate", -1)
            val width = json.optInt("width", -1)
            val height = json.optInt("height", -1)
            val index = json.optInt("index", -1)
            val playlistPosition = json.optInt("playlistPosition", -1)
            val builder = FormatBuilder()
            builder.bitrate = bitrate
            builder.height = height
            // The page's width, index and playlist position are the format's codec, track and
            // group indexes.
            builder.codecIndex = width
            builder.trackIndex = index
            builder.groupIndex = playlistPosition
            builder.label = label
            return VideoFormat(builder)
        }

        /**
         * Writes each field back under the key formatFromJson reads it from, so codecIndex goes
         * out as "width" and a round trip keeps the values. putOpt skips a null label. After a
         * JSONException the partly filled object is still returned.
         */
        @JvmStatic
        fun formatToJson(format: VideoFormat?): JSONObject? {
            if (format == null) {
                return null
            }
            val json = JSONObject()
            try {
                json.putOpt("label", format.getLabel())
                json.putOpt("bitrate", format.bitrate)
                json.putOpt("height", format.height)
                json.putOpt("width", format.codecIndex)
                json.putOpt("index", format.trackIndex)
                json.putOpt("playlistPosition", format.groupIndex)
                return json
            } catch (e: JSONException) {
                e.printStackTrace()
                return json
            }
        }

        /**
         * A null list gives null and an empty list gives an empty array; every element must be a
         * VideoFormat or null, or the cast throws.
         */
        @JvmStatic
        fun formatsToJson(list: LinkedList<*>?): JSONArray? {
            if (list == null) {
                return null
            }
            val array = JSONArray()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                array.put(formatToJson(iterator.next() as VideoFormat?))
            }
            return array
        }
    }

    /**
     * True only for categories 1, 5, 6, 8 and 9. Category 0 gives false even though createFragment
     * still builds a fragment for it.
     */
    override fun hasMenu(type: Int): Boolean {
        val category = IntValueHelper.ordinal(type)
        return category == 1 || category == 5
                || category == 6 || category == 8 || category == 9
    }

    override fun createFragment(type: Int): Fragment {
        val category = IntValueHelper.ordinal(type)
        // createFragment, getFragmentTag and getMenuRes must share the same category keys; the else
        // branch covers category 1 and any other.
        return when (category) {
            5 -> TabbedFragment()
            6 -> SettingsFragment()
            8 -> RegistryFeedFragment()
            9 -> ToolsFragment2()
            else -> SettingsMenuFragment()
        }
    }

    /**
     * Each category has a fixed tag, and category 8 borrows the key constant from
     * RegistryFeedFragment.
     */
    override fun getFragmentTag(type: Int): String {
        val category = IntValueHelper.ordinal(type)
        return when (category) {
            5 -> "com.zennezo.ui.fragment.g0"
            6 -> "com.zennezo.ui.fragment.O2"
            8 -> RegistryFeedFragment.VIDEO_CONFIG_KEY
            9 -> "n7.l"
            else -> "T7.i"
        }
    }

    /**
     * Resource ids follow the same category keys as createFragment, and the else value serves
     * category 1 and any other.
     */
    override fun getMenuRes(type: Int): Int {
        val category = IntValueHelper.ordinal(type)
        return when (category) {
            5 -> 2131755009
            6 -> 2131755016
            8 -> 2131755017
            9 -> 2131755015
            else -> 2131755013
        }
    }

    override fun resolveMenuRes(): Int = 2131755035

    /**
     * Kind 0 hashes the same fixed string as the else tag, so all kind-0 instances, which equals
     * treats as equal, share one hash. Other kinds keep identity hash and equality.
     */
    override fun hashCode(): Int = if (kind == 0) "T7.i".hashCode() else super.hashCode()

    // Instances of kind 0 are all equal to each other
    override fun equals(other: Any?): Boolean = if (kind == 0) this === other || (other != null && FragmentFactory::class.java == other::class.java) else super.equals(other)

    override fun getVersion(): Int = 2

    /**
     * The Double goes to the writer unchanged.
     */
    override fun u(writer: H2.b_2, customScalarAdapters: G2.c_2, value: Double) {
        writer.g(value)
    }
}
