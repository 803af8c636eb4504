package app.ad.webbridge

import navigation.NavigationState
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.color.AccessibilityLabels
import com.android.volley.toolbox.a_2
import com.android.volley.toolbox.e_2
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.lansano.otpublishers.headless.UI.DataModels.b_2
import com.lansano.otpublishers.headless.UI.DataModels.c_2
import com.lansano.otpublishers.headless.UI.DataModels.d_2
import com.zennezo.ui.fragment.HealingFeedFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabPagesProvider
import com.zennezo.ui.fragment.TabbedFragment
import defaults.FeatureDefaults
import extractor.DummyTrackOutput
import extractor.ExtractorOutput
import extractor.SeekMap
import extractor.TrackOutput
import feature.Feature
import com.zennezo.ui.fragment.IntPairFunction
import image.ImageTarget
import app.imageloader.ImageRequest
import lifecycle.Disposable
import app.playback.StreamingProtocol
import app.playback.VideoSource
import player.Player
import player.PlayerFactory
import playerimpl.SimplePlayer
import pool.Resetter
import registry.FeatureHandler
import registry.FeatureRegistry
import app.tools.ToolsFragment2
import util.IntValueHelper
import volley.Header
import volley.Request
import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared implementation of several callbacks; [variant] selects the behaviour of [equals] and [hashCode].
 */
