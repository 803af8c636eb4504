package app.ad.webbridge

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import androidx.customview.widget.d_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle as o_2
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.breastfeeding.FeedingUtils
import app.breastfeeding.RendererFactory
import app.breastfeeding.Target
import app.bundles.BundleUtils
import app.callbacks.EventCallback
import app.consent2.AdInfoItem
import app.consent2.MultiTypeHolder
import app.consent3.ConsentCallbacks
import app.functions.Mapper
import app.helpers.ConfigHelpers
import app.io.Base64Codec
import app.io.ByteString
import app.io.internal.HexDigits
import app.json.JsonFactory
import app.logging.AdLogger
import app.mapping.ListMapper
import app.media.TrackInfo
import app.registry.RegistryFeedFragment
import app.runnables.PostTask
import app.stories.BannerDelegate
import app.tasks.TrackerTask
import app.tools.ToolsFragment2
import helpers.IntValueHelper
import navigation.NavigationState
import app.viewability.AppContextHolder
import app.visibility.ListViewTracker
import app.visibility.ObserverFactory
import app.visibility.RecyclerViewTracker
import app.visibility.ViewTracker
import app.visibility.WindowVisibilityListener
import app.visibility.WindowVisibilityTracker
import app.web.WebMessaging
import app.window.WindowHolder
import com.amazon.device.ads.DtbCommonUtils
import com.amazon.device.ads.DtbDeviceData
import com.amazon.device.ads.DtbSharedPreferences
import com.amazon.device.ads.WebResourceService
import com.google.common.collect.ImmutableList
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.SearchEntryFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.utils.ValueListener
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Arrays
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class WebBridgeHelper(val kind: Int) : NavigationState, ActivityPayloadWriter, RendererFactory, Mapper, d_2, ValueListener, EventCallback {
    constructor(o: Any?, kind: Int) : this(kind)

    override fun getVersion(): Int = 8

    override fun hasMenu(i: Int): Boolean = when (IntValueHelper.ordinal(i)) {
        5, 6, 7, 8, 9 -> true
        else -> false
    }

    override fun createFragment(i: Int): Fragment = when (IntValueHelper.ordinal(i)) {
        5 -> TabbedFragment()
        6 -> SettingsFragment()
        7 -> SearchEntryFragment()
        8 -> ToolsFragment2()
        9 -> RegistryFeedFragment()
        else -> throw UnsupportedOperationException("No fragment for item ${b_2.D(i)}")
    }

    override fun getMenuRes(i: Int): Int = when (IntValueHelper.ordinal(i)) {
        6 -> 2131755016
        5 -> 2131755009
        8 -> 2131755017
        9 -> 2131755015
        else -> 2131755008
    }

    override fun resolveMenuRes(): Int = 2131755030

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

    override fun onNotify(o: Any?, o1: Any?) {
        val l: FragmentLifecycleListener = o as FragmentLifecycleListener
        val v1 = o1 as Void?
        l.onDestroy()
    }

    override fun onCallback(o: Any?) {}

    override fun apply(o: Any?): Any? {
        val list: List<AdInfoItem?>? = o as List<AdInfoItem?>?
        if (list != null && list.size > 0) {
            return list[0]!!.toInfo()
        }
        return null
    }

    // Instances of kind 0 are equal to each other; other kinds use identity.
    override fun equals(other: Any?): Boolean {
        when (this.kind) {
            0 -> return this === other || (other != null && javaClass == other.javaClass)
            else -> return super.equals(other)
        }
    }

    override fun create(children: Array<Child>, memoryRecords: Array<MemoryRecord>, attempt: ConceptionAttempt?): Target {
        return FeedingUtils.pickSyncSource(children, memoryRecords, attempt)
    }

    override fun hashCode(): Int {
        when (this.kind) {
            0 -> return "T7.a".hashCode()
            else -> return super.hashCode()
        }
    }

    fun createScrollTracker(activity: Activity, handler: Handler, lifecycleOwner: o_2,
        view: View, window: WindowHolder): f_2 {
        val decorView: View? = window.window.decorView
        val tracker = WindowVisibilityTracker()
        tracker.updateTask = TrackerTask(tracker, 4)
        tracker.handler = handler
        tracker.decorView = decorView
        handler.post(PostTask(18, tracker, lifecycleOwner))
        tracker.listener = WindowVisibilityListener(tracker)
        val instance = ObserverFactory(activity, lifecycleOwner, handler)
        // 0 = plain view, 1 = inside a ListView, 2 = inside a RecyclerView
        var scrollingContainerType = 0
        var recyclerViewClass: Class<*>? = null
        run {
            val classNames = arrayOf<String?>(
                "androidx.recyclerview.widget.RecyclerView",
                "androidx.recyclerview.widget.RecyclerView")
            for (className in classNames) {
                try {
                    recyclerViewClass = Class.forName(className)
                    break
                } catch (ignored: ClassNotFoundException) {
                }
            }
        }
        if (recyclerViewClass != null) {
            var parent = view.parent
            while (parent != null) {
                if (recyclerViewClass!!.isInstance(parent)) {
                    scrollingContainerType = 2
                    break
                }
                parent = parent.parent
            }
        }
        if (scrollingContainerType == 0) {
            var parent = view.parent
            while (parent != null) {
                if (parent is ListView) {
                    scrollingContainerType = 1
                    break
                }
                parent = parent.parent
            }
        }
        val contentTracker: Any = when (scrollingContainerType) {
            1 -> ListViewTracker(view, window)
            2 -> {
                val recyclerTracker = RecyclerViewTracker(view)
                recyclerTracker.handler = handler
                recyclerTracker.window = window
                recyclerTracker
            }
            else -> ViewTracker(view, window)
        }
        return f_2(23, false).apply {
            b = contentTracker
            c = instance
            d = tracker
        }
    }

    fun buildMraidEnvScript(context: Context, bundle: Bundle?): String {
        val adInfo = bundle?.getString("amazon_ad_info")
        val pm = context.packageManager
        val label = pm?.getApplicationLabel(context.applicationInfo) as String? ?: ""
        var ifa = DtbSharedPreferences.getInstance().idfa
        if (DtbCommonUtils.isNullOrEmpty(ifa)) ifa = "unknown"
        val isOptOutEnabled = DtbSharedPreferences.getInstance().optOut ?: false
        val coppaFlag = false
        var osVersion = ""; var model = ""; var screenSize = ""; var orientation = ""
        try {
            val deviceJson = DtbDeviceData.getDeviceDataInstance().paramsJson
            if (deviceJson != null) {
                if (deviceJson.has("osVersion")) osVersion = deviceJson.getString("osVersion")
                if (deviceJson.has("model")) model = deviceJson.getString("model")
                if (deviceJson.has("screenSize")) screenSize = deviceJson.getString("screenSize")
                if (deviceJson.has("orientation")) orientation = deviceJson.getString("orientation")
            }
        } catch (e: RuntimeException) {
            AdLogger.log(1, 1, "Fail to parse deviceData in getMobileDeviceInfo method", e)
        }
        val deviceInfo = java.lang.String.format("{os:'%s',fwk:'%s',osVersion:'%s',model:'%s',screenSize:'%s',orientation:'%s'}",
            "android", com.amazon.device.ads.DtbCommonUtils.getSDKFramework(), osVersion, model, screenSize, orientation)
        val safeLabel = label.replace("'", "\\'", false)
        return if (adInfo == null) {
            java.lang.String.format("window.MRAID_ENV={version:'%s',sdk:'%s',sdkVersion:'%s',appId:'%s',ifa:'%s',limitAdTracking:%b,coppa:%b,impFired:true,mobileDeviceInfo:%s};",
                "3.0", com.amazon.device.ads.DtbCommonUtils.getSDKMRAIDVersion(), "10.0.0", safeLabel, ifa, isOptOutEnabled, coppaFlag, deviceInfo)
        } else {
            java.lang.String.format("window.MRAID_ENV={version:'%s',sdk:'%s',sdkVersion:'%s',appId:'%s',ifa:'%s',limitAdTracking:%b,coppa:%b,amznAdInfo:%s,impFired:true,mobileDeviceInfo:%s};",
                "3.0", com.amazon.device.ads.DtbCommonUtils.getSDKMRAIDVersion(), "10.0.0", safeLabel, ifa, isOptOutEnabled, coppaFlag, adInfo, deviceInfo)
        }
    }

    // Appends the script wrapped in <script> tags, preferring the downloaded copy unless useCdn is set,
    // and falling back to the bundled asset "<scriptName>.js".
    fun appendScriptContent(context: Context, useCdn: Boolean, scriptName: String, sb: StringBuilder) {
        var usedLocal = false
        if (!useCdn) {
            try {
                val local = WebResourceService.getInstance().loadFile(scriptName)
                if (local != null) {
                    sb.append("<script>")
                    sb.append(local)
                    sb.append("</script>")
                    usedLocal = true
                }
            } catch (e: Exception) {
                ConfigHelpers.logForObjectCopy(this, "Failed to read local file")
            }
        }
        if (!usedLocal) {
            sb.append("<script>")
            try {
                val fileStream = context.assets.open("$scriptName.js")
                val reader = BufferedReader(InputStreamReader(fileStream))
                var line = reader.readLine()
                while (line != null) {
                    sb.append(line.trim()).append("\n")
                    line = reader.readLine()
                }
                reader.close(); fileStream.close()
            } catch (e: Exception) {
                ConfigHelpers.logForObjectCopy(this, "Error reading file:" + scriptName)
            }
            sb.append("</script>")
        }
    }

    companion object {
        fun wrapUtf8String(s: String): ByteString {
            val utf8Bytes = s.toByteArray(Charsets.UTF_8)
            val byteString = ByteString(utf8Bytes)
            byteString.utf8 = s
            return byteString
        }

        fun wrapBytes(bytes: ByteArray): ByteString {
            val bs = ByteString.EMPTY
            val length = bytes.size
            com.bumptech.glide.c_2.m(bytes.size, 0, length)
            return ByteString(kotlin.collections.h_2.g(length, bytes))
        }

        // Decodes standard or URL-safe Base64, skipping whitespace; returns null on malformed input.
        fun decodeBase64(s: String): ByteString? {
            val map: ByteArray = Base64Codec.ALPHABET
            var limit = s.length
            while (limit > 0) {
                val c = s[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') break
                limit--
            }
            val outCapacity = (limit * 6L / 8L).toInt()
            var out = ByteArray(outCapacity)
            var outCount = 0
            var buffer = 0
            var i = 0
            var bitsAcc = 0
            var ok = true
            while (i < limit) {
                var bits: Int
                when (s[i].code) {
                    in 65..90 -> bits = s[i].code - 65
                    in 97..122 -> bits = s[i].code - 97 + 26
                    in 48..57 -> bits = s[i].code - 48 + 52
                    43, 45 -> bits = 62
                    47, 95 -> bits = 63
                    10, 13, 32, 9 -> {
                        i++
                        continue
                    }
                    else -> { ok = false; break }
                }
                buffer = buffer shl 6 or bits
                bitsAcc++
                if (bitsAcc % 4 == 0) {
                    out[outCount++] = (buffer shr 16).toByte()
                    out[outCount++] = (buffer shr 8).toByte()
                    out[outCount++] = buffer.toByte()
                }
                i++
            }
            when (bitsAcc % 4) {
                2 -> out[outCount++] = ((buffer shl 12) shr 16).toByte()
                3 -> { buffer = buffer shl 6; out[outCount++] = (buffer shr 16).toByte(); out[outCount++] = (buffer shr 8).toByte() }
                1 -> ok = false
            }
            if (outCount != out.size) out = out.copyOf(outCount)
            return if (ok) ByteString(out) else null
        }

        fun decodeHex(s: String): ByteString {
            if (s.length % 2 != 0) throw IllegalArgumentException("Unexpected hex string: $s")
            val data = ByteArray(s.length / 2)
            var i = 0
            while (i < data.size) { data[i] = ((HexDigits.decodeHexDigit(s[i * 2]) shl 4) + HexDigits.decodeHexDigit(s[i * 2 + 1])).toByte(); i++ }
            return ByteString(data)
        }

        fun parseLoadAdInfo(eventName: String?, adInfoBundle: Bundle) {
            if (eventName != null && eventName.contains("amzn.dtb.loadAd")) {
                val p = Pattern.compile("amzn.dtb.loadAd\\(\\\"(.*)\\\", \\\"(.*)\\\", \\\"(.*)\\\".*isv: (\\w+)")
                val m = p.matcher(eventName)
                if (m.find() && m.groupCount() == 4) {
                    adInfoBundle.putString("event_server_parameter", m.group(1))
                    adInfoBundle.putString("bid_identifier", m.group(2))
                    adInfoBundle.putString("hostname_identifier", m.group(3))
                    adInfoBundle.putBoolean("video_flag", java.lang.Boolean.parseBoolean(m.group(4)))
                }
            }
        }

        @JvmStatic
        fun packToParcelBytes(list: ImmutableList<*>, duration: Long): ByteArray {
            val items = BundleUtils.toBundleArrayList(list, ListMapper(2))
            val bundle = Bundle()
            bundle.putParcelableArrayList("c", items)
            bundle.putLong("d", duration)
            val parcel = Parcel.obtain()
            parcel.writeBundle(bundle)
            val bytes = parcel.marshall()
            parcel.recycle()
            return bytes
        }

        @JvmStatic
        fun toJsonObject(trackInfo: TrackInfo?): JSONObject? {
            if (trackInfo == null) return null
            val obj = JSONObject()
            try {
                obj.putOpt("name", trackInfo.name)
                obj.putOpt("language", trackInfo.language)
                obj.putOpt("groupid", trackInfo.groupId)
                obj.putOpt("defaulttrack", trackInfo.defaultTrack)
                obj.putOpt("autoselect", trackInfo.autoSelect)
            } catch (e: JSONException) { e.printStackTrace() }
            return obj
        }

        fun handleAttestation(handlerName: String?, response: JSONObject) {
            if ("attest" == handlerName) {
                try {
                    val mechanism = response.getString("mechanism")
                    val version = response.getString("version")
                    val attestationArgs = response.getJSONObject("attestationArgs")
                    val map: MutableMap<String?, Any?> = JsonFactory.toMap(attestationArgs)
                    map.put("version", version)
                    ConfigHelpers.verifyAttestation(AppContextHolder.instance.context.applicationContext, mechanism, BannerDelegate(map))
                } catch (e: Exception) {
                    Log.e("OMIDLIB", "Error processing attestation request", e)
                }
            }
        }

        fun attachOmidListener(webView: WebView) {
            val request = MultiTypeHolder(webView, WebBridgeHelper(17))
            val target = request.target as WebView
            if (com.bumptech.glide.c_2.w("WEB_MESSAGE_LISTENER")) {
                try {
                    WebMessaging.removeWebMessageListener(target, "omidJsAttestationListener")
                    val callback = ConsentCallbacks(request)
                    val allowed = HashSet<String?>(Arrays.asList<String?>("*"))
                    WebMessaging.addWebMessageListener(target, "omidJsAttestationListener", allowed, callback)
                } catch (e: Exception) {
                    Log.e("OMIDLIB", "Error adding WebView listener", e)
                }
            }
        }
    }
}
