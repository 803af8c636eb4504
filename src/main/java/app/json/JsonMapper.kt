package app.json

import account.AccountHelper
import app.adconfig.AdConfigBase
import app.adconfig.AdConfigBuilder
import app.adconfig.ListAdConfig
import app.adconfig.StringAdConfig
import ads.AdRulesJson
import app.ad.webbridge.AppUiHelper
import ads.DaiSettingsJson
import app.ad.webbridge.MediaSupport
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.JsonReader
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.view.OnApplyWindowInsetsListener as w_2
import androidx.recyclerview.widget.RecyclerView.ViewHolder as K0_2
import androidx.recyclerview.widget.RecyclerView
import clients.HashUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zennezo.content.commands.PlistSink
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.utils.ValueListener
import app.consent2.CommonUtils
import app.community.ResponseParsers
import app.log.CrashLog
import enums.IntValueHelper
import app.feed.model.Author
import app.view.insets.EdgeToEdgeStrategy
import mapping.AdClientSwitchMap
import media.MediaSource2
import model.DaiPayloadBuilder
import model.DetailPayload
import model.ListPayload
import model.PayloadBuilder
import model.TextPayload
import app.notification.UserNotificationAlarm
import app.dispatch3.BaseWrapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.sync2.ProviderUtils
import app.ui.widgets.SpanSizeProvider
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale

