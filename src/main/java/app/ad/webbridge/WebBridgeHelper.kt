/*
 * Maps numeric menu items to fragments, menu resources and fragment tags by the ordinal that
 * IntValueHelper.ordinal gives for each item, with ordinals 5 through 9 as the supported set. The
 * same class also hands renderer creation to FeedingUtils, destroys a lifecycle listener when
 * notified, forwards "attest" messages to ConfigHelpers, and turns a TrackInfo into JSON. Only
 * kind is kept as state, and it affects nothing but equals and hashCode.
 */
package app.ad.webbridge

import android.util.Log
import androidx.customview.widget.d_2
import androidx.fragment.app.Fragment
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.breastfeeding.FeedingUtils
import app.breastfeeding.RendererFactory
import app.breastfeeding.Target
import app.helpers.ConfigHelpers
import app.audio.TrackInfo
import app.registry.RegistryFeedFragment
import app.stories.BannerDelegate
import app.tools.ToolsFragment2
import helpers.IntValueHelper
import navigation.NavigationState
import app.viewability.AppContextHolder
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.SearchEntryFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.utils.ValueListener
import org.json.JSONException
import org.json.JSONObject

class WebBridgeHelper(val kind: Int) : NavigationState, RendererFactory, d_2, ValueListener {
    constructor(o: Any?, kind: Int) : this(kind)

    override fun getVersion(): Int = 8

    /**
     * True for the same five ordinals that createFragment handles, so checking this first avoids
     * its exception.
     */
    override fun hasMenu(i: Int): Boolean = when (IntValueHelper.ordinal(i)) {
        5, 6, 7, 8, 9 -> true
        else -> false
    }

    /**
     * Builds a new fragment on every call. Any other ordinal throws, with the b_2.D form of i in
     * the message.
     */
    override fun createFragment(i: Int): Fragment = when (IntValueHelper.ordinal(i)) {
        5 -> TabbedFragment()
        6 -> SettingsFragment()
        7 -> SearchEntryFragment()
        8 -> ToolsFragment2()
        9 -> RegistryFeedFragment()
        else -> throw UnsupportedOperationException("No fragment for item ${b_2.D(i)}")
    }

    /**
     * Ordinal 7 counts as having a menu but has no entry here, so it shares the default resource
     * with every ordinal outside 5 to 9.
     */
    override fun getMenuRes(i: Int): Int = when (IntValueHelper.ordinal(i)) {
        6 -> 2131755016
        5 -> 2131755009
        8 -> 2131755017
        9 -> 2131755015
        else -> 2131755008
    }

    /**
     * Returns the same value every time, whatever item is involved.
     */
    override fun resolveMenuRes(): Int = 2131755030

    /**
     * Ordinal 5 and every unlisted ordinal fall to the last branch, so their tag is "T7.a"
     * followed by the b_2.D form of i and differs from item to item.
     */
    override fun getFragmentTag(i: Int): String = when (IntValueHelper.ordinal(i)) {
        6 -> {
            val argDarkBackgroundEnabled = SettingsFragment.ARG_DARK_BACKGROUND_ENABLED
            "com.zennezo.ui.fragment.O2"
        }
        7 -> "com.zennezo.ui.fragment.O"
        8 -> ToolsFragment2.TAG
        9 -> {
            val videoConfigKey = RegistryFeedFragment.VIDEO_CONFIG_KEY
            "n7.l"
        }
        else -> "T7.a${b_2.D(i)}"
    }

    /**
     * The cast throws ClassCastException unless o is a FragmentLifecycleListener, and in practice
     * o1 has to be null.
     */
    override fun onNotify(o: Any?, o1: Any?) {
        val l: FragmentLifecycleListener = o as FragmentLifecycleListener
        val v1 = o1 as Void?
        l.onDestroy()
    }

    // Instances of kind 0 are equal to each other; other kinds use identity.
    override fun equals(other: Any?): Boolean {
        when (this.kind) {
            0 -> return this === other || (other != null && javaClass == other.javaClass)
            else -> return super.equals(other)
        }
    }

    /**
     * Passes the arrays and the possibly null attempt straight through to
     * FeedingUtils.pickSyncSource.
     */
    override fun create(children: Array<Child>, memoryRecords: Array<MemoryRecord>, attempt: ConceptionAttempt?): Target {
        return FeedingUtils.pickSyncSource(children, memoryRecords, attempt)
    }

    override fun hashCode(): Int {
        when (this.kind) {
            // All kind 0 instances share one fixed hash, which keeps hashCode in line with the
            // class-based equality above.
            0 -> return "T7.a".hashCode()
            else -> return super.hashCode()
        }
    }

    /**
     * The measurement script's "attest" message (ConsentCallbacks hands every message here): the
     * mechanism, version and arguments go to ConfigHelpers.verifyAttestation. Other messages are
     * ignored; a malformed one is logged.
     */
    fun handleAttestation(handlerName: String?, response: JSONObject) {
        // The literal is on the left, so a null handlerName just fails the test and nothing
        // happens.
        if ("attest" == handlerName) {
            try {
                // A missing key makes these getters throw JSONException, which the catch below
                // logs.
                val mechanism = response.getString("mechanism")
                val version = response.getString("version")
                val attestationArgs = response.getJSONObject("attestationArgs")
                val map = HashMap<String, Any?>()
                val keys = attestationArgs.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Values are copied as they come, so nested objects and arrays keep their JSON
                    // types.
                    map[key] = attestationArgs.get(key)
                }
                // This is written after the argument copy, so it replaces any "version" key that
                // attestationArgs held.
                map["version"] = version
                ConfigHelpers.verifyAttestation(AppContextHolder.instance.context.applicationContext, mechanism, BannerDelegate(map))
            } catch (e: Exception) {
                Log.e("OMIDLIB", "Error processing attestation request", e)
            }
        }
    }

    companion object {
        @JvmStatic
        fun toJsonObject(trackInfo: TrackInfo?): JSONObject? {
            // A null track gives null, not an empty object.
            if (trackInfo == null) return null
            val obj = JSONObject()
            try {
                // putOpt skips null values, so a field that is null is left out of the object
                // rather than stored as JSON null.
                obj.putOpt("name", trackInfo.name)
                obj.putOpt("language", trackInfo.language)
                obj.putOpt("groupid", trackInfo.groupId)
                obj.putOpt("defaulttrack", trackInfo.defaultTrack)
                obj.putOpt("autoselect", trackInfo.autoSelect)
            } catch (e: JSONException) { e.printStackTrace() }
            return obj
        }
    }
}