class HurlStack(@JvmField val variant: Int) : ImageLoadListener, ExtractorOutput, Resetter, Disposable,
    NavigationState, IntPairFunction, PlayerFactory {

    /**
     * The list is ignored. This constructor always produces variant 13.
     */
    constructor(list: ArrayList<*>) : this(13)

    override fun dispose() {
    }

    /**
     * The instance must be a MutableList, or the cast throws ClassCastException.
     */
    override fun reset(instance: Any) {
        (instance as MutableList<*>).clear()
    }

    override fun onImageLoaded(target: ImageTarget, bitmap: Bitmap) {
        // do nothing
    }

    /**
     * These four ordinals must match the cases in createFragment, which throws for any other
     * ordinal.
     */
    override fun hasMenu(position: Int): Boolean {
        val kind = IntValueHelper.toOrdinal(position)
        return kind == 3 || kind == 8 || kind == 5 || kind == 6
    }

    override fun createFragment(position: Int): Fragment {
        return when (IntValueHelper.toOrdinal(position)) {
            3 -> {
                val bundle = Bundle(1)
                // -1 is passed as the position argument for this tab.
                bundle.putInt(HealingFeedFragment.ARG_POSITION, -1)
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

    override fun createPlayer(configuration: ImageRequest): Player {
        // name and processor may be null, and both are handed to SimplePlayer as they are.
        val name = configuration.name as String?
        val processor = configuration.processor as AccessibilityLabels?
        val context = configuration.context
        val useNoBackupDirectory = configuration.useNoBackupDirectory
        val allowDataLossOnRecovery = configuration.allowDataLossOnRecovery
        return SimplePlayer(context, name, processor, useNoBackupDirectory, allowDataLossOnRecovery)
    }

    override fun endTracks() {
    }

    /**
     * For variant 0, equality depends only on the class. Every other variant compares by identity.
     */
    override fun equals(other: Any?): Boolean {
        return when (variant) {
            0 ->
                this === other || (other != null && HurlStack::class.java == other.javaClass)
            else ->
                super.equals(other)
        }
    }

    override fun apply(first: Int, second: Int): Int {
        // The second argument is ignored.
        return first
    }

    override fun hashCode(): Int {
        return when (variant) {
            // A constant that matches the class-only equality of variant 0.
            0 ->
                TAG.hashCode()
            else ->
                super.hashCode()
        }
    }

    override fun getMenuRes(position: Int): Int {
        // Ordinal 3 and any other value fall through to the default title.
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

    @Throws(IOException::class)
    fun performRequest(
        request: Request<*>,
        additionalHeaders: Map<String, String>
    ): a_2 {
        val url = request.url
        // Additional headers go in first so that entries with the same name from the request
        // overwrite them.
        val map = HashMap<String, String>()
        map.putAll(additionalHeaders)
        // Request.getHeaders() takes precedence over the given additional headers.
        map.putAll(request.headers)
        val parsedUrl = URL(url)
        val connection = FirebasePerfUrlConnection.instrument(parsedUrl.openConnection()) as HttpURLConnection
        // This copies the process-wide default onto this connection, so a later change to the
        // global setting does not affect a connection that is already open.
        connection.instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
        // One timeout value covers both connecting and each read.
        val timeoutMs = request.timeoutMs
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        var responseMessageHasBody = false
        connection.useCaches = false
        connection.doInput = true
        // Result unused: HTTPS connections keep the default socket factory.
        "https" == parsedUrl.protocol
        val response = try {
            // Headers must be set before the method and body are applied. Writing the body opens
            // the connection, and after that request properties can no longer be changed.
            for (headerName in map.keys) {
                connection.setRequestProperty(headerName, map[headerName])
            }
            setConnectionParametersForRequest(connection, request)
            // Initialize HttpResponse with data from the HttpURLConnection.
            val responseCode = connection.responseCode
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw IOException("Could not retrieve response code from HttpUrlConnection.")
            }
            // Only these responses carry a body: not HEAD (method 4), and not 1xx, 204 or 304. For
            // example, a GET answered with 200 returns a stream, while a HEAD answered with 200 or
            // any 204 does not.
            if (request.method != 4 && (100 > responseCode || responseCode >= 200) &&
                    responseCode != 204 &&
                    responseCode != 304) {
                // The connection stays open while the body stream is read.
                responseMessageHasBody = true
                // Returning from inside the try skips the disconnect below, so the connection
                // stays open for as long as the caller reads the body stream.
                return a_2(
                    responseCode, toPairList(connection.headerFields),
                    connection.contentLength,
                    e_2(connection)
                )
            }
            // Responses without a body report a length of -1 and no stream. The connection is
            // closed right after this.
            a_2(
                responseCode, toPairList(connection.headerFields),
                -1,
                null
            )
        } catch (e: Throwable) {
            // Once a body-bearing response has been built, the connection belongs to its stream
            // and is not closed here. Before that point, any failure closes it.
            if (!responseMessageHasBody) {
                connection.disconnect()
            }
            throw e
        }
        connection.disconnect()
        return response
    }

    override fun seekMap(seekMap: SeekMap) {
    }

    override fun track(id: Int, type: Int): TrackOutput {
        // Each call returns a new output that drops all track data.
        return DummyTrackOutput()
    }

    companion object {
        private const val TAG = "T7.e"

        @JvmStatic
        fun applyFeatureState(registry: FeatureRegistry, feature: Feature) {
            // Excluded features are never touched. Enabled but inactive features are activated,
            // already active ones are left alone, and disabled ones are always deactivated.
            if (!FeatureDefaults.EXCLUDED.contains(feature)) {
                val enabled = registry.enabledFeatures.contains(feature)
                // A feature with no registered handler makes this cast throw.
                val handler = registry.handlers[feature] as FeatureHandler
                if (enabled && !handler.isActive()) {
                    handler.activate(registry)
                    return
                }
                if (!enabled) {
                    handler.deactivate()
                }
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseCustomPreferences(purpose: c_2, json: JSONObject) {
            // Without the key, purpose.j keeps its previous value. With the key, it is replaced as
            // a whole.
            if (json.has("customPreferences")) {
                val preferences = ArrayList<b_2>()
                val preferencesArray = json.getJSONArray("customPreferences")
                for (i in 0 until preferencesArray.length()) {
                    val preference = b_2()
                    // An array element that is not an object throws JSONException and aborts the
                    // whole parse.
                    val preferenceJson = preferencesArray.getJSONObject(i)
                    // Only keys that are present are assigned, and absent ones leave the field's
                    // default. Values are stored as strings, so a JSON true becomes "true".
                    if (preferenceJson.has("id")) {
                        preference.a = preferenceJson.optString("id")
                    }
                    if (preferenceJson.has("name")) {
                        preference.b = preferenceJson.optString("name")
                    }
                    if (preferenceJson.has("description")) {
                        preference.c = preferenceJson.optString("description")
                    }
                    if (preferenceJson.has("selectionType")) {
                        preference.d = preferenceJson.optString("selectionType")
                    }
                    if (preferenceJson.has("purposeId")) {
                        preferenceJson.optString("purposeId")
                    }
                    if (preferenceJson.has("customPreferenceOptions")) {
                        val options = ArrayList<d_2>()
                        val optionsArray = preferenceJson.getJSONArray("customPreferenceOptions")
                        for (j in 0 until optionsArray.length()) {
                            val option = d_2()
                            val optionJson = optionsArray.getJSONObject(j)
                            if (optionJson.has("id")) {
                                option.a = optionJson.optString("id")
                            }
                            if (optionJson.has("label")) {
                                option.e = optionJson.optString("label")
                            }
                            if (optionJson.has("order")) {
                                option.f = optionJson.optString("order")
                            }
                            if (optionJson.has("isDefault")) {
                                option.g = optionJson.optString("isDefault")
                            }
                            if (optionJson.has("canDelete")) {
                                option.b = optionJson.optString("canDelete")
                            }
                            if (optionJson.has("purposeOptionsId")) {
                                option.i = optionJson.optString("purposeOptionsId")
                            }
                            if (optionJson.has("purposeId")) {
                                option.j = optionJson.optString("purposeId")
                            }
                            if (optionJson.has("userConsentStatus")) {
                                option.h = optionJson.optString("userConsentStatus")
                            }
                            if (optionJson.has("customPreferenceId")) {
                                option.k = optionJson.optString("customPreferenceId")
                            }
                            options.add(option)
                        }
                        preference.f = options
                    }
                    preferences.add(preference)
                }
                purpose.j = preferences
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeBody(connection: HttpURLConnection, request: Request<*>, postBody: ByteArray) {
            // Prepare output and write the post body directly.
            connection.doOutput = true
            // Set the content-type unless it was already set (by Request#getHeaders).
            if (!connection.requestProperties.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", request.bodyContentType)
            }
            val stream: OutputStream = DataOutputStream(connection.outputStream)
            stream.write(postBody)
            stream.close()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseTopics(purpose: c_2, json: JSONObject) {
            // Without the key, purpose.i keeps its previous value.
            if (json.has("topics")) {
                val topics = ArrayList<com.lansano.otpublishers.headless.UI.DataModels.e_2>()
                val topicsArray = json.getJSONArray("topics")
                for (i in 0 until topicsArray.length()) {
                    val topic = com.lansano.otpublishers.headless.UI.DataModels.e_2()
                    // Starting with an empty list means a topic without options has an empty list,
                    // never null.
                    topic.b = ArrayList()
                    val topicJson = topicsArray.getJSONObject(i)
                    if (topicJson.has("name")) {
                        topic.a = topicJson.optString("name")
                    }
                    if (topicJson.has("options")) {
                        val options = ArrayList<d_2>()
                        val optionsArray = topicJson.getJSONArray("options")
                        for (j in 0 until optionsArray.length()) {
                            val option = d_2()
                            val optionJson = optionsArray.getJSONObject(j)
                            if (optionJson.has("id")) {
                                option.a = optionJson.optString("id")
                            }
                            if (optionJson.has("name")) {
                                option.c = optionJson.optString("name")
                            }
                            if (optionJson.has("integrationKey")) {
                                option.d = optionJson.optString("integrationKey")
                            }
                            if (optionJson.has("customPreferenceId")) {
                                option.i = optionJson.optString("customPreferenceId")
                            }
                            if (optionJson.has("purposeId")) {
                                option.j = optionJson.optString("purposeId")
                            }
                            if (optionJson.has("userConsentStatus")) {
                                option.h = optionJson.optString("userConsentStatus")
                            }
                            if (optionJson.has("purposeTopicId")) {
                                option.l = optionJson.optString("purposeTopicId")
                            }
                            options.add(option)
                        }
                        topic.b = options
                    }
                    topics.add(topic)
                }
                purpose.i = topics
            }
        }

        @JvmStatic
        fun parsePurposeFields(purpose: c_2, json: JSONObject) {
            // Every field is read with optString, so numbers and booleans are stored as their
            // string form. Absent keys leave the field unchanged.
            if (json.has("id")) {
                purpose.a = json.optString("id")
            }
            if (json.has("label")) {
                purpose.b = json.optString("label")
            }
            if (json.has("description")) {
                purpose.c = json.optString("description")
            }
            if (json.has("status")) {
                purpose.d = json.optString("status")
            }
            if (json.has("newVersionAvailable")) {
                purpose.e = json.optString("newVersionAvailable")
            }
            if (json.has("type")) {
                purpose.f = json.optString("type")
            }
            if (json.has("consentLifeSpan")) {
                purpose.g = json.optString("consentLifeSpan")
            }
            if (json.has("version")) {
                purpose.h = json.optString("version")
            }
            if (json.has("userConsentStatus")) {
                purpose.k = json.optString("userConsentStatus")
            }
        }

        @JvmStatic
        fun toPairList(map: Map<String?, List<String>>): ArrayList<Header> {
            val result = ArrayList<Header>(map.size)
            for ((key, value) in map) {
                // HttpURLConnection reports the status line under a null key, and that entry is
                // not a header.
                if (key == null) continue
                value.mapTo(result) { Header(key, it) }
            }
            return result
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseVideoSource(json: JSONObject): VideoSource? {
            // With a null fallback, a missing key yields null, so the null checks below tell
            // absent fields apart.
            val videoId: String? = json.optString("videoId", null)
            val cmsId: String? = json.optString("cmsId", null)
            val assetKey: String? = json.optString("assetKey", null)
            val apiKey: String? = json.optString("apiKey", null)
            val streamTypeName: String? = json.optString("streamType", null)
            val streamType: StreamingProtocol = if (streamTypeName != null) {
                // Uppercasing with Locale.US makes "hls" resolve to HLS on every device locale. A
                // name that matches no constant throws IllegalArgumentException.
                StreamingProtocol.valueOf(streamTypeName.uppercase(Locale.US))
            } else {
                // HLS is the default when streamType is absent.
                StreamingProtocol.HLS
            }
            val adTagParameters: HashMap<String, String>?
            if (json.has("adTagParameters")) {
                val parametersJson = json.getJSONObject("adTagParameters")
                // A present but empty adTagParameters object yields an empty map, not null.
                adTagParameters = HashMap()
                // names() is null for an empty object.
                val names = parametersJson.names()
                if (names != null) {
                    for (i in 0 until names.length()) {
                        val name = names.getString(i)
                        adTagParameters[name] = parametersJson.getString(name)
                    }
                }
            } else {
                adTagParameters = null
            }
            // An asset key takes precedence, and videoId and cmsId are then ignored. Without one,
            // both videoId and cmsId are required. Otherwise the result is null.
            if (assetKey != null) {
                val source = VideoSource(assetKey, streamType, apiKey)
                source.adTagParameters = adTagParameters
                return source
            }
            if (videoId != null && cmsId != null) {
                val source = VideoSource()
                source.videoId = videoId
                source.cmsId = cmsId
                source.streamType = streamType
                source.apiKey = apiKey
                source.adTagParameters = adTagParameters
                return source
            }
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun setConnectionParametersForRequest(connection: HttpURLConnection, request: Request<*>) {
            // POST, PUT and PATCH write a body only when it is non-null. DELETE, HEAD, OPTIONS and
            // TRACE never send one. Any other method code throws.
            when (request.method) {
                -1 -> {
                    // If the request's post body is null the connection keeps its default method.
                    // Otherwise the request is sent as a POST.
                    val postBody = request.postBody
                    if (postBody != null) {
                        // Prepare output. There is no need to set Content-Length explicitly,
                        // since this is handled by HttpURLConnection using the size of the prepared
                        // output stream.
                        connection.requestMethod = "POST"
                        writeBody(connection, request, postBody)
                    }
                }
                0 ->
                    // Not necessary to set the request method because connection defaults to GET but
                    // being explicit here.
                    connection.requestMethod = "GET"
                1 -> {
                    connection.requestMethod = "POST"
                    val body = request.body
                    if (body != null) {
                        writeBody(connection, request, body)
                    }
                }
                2 -> {
                    connection.requestMethod = "PUT"
                    val body = request.body
                    if (body != null) {
                        writeBody(connection, request, body)
                    }
                }
                3 -> connection.requestMethod = "DELETE"
                4 -> connection.requestMethod = "HEAD"
                5 -> connection.requestMethod = "OPTIONS"
                6 -> connection.requestMethod = "TRACE"
                7 -> {
                    connection.requestMethod = "PATCH"
                    val body = request.body
                    if (body != null) {
                        writeBody(connection, request, body)
                    }
                }
                else -> throw IllegalStateException("Unknown method type.")
            }
        }

        @JvmStatic
        fun videoSourceToJson(source: VideoSource): JSONObject {
            val json = JSONObject()
            try {
                // putOpt skips null values, so absent fields are left out and read back as null by
                // parseVideoSource.
                json.putOpt("videoId", source.videoId)
                json.putOpt("cmsId", source.cmsId)
                json.putOpt("assetKey", source.assetKey)
                json.putOpt("apiKey", source.apiKey)
                json.putOpt("streamType", source.streamType)
                val adTagParameters = source.adTagParameters
                if (adTagParameters != null) {
                    val parametersJson = JSONObject()
                    for (key in adTagParameters.keys) {
                        parametersJson.put(key, adTagParameters[key])
                    }
                    json.put("adTagParameters", parametersJson)
                    return json
                }
            } catch (e: JSONException) {
                // On JSONException the partly filled object is returned instead of throwing.
                e.printStackTrace()
            }
            return json
        }
    }
}
