/*
 * fromJson reads the "client" name, turns it into a code through HashUtils.fromName, builds one of
 * three builder kinds from the VAST, IMA and schedule keys, and returns its build(). toJson goes
 * the other way, choosing keys by the built source's class and ending with the client name.
 * applyVastSettings and writeVastSettings are a matched pair over the same key names, and
 * parseSchedule accepts a schedule given either as an array or as an object of ad objects. No
 * state is kept between calls.
 */
package app.json

import ads.AdBreak
import app.adconfig.AdConfigBase
import app.adconfig.AdConfigBuilder
import app.adconfig.ListAdConfig
import app.adconfig.StringAdConfig
import app.ad.webbridge.AppHelper
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.HurlStack
import app.ad.webbridge.MediaSupport
import app.ads.HashUtils
import media.MediaSource2
import model.Wrapper
import model.DetailPayload
import model.ListPayload
import model.Draft
import model.TextPayload
import app.dispatch3.BaseWrapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * The JSON form of a media source and its ad settings (VAST rules, schedule, OMID support), used
 * to parcel media descriptions (ConfigHelpers.createDefaultSettings). Split out of JsonMapper,
 * which held it beside unrelated roles.
 */
@Suppress("UNCHECKED_CAST")
class MediaSourceJson {

    @Throws(JSONException::class)
    fun fromJsonString(jsonString: String): MediaSource2? {
        return fromJson(JSONObject(jsonString))
    }

    @Throws(JSONException::class)
    fun fromJson(ad: JSONObject): MediaSource2? {
        val clientType = ad.optString("client", null)
        // A source counts as a house ad when it has a tag, or when its schedule is a single
        // string: {"schedule":"x"} is a house ad, {"schedule":[...]} is not. That choice picks the
        // builder variant, 1 or 0, below.
        var isHouseAd = false
        if (ad.has("tag") ||
            (ad.has("schedule") && ad.get("schedule") is String)
        ) {
            isHouseAd = true
        }
        // A client name that fromName rejects with IllegalArgumentException makes the whole source
        // unreadable, so null is returned instead of an error.
        val adType = try {
            HashUtils.fromName(clientType)
        } catch (err: IllegalArgumentException) {
            return null
        }
        val builder: MediaSource2 = when (adType) {
            1 -> {
                if (isHouseAd) {
                    AdConfigBuilder(1).apply {
                        mediaSourceType = 1
                        applyVastSettings(ad, this)
                        // The tag is read first and a string schedule then overwrites it, so when
                        // both are present the schedule wins.
                        payload = ad.optString("tag", null)
                        if (ad.has("schedule") && ad.get("schedule") is String) {
                            payload = ad.getString("schedule")
                        }
                    }
                } else {
                    AdConfigBuilder(0).apply {
                        mediaSourceType = 1
                        applyVastSettings(ad, this)
                        // Without a schedule key the payload stays null; with one, parseSchedule
                        // turns it into a list of parsed ads.
                        payload = if (ad.has("schedule")) parseSchedule(ad) else null
                    }
                }
            }
            2 -> {
                if (isHouseAd) {
                    Draft(1).apply {
                        mediaSourceType = 2
                        if (ad.has("imaSdkSettings")) {
                            header =
                                MediaSupport.fromJson(ad.getJSONObject("imaSdkSettings"))
                        }
                        // The tag string becomes the value; header is set only when imaSdkSettings
                        // is present.
                        value = ad.optString("tag", null)
                    }
                } else {
                    Draft(0).apply {
                        if (ad.has("imaSdkSettings")) {
                            header =
                                MediaSupport.fromJson(ad.getJSONObject("imaSdkSettings"))
                        }
                        value = if (ad.has("schedule")) parseSchedule(ad) else null
                    }
                }
            }
            3 -> {
                // Code 3 has no house-ad variant: both settings objects are optional and stay
                // unset when their keys are missing.
                Wrapper(0).apply {
                    mediaSourceType = 3
                    if (ad.has("imaDaiSettings")) {
                        first = HurlStack.parseVideoSource(
                            ad.getJSONObject("imaDaiSettings"),
                        )
                    }
                    if (ad.has("imaSdkSettings")) {
                        second = MediaSupport.fromJson(
                            ad.getJSONObject("imaSdkSettings"),
                        )
                    }
                }
            }
            else -> throw RuntimeException("This should never happen, please determine why the AdvertisingConfig was null and write a bug story to fix it.")
        }
        return builder.build()
    }

    fun toJson(media: MediaSource2): JSONObject? {
        val json = JSONObject()
        try {
            // The keys are chosen by the built class, not by mediaSourceType; a class outside
            // these five gets only the client key.
            when (media) {
                is ListAdConfig -> {
                    json.putOpt(
                        "schedule",
                        AppUiHelper.adsToJsonArray(media.items as ArrayList<AdBreak?>?)
                    )
                    writeVastSettings(media, json)
                }
                is StringAdConfig -> {
                    // A string schedule is written back under "schedule", which fromJson reads as
                    // a house ad again.
                    json.putOpt("schedule", media.text)
                    writeVastSettings(media, json)
                }
                is ListPayload -> {
                    json.putOpt(
                        "schedule",
                        AppUiHelper.adsToJsonArray(media.items as ArrayList<AdBreak?>?)
                    )
                    media.header?.also {
                        json.putOpt(
                            "imaSdkSettings",
                            MediaSupport.toJson(it)
                        )
                    }
                }
                is TextPayload -> {
                    // Written under "tag", so the next fromJson also takes this source as a house
                    // ad.
                    json.putOpt("tag", media.text)
                    media.header?.also {
                        json.putOpt(
                            "imaSdkSettings",
                            MediaSupport.toJson(it)
                        )
                    }
                }
                is DetailPayload -> {
                    media.image?.also {
                        json.putOpt(
                            "imaDaiSettings",
                            HurlStack.videoSourceToJson(it)
                        )
                    }
                    media.header?.also {
                        json.putOpt(
                            "imaSdkSettings",
                            MediaSupport.toJson(it)
                        )
                    }
                }
            }
            // Locale.US keeps the lowercased name the same whatever the device locale is.
            json.put(
                "client",
                HashUtils.toName(media.mediaSourceType)
                    .lowercase(Locale.US)
            )
        } catch (e: JSONException) {
            // A JSON failure is printed and turned into null, whereas fromJson lets JSONException
            // reach its caller.
            e.printStackTrace()
            return null
        }

        return json
    }


