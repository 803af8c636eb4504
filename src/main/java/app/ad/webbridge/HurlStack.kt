/*
 * Maps a tab position, reduced to a kind by IntValueHelper.toOrdinal, to the fragment, menu
 * resource and fragment tag for that tab, and reports whether kinds 3, 5, 6 and 8 have a menu. The
 * variant chosen at construction decides equality: variant 0 makes every HurlStack equal to any
 * other and hashes to TAG's hash, while any other variant keeps identity. The companion object
 * converts a VideoSource to and from JSON, storing the VideoSource fields under the keys noted on
 * parseVideoSource.
 */
package app.ad.webbridge

import navigation.NavigationState
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zennezo.ui.fragment.HealingFeedFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.ui.fragment.IntPairFunction
import app.playback.StreamingProtocol
import app.playback.VideoSource
import app.tools.ToolsFragment2
import util.IntValueHelper
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared implementation of several callbacks; [variant] selects the behaviour of [equals] and [hashCode].
 */
class HurlStack(@JvmField val variant: Int) : NavigationState, IntPairFunction {

    /**
     * The list argument is ignored; variant 13 makes equals and hashCode fall back to identity.
     */
    constructor(list: ArrayList<*>) : this(13)

    /**
     * Returns true for exactly the kinds that createFragment can build.
     */
    override fun hasMenu(position: Int): Boolean {
        val kind = IntValueHelper.toOrdinal(position)
        return kind == 3 || kind == 8 || kind == 5 || kind == 6
    }

    /**
     * Builds a new fragment on each call; kinds outside 3, 5, 6 and 8 throw, with the position
     * encoded into the message.
     */
    override fun createFragment(position: Int): Fragment {
        return when (IntValueHelper.toOrdinal(position)) {
            3 -> {
                val bundle = Bundle(1)
                // -1 is passed as the type argument for this tab (no fixed type).
                bundle.putInt(HealingFeedFragment.TYPE_KEY, -1)
                val fragment: Fragment = HealingFeedFragment()
                fragment.arguments = bundle
                fragment
            }
            8 ->
                ToolsFragment2()
            5 ->
                TabbedFragment()
            6 ->
                SettingsFragment()
            else ->
                throw UnsupportedOperationException("No fragment for item "
                        + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(position))
        }
    }

    override fun equals(other: Any?): Boolean {
        return when (variant) {
            // Compares by class only, so two variant-0 instances are equal whatever their other
            // state.
            0 ->
                this === other || (other != null && HurlStack::class.java == other.javaClass)
            else ->
                super.equals(other)
        }
    }

    /**
     * Returns the first operand unchanged and ignores the second.
     */
    override fun apply(first: Int, second: Int): Int {
        return first
    }

    override fun hashCode(): Int {
        return when (variant) {
            // Matches the class-based equality above, since every variant-0 instance yields the
            // same hash.
            0 ->
                TAG.hashCode()
            else ->
                super.hashCode()
        }
    }

    override fun getMenuRes(position: Int): Int {
        // Kind 3 and any unlisted kind share the default menu resource.
        return when (IntValueHelper.toOrdinal(position)) {
            5 ->
                2131755009
            6 ->
                2131755016
            8 ->
                2131755017
            else ->
                2131755012
        }
    }

    override fun resolveMenuRes(): Int =
        2131755033

    /**
     * Kinds 5, 6 and 8 get fixed tags; any other kind gets TAG followed by a suffix derived from
     * the position, so the tag differs per position.
     */
    override fun getFragmentTag(position: Int): String =
        when (IntValueHelper.toOrdinal(position)) {
            5 ->
                "com.zennezo.ui.fragment.g0"
            6 ->
                "com.zennezo.ui.fragment.O2"
            8 ->
                ToolsFragment2.TAG
            else ->
                TAG + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(position)
        }

    override fun getVersion(): Int = 4

    companion object {
        private const val TAG = "T7.e"

        /**
         * VideoSource keeps the asset key in url, the stream type in format, the API key in
         * language, the video id and content-source id in title and subtitle, and the ad tag
         * parameters in extras.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseVideoSource(json: JSONObject): VideoSource? {
            // optString with a null fallback returns null when a key is absent.
            val videoId: String? = json.optString("videoId", null)
            val cmsId: String? = json.optString("cmsId", null)
            val assetKey: String? = json.optString("assetKey", null)
            val apiKey: String? = json.optString("apiKey", null)
            val streamTypeName: String? = json.optString("streamType", null)
            // A missing streamType defaults to HLS; a name such as "dash" is uppercased to "DASH"
            // first, and a name with no matching constant makes valueOf throw
            // IllegalArgumentException.
            val streamType: StreamingProtocol = if (streamTypeName != null) {
                StreamingProtocol.valueOf(streamTypeName.uppercase(Locale.US))
            } else {
                StreamingProtocol.HLS
            }
            // Stays null when the key is absent but becomes an empty map for an empty object, so
            // the two cases remain distinguishable.
            val adTagParameters: HashMap<String, String>?
            if (json.has("adTagParameters")) {
                val parametersJson = json.getJSONObject("adTagParameters")
                adTagParameters = HashMap()
                // names() is null for an empty object.
                val names = parametersJson.names()
                if (names != null) {
                    for (i in 0 until names.length()) {
                        val name = names.getString(i)
                        // getString throws JSONException for a missing value, which propagates to
                        // the caller.
                        adTagParameters[name] = parametersJson.getString(name)
                    }
                }
            } else {
                adTagParameters = null
            }
            // An asset key takes precedence: if both assetKey and videoId/cmsId are present, the
            // result is the asset-key form and the id fields are dropped.
            if (assetKey != null) {
                val source = VideoSource(assetKey, streamType, apiKey)
                source.extras = adTagParameters
                return source
            }
            // Both ids are required; with only one of them, or neither, and no asset key, the
            // method returns null.
            if (videoId != null && cmsId != null) {
                val source = VideoSource()
                source.title = videoId
                source.subtitle = cmsId
                source.format = streamType
                source.language = apiKey
                source.extras = adTagParameters
                return source
            }
            return null
        }

        @JvmStatic
        fun videoSourceToJson(source: VideoSource): JSONObject {
            val json = JSONObject()
            try {
                // putOpt skips null values, so only the fields that are set appear in the output.
                json.putOpt("videoId", source.title)
                json.putOpt("cmsId", source.subtitle)
                json.putOpt("assetKey", source.url)
                json.putOpt("apiKey", source.language)
                // The enum constant itself is stored; parseVideoSource reads it back by name.
                json.putOpt("streamType", source.format)
                val adTagParameters = source.extras
                if (adTagParameters != null) {
                    val parametersJson = JSONObject()
                    for (key in adTagParameters.keys) {
                        // Null parameter values are passed to put, which removes the key rather
                        // than storing null.
                        parametersJson.put(key as String, adTagParameters[key])
                    }
                    json.put("adTagParameters", parametersJson)
                    return json
                }
            } catch (e: JSONException) {
                // On failure the exception is printed and the partly filled object is still
                // returned.
                e.printStackTrace()
            }
            return json
        }
    }
}