class JsonMapper : PlistSink, EdgeToEdgeStrategy, MenuPresenter.Callback, AccountHelper,
    ValueListener, SpanSizeProvider {

    companion object {
        @JvmField
        var instance: JsonMapper? = null

        @JvmStatic
        @Throws(IOException::class)
        fun parseMessage(reader: JsonReader): CommunityReplyPayload {
            var topicId: String? = null
            var topicUid: String? = null
            var topicUrl: String? = null
            var topicTitle: String? = null
            var groupTitle: String? = null
            var groupUid: String? = null
            // Group type stays 3 when the "Group" section or its "Type" key is absent.
            var groupType = 3
            var messageGuid: String? = null
            var messageBody: String? = ""
            var parentInfo: Author? = null
            var messageAuthor: Author? = null
            // Both positions stay -1 when absent; JSON positions are 1-based and are stored
            // 0-based, so "RootPosition": 1 becomes 0.
            var rootPosition = -1
            var postNumber = -1

            // Nothing is checked until the whole object has been read, so every field below is
            // filled from whichever section carries it, in any key order.
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "Discussion" -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "Uid" -> topicUid = reader.nextString()
                                "Url" -> topicUrl = reader.nextString()
                                "Id" -> topicId = reader.nextString()
                                "Title" -> topicTitle = reader.nextString()
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    }
                    "Group" -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "Type" -> groupType =
                                    CommonUtils.groupTypeOf(ProviderUtils.readString(reader, null))
                                "Uid" -> groupUid = reader.nextString()
                                "Title" -> groupTitle = reader.nextString()
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    }
                    "Reply" -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "Id" -> messageGuid = reader.nextString()
                                "Author" -> messageAuthor = ResponseParsers.readUserSummary(reader)
                                "Body" -> messageBody = ProviderUtils.readString(reader, "")
                                "RootPosition" -> rootPosition = reader.nextInt() - 1
                                "ReplyPosition" -> postNumber = reader.nextInt() - 1
                                "PlainPosition" -> reader.nextInt()
                                "ReplyToAuthor" -> parentInfo = ResponseParsers.readUserSummary(reader)
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // Any missing or empty required field fails the whole message with
            // IllegalStateException; "ReplyToAuthor" and "Body" are optional.
            checkNotNull(messageAuthor) { "Author is missing or malformed" };
            requireNonEmpty("groupTitle", groupTitle)
            requireNonEmpty("groupUid", groupUid)
            requireNonEmpty("topicTitle", topicTitle)
            requireNonEmpty("topicId", topicId)
            requireNonEmpty("topicUid", topicUid)
            requireNonEmpty("topicUrl", topicUrl)
            requireNonEmpty("messageGuid", messageGuid)

            val payload = CommunityReplyPayload()
            payload.author = messageAuthor
            payload.repliedTo = parentInfo
            payload.groupTitle = groupTitle
            payload.groupType = groupType
            payload.topicTitle = topicTitle
            payload.topicId = topicId
            payload.topicUrl = topicUrl
            payload.messageId = messageGuid
            payload.message = messageBody
            payload.rootPosition = rootPosition
            payload.childPosition = postNumber
            return payload
        }

        @JvmStatic
        fun toContentValues(alarm: UserNotificationAlarm): ContentValues {
            // Capacity 11 matches the number of columns put below.
            val values = ContentValues(11)
            values.put("_id", alarm.triggerAt)
            values.put("user_id", alarm.createdAt)
            values.put("type", alarm.type)
            values.put("mode", alarm.mode)
            values.put("trigger_at_timestamp", alarm.lastTriggerAt)
            values.put("original_timezone_id", alarm.timeZoneId)
            values.put("allowed_week_days_flags", alarm.priority)
            values.put("repeat_interval_ms", alarm.intervalMillis)
            values.put("notification_fired_date", alarm.lastSentAt)
            values.put("is_enabled", alarm.enabled)
            val serializedExtras = alarm.extras?.let {
                val extras = JSONObject()
                // Each key is prefixed with a type tag and "]" so the reader can restore the
                // original type, e.g. Int 5 under "count" is stored as "i]count": 5.
                it.keySet().forEach { key ->
                    try {
                        when (val value = it[key]) {
                            // Null values are dropped, so the key does not survive a round trip.
                            null -> {}
                            is String -> extras.put("s]$key", value)
                            is Boolean -> extras.put("b]$key", value)
                            is Int -> extras.put("i]$key", value)
                            is Long -> extras.put("l]$key", value)
                            is Double -> extras.put("d]$key", value)
                            is Float -> extras.put("f]$key", value)
                            else -> throw IllegalArgumentException("Unsupported value. Key: $key, Class: ${value.javaClass}")
                        }
                    } catch (ex: JSONException) {
                        CrashLog.logErrorWithCause(
                            "UserNotificationAlarm_SimpleResolver",
                            "Unable to serialize value for key: $key",
                            ex
                        )
                    }
                }
                // The extras sit under an "extras" key; with no Bundle the column is null.
                JSONObject()
                    .put("extras", extras)
                    .toString()
            }
            values.put("notification_extras_json", serializedExtras)
            return values
        }

        /**
         * Returns null both when the key is missing and when its value is not an object; the
         * latter is logged.
         */
        @JvmStatic
        fun optJsonObject(key: String, root: JSONObject): JSONObject? {
            var result: JSONObject? = null
            try {
                if (root.has(key)) {
                    result = root.getJSONObject(key)
                }
            } catch (e: JSONException) {
                com.valtator.google.c_2.w("getObject failed: ", e, 6, "JSONUtils")
            }

            return result
        }

        @JvmStatic
        fun copyString(key: String, d: JSONObject, s: JSONObject) {
            if (s.has(key)) {
                try {
                    // optString writes the value as a string even when the source holds a number
                    // or boolean.
                    d.put(key, s.optString(key))
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("Error in parsing data. key = " + key + "Error message : ", e, 6, "JSONUtils")
                }

            }
        }

        @JvmStatic
        fun isEmptyArray(array: JSONArray?): Boolean {
            return array == null || array.length() == 0
        }

        @JvmStatic
        fun isEmptyObject(obj: JSONObject?): Boolean {
            return obj == null || obj.length() == 0
        }

        @JvmStatic
        fun requireNonEmpty(name: String, value: String?) {
            if (TextUtils.isEmpty(value)) {
                // The message tells null apart from empty, e.g. "Field <topicId> is empty".
                throw IllegalStateException("Field <$name> is ${if (value == null) "null" else "empty"}")
            }
        }
    }

    override fun fillBundle(context: Context, bundle: Bundle) {}

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}

    @Throws(JSONException::class)
    fun fromJsonString(jsonString: String): MediaSource2? {
        return fromJson(JSONObject(jsonString))
    }

    @Throws(JSONException::class)
    fun fromJson(ad: JSONObject): MediaSource2? {
        val clientType = ad.optString("client", null)
        var isHouseAd = false
        // A "tag" key or a string "schedule" marks a house ad; an array or object "schedule" does
        // not.
        if (ad.has("tag") ||
            (ad.has("schedule") && ad.get("schedule") is String)
        ) {
            isHouseAd = true
        }
        // A missing or unknown "client" name gives null rather than an exception.
        val adType = try {
            HashUtils.fromName(clientType)
        } catch (err: IllegalArgumentException) {
            return null
        }
        val builder: MediaSource2 = when (AdClientSwitchMap.mapping[IntValueHelper.ordinal(adType)]) {
            1 -> {
                if (isHouseAd) {
                    AdConfigBuilder(1).apply {
                        mediaSourceType = 1
                        applyVastSettings(ad, this)
                        schedule = ad.optString("tag", null)
                        // When both are present, a string "schedule" replaces the "tag" value.
                        if (ad.has("schedule") && ad.get("schedule") is String) {
                            schedule = ad.getString("schedule")
                        }
                    }
                } else {
                    AdConfigBuilder(0).apply {
                        mediaSourceType = 1
                        applyVastSettings(ad, this)
                        // Without a "schedule" key the schedule is null, not an empty list.
                        schedule = if (ad.has("schedule")) parseSchedule(ad) else null
                    }
                }
            }
            2 -> {
                if (isHouseAd) {
                    PayloadBuilder(1).apply {
                        mediaSourceType = 2
                        if (ad.has("imaSdkSettings")) {
                            header =
                                MediaSupport.fromJson(ad.getJSONObject("imaSdkSettings"))
                        }
                        text = ad.optString("tag", null)
                    }
                } else {
                    PayloadBuilder(0).apply {
                        if (ad.has("imaSdkSettings")) {
                            header =
                                MediaSupport.fromJson(ad.getJSONObject("imaSdkSettings"))
                        }
                        text = if (ad.has("schedule")) parseSchedule(ad) else null
                    }
                }
            }
            3 -> {
                DaiPayloadBuilder(0).apply {
                    mediaSourceType = 3
                    if (ad.has("imaDaiSettings")) {
                        first = DaiSettingsJson.parseVideoConfig(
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
            // putOpt skips null values, so fields that are null on the object are left out of the
            // JSON.
            when (media) {
                is ListAdConfig -> {
                    json.putOpt(
                        "schedule",
                        AppUiHelper.adsToJsonArray(media.schedule)
                    )
                    writeVastSettings(media, json)
                }
                is StringAdConfig -> {
                    json.putOpt("schedule", media.schedule)
                    writeVastSettings(media, json)
                }
                is ListPayload -> {
                    json.putOpt(
                        "schedule",
                        AppUiHelper.adsToJsonArray(media.schedule)
                    )
                    media.header?.also {
                        json.putOpt(
                            "imaSdkSettings",
                            MediaSupport.toJson(it)
                        )
                    }
                }
                is TextPayload -> {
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
                            DaiSettingsJson.toJson(it)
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
            // Locale.US keeps the lowercase name independent of the device locale, e.g. no dotless
            // i under Turkish.
            json.put(
                "client",
                HashUtils.toName(media.mediaSourceType)
                    .lowercase(Locale.US)
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return json
    }


    @Throws(JSONException::class)
    fun applyVastSettings(ad: JSONObject, builder: AdConfigBuilder) {
        builder.extras = ad.optString("cuetext", null)
        builder.version = ad.optString("adpodmessage", null)
        // Each optional field is null when its key is absent; a present value that cannot be read
        // as boolean or int throws JSONException.
        builder.enabled = if (ad.has("vpaidcontrols")) ad.getBoolean("vpaidcontrols") else null
        builder.interval = if (ad.has("requestTimeout")) ad.getInt("requestTimeout") else null
        builder.active = if (ad.has("creativeTimeout")) ad.getInt("creativeTimeout") else null
        builder.settings = if (ad.has("conditionaladoptout")) ad.getBoolean("conditionaladoptout") else null
        builder.limit = if (ad.has("rules")) AdRulesJson.parseAdConfig(ad.getJSONObject("rules")) else null

        val enableOmid: Boolean
        val allowedOmidVendors = if (ad.has("allowedOmidVendors")) {
            val arr = ad.getJSONArray("allowedOmidVendors")
            val v = ArrayList<String>()
            for (i in 0..<arr.length()) {
                // Every vendor entry must be a string; any other element throws
                // ClassCastException.
                v.add(arr.get(i) as String)
            }

            v
        } else {
            null
        }

        // "auto" and "enabled" turn OMID on, any other value turns it off, and a missing key turns
        // it on.
        enableOmid = if (ad.has("omidSupport")) {
            val omidSupport = ad.getString("omidSupport")
            omidSupport == "auto" || omidSupport == "enabled"
        } else {
            true
        }

        val omid = BaseWrapper()
        omid.omidEnabled = enableOmid
        omid.allowedVendors = allowedOmidVendors
        builder.omSdk = omid

        builder.url = ad.optString("admessage", null)
        builder.source = ad.optString("skipmessage", null)
        builder.encoding = ad.optString("skiptext", null)
        builder.count = if (ad.has("skipoffset")) ad.getInt("skipoffset") else null
    }

    @Throws(JSONException::class)
    fun parseSchedule(ad: JSONObject): ArrayList<Any?> {
        val dataArray = ArrayList<Any?>()

        // An array takes precedence over an object; when "schedule" is neither, the result is
        // empty.
        val scheduleArray = ad.optJSONArray("schedule")
        val scheduleObject = ad.optJSONObject("schedule")
        if (scheduleArray != null) {
            dataArray.addAll(AppUiHelper.parseAdsList(scheduleArray))
        } else if (scheduleObject != null) {
            val keys = scheduleObject.keys()
            while (keys.hasNext()) {
                val next = keys.next()
                // Each value in an object schedule must itself be an object; entries are added in
                // key iteration order.
                dataArray.add(AppUiHelper.parseAd(scheduleObject.getJSONObject(next)))
            }
        }

        return dataArray
    }

    @Throws(JSONException::class)
    fun writeVastSettings(config: AdConfigBase, out: JSONObject) {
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
            try {
                jsonConfig.putOpt("startOn", adSettings.startOn)
                jsonConfig.putOpt("frequency", adSettings.frequency)
                jsonConfig.putOpt("timeBetweenAds", adSettings.timeBetweenAds)
                jsonConfig.putOpt("startOnSeek", adSettings.startOnSeek)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        // "rules" is written only when settings exist, since putOpt skips null.
        out.putOpt("rules", jsonConfig)
        // Always written as "disabled", which applyVastSettings reads back as OMID off.
        out.putOpt("omidSupport", "disabled")
    }

    override fun startDict() {}

    override fun putValue(key: String?, value: String?) {}

    override fun endDict() {}

    override fun getSpanSize(holder: K0_2): Int {
        return 0
    }

    override fun onViewRecycled(view: View) {}

    override fun onViewAttached(view: View) {}

    override fun onViewDetachedFromWindow(v: View) {}

    override fun onTabLayoutReady(tabLayout: TabLayout) {}

    override fun onAppBarAttached(appBarLayout: AppBarLayout) {}

    override fun onRecyclerViewReady(recyclerView: RecyclerView) {}

    /** As an observer action: tells each FragmentLifecycleListener observer to pause. */
    override fun onNotify(observer: Any?, data: Any?) {
        (observer as FragmentLifecycleListener).onPause()
    }

    override fun updateDigest(salt: ByteArray?, entity: Any?, digest: MessageDigest?) {}

    override fun attachListener(view: View, listener: w_2) {}

    override fun setSelectedState(v: View, t: Boolean) {}

    override fun setEnabledState(v: View, t: Boolean) {}

    override fun onAttachContainer(container: ViewGroup) {}
}