    /**
     * The JSON key names differ from the builder fields (cuetext to source, skipoffset to count,
     * and so on), and writeVastSettings writes them back under the same pairing.
     */
    @Throws(JSONException::class)
    fun applyVastSettings(ad: JSONObject, builder: AdConfigBuilder) {
        builder.source = ad.optString("cuetext", null)
        builder.version = ad.optString("adpodmessage", null)
        // Each optional setting is read only when its key exists, so an absent key stays null
        // instead of throwing from getBoolean or getInt.
        builder.enabled = if (ad.has("vpaidcontrols")) ad.getBoolean("vpaidcontrols") else null
        builder.limit = if (ad.has("requestTimeout")) ad.getInt("requestTimeout") else null
        builder.interval = if (ad.has("creativeTimeout")) ad.getInt("creativeTimeout") else null
        builder.active = if (ad.has("conditionaladoptout")) ad.getBoolean("conditionaladoptout") else null
        builder.settings = if (ad.has("rules")) AppHelper.parseAdConfig(ad.getJSONObject("rules")) else null

        val enableOmid: Boolean
        val allowedOmidVendors = if (ad.has("allowedOmidVendors")) {
            val arr = ad.getJSONArray("allowedOmidVendors")
            val v = ArrayList<String>()
            for (i in 0..<arr.length()) {
                // Each vendor entry is cast to String, so a non-string element fails with
                // ClassCastException rather than JSONException.
                v.add(arr.get(i) as String)
            }

            v
        } else {
            null
        }

        // Only "auto" and "enabled" turn OMID on; any other string, "disabled" among them, turns
        // it off, and a missing key leaves it on.
        enableOmid = if (ad.has("omidSupport")) {
            val omidSupport = ad.getString("omidSupport")
            omidSupport == "auto" || omidSupport == "enabled"
        } else {
            true
        }

        // The OMID settings ride on a BaseWrapper: frozen = OMID on, target = the allowed vendors.
        val omid = BaseWrapper()
        omid.frozen = enableOmid
        omid.target = allowedOmidVendors
        builder.extras = omid

        builder.url = ad.optString("admessage", null)
        builder.label = ad.optString("skipmessage", null)
        builder.key = ad.optString("skiptext", null)
        builder.count = if (ad.has("skipoffset")) ad.getInt("skipoffset") else null
    }

    @Throws(JSONException::class)
    fun parseSchedule(ad: JSONObject): ArrayList<Any?> {
        val dataArray = ArrayList<Any?>()

        // An array is parsed as a list, an object gives one ad per key in the order keys() yields
        // them, and a string or missing schedule gives an empty list; getJSONObject throws for an
        // object value that is not itself an object.
        val scheduleArray = ad.optJSONArray("schedule")
        val scheduleObject = ad.optJSONObject("schedule")
        if (scheduleArray != null) {
            dataArray.addAll(AppUiHelper.parseAdsList(scheduleArray))
        } else if (scheduleObject != null) {
            val keys = scheduleObject.keys()
            while (keys.hasNext()) {
                val next = keys.next()
                dataArray.add(AppUiHelper.parseAd(scheduleObject.getJSONObject(next)))
            }
        }

        return dataArray
    }

    @Throws(JSONException::class)
    fun writeVastSettings(config: AdConfigBase, out: JSONObject) {
        // putOpt skips null values, so unset settings leave no key and read back as null through
        // applyVastSettings.
        out.putOpt("skiptext", config.key)
        out.putOpt("skipmessage", config.label)
        out.putOpt("skipoffset", config.count)
        out.putOpt("admessage", config.url)
        out.putOpt("cuetext", config.source)
        out.putOpt("vpaidcontrols", config.enabled)
        out.putOpt("adpodmessage", config.version)
        out.putOpt("requestTimeout", config.limit)
        out.putOpt("creativeTimeout", config.interval)
        out.putOpt("conditionaladoptout", config.active)
        var jsonConfig: JSONObject? = null
        val adSettings = config.settings
        if (adSettings != null) {
            jsonConfig = JSONObject()
            // The rules object is built only when settings exist; a JSONException inside is
            // printed, and the partly filled object is still written under "rules".
            try {
                jsonConfig.putOpt("startOn", adSettings.startOn)
                jsonConfig.putOpt("frequency", adSettings.frequency)
                jsonConfig.putOpt("timeBetweenAds", adSettings.timeBetweenAds)
                jsonConfig.putOpt("startOnSeek", adSettings.startOnSeek)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        out.putOpt("rules", jsonConfig)
        // Written as applyVastSettings reads it back: "enabled" or "disabled", and the vendors.
        out.putOpt("omidSupport", if (config.extras?.frozen != false) "enabled" else "disabled")
        // A target that is null or not a List writes no vendors key; a List is wrapped in a
        // JSONArray.
        out.putOpt("allowedOmidVendors", (config.extras?.target as? List<*>)?.let { JSONArray(it) })
    }
}
