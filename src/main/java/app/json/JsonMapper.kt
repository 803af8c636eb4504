/*
 * Parses a community reply object from a streaming JsonReader into a CommunityReplyPayload, and
 * flattens a UserNotificationAlarm into ContentValues whose extras Bundle is stored as a JSON
 * string with a type prefix on each key. The remaining static helpers read or copy JSONObject
 * fields, logging JSON failures instead of throwing them, and treat null as empty. The instance
 * methods implement several callback interfaces with empty bodies or fixed results. The exception
 * is onNotify, which forwards a pause to its observer. Parsing keeps its state in local variables
 * only and checks required fields once the whole object has been read.
 */
package app.json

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
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zennezo.content.commands.PlistSink
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.utils.ValueListener
import app.consent2.CommonUtils
import app.community.ResponseParsers
import app.log.CrashLog
import app.feed.model.Author
import app.view.insets.EdgeToEdgeStrategy
import app.notification.UserNotificationAlarm
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.sync2.ProviderUtils
import app.ui.widgets.SpanSizeProvider
import java.io.IOException

class JsonMapper : PlistSink, EdgeToEdgeStrategy, MenuPresenter.Callback,
    ValueListener, SpanSizeProvider {

    companion object {
        @JvmField
        var instance: JsonMapper? = null

        @JvmStatic
        @Throws(IOException::class)
        fun parseMessage(reader: JsonReader): CommunityReplyPayload {
            // Each field stays at its default here unless its key appears in the stream. groupType
            // starts at 3 and both positions start at -1 when absent.
            var topicId: String? = null
            var topicUid: String? = null
            var topicUrl: String? = null
            var topicTitle: String? = null
            var groupTitle: String? = null
            var groupUid: String? = null
            var groupType = 3
            var messageGuid: String? = null
            var messageBody: String? = ""
            var parentInfo: Author? = null
            var messageAuthor: Author? = null
            var rootPosition = -1
            var postNumber = -1

            // Every key that is not handled must be consumed with skipValue, or the reader gets
            // out of step with the stream.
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
            // Closing the outer object leaves the reader just past it, so a caller can go on
            // reading the rest of the stream.
            reader.endObject()

            // Validation runs only after the whole object has been consumed. The author is checked
            // first, then each string in the order below, and the first failure throws
            // IllegalStateException.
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
            // The capacity of 11 matches the eleven columns put below.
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
            // A null extras Bundle leaves serializedExtras null, and that null is still put under
            // the column key.
            val serializedExtras = alarm.extras?.let {
                val extras = JSONObject()
                it.keySet().forEach { key ->
                    try {
                        // The prefix letter and "]" record the value's type, so key "id" holding
                        // an Int is written as "i]id". Null values are dropped silently.
                        when (val value = it[key]) {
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
                        // A JSONException, for example from a NaN or infinite Double, is logged
                        // and only that key is left out.
                        CrashLog.logErrorWithCause(
                            "UserNotificationAlarm_SimpleResolver",
                            "Unable to serialize value for key: $key",
                            ex
                        )
                    }
                }
                // The typed map is wrapped as {"extras": {...}} before it is turned into a string.
                JSONObject()
                    .put("extras", extras)
                    .toString()
            }
            values.put("notification_extras_json", serializedExtras)
            return values
        }

        @JvmStatic
        fun optJsonObject(key: String, root: JSONObject): JSONObject? {
            var result: JSONObject? = null
            // getJSONObject throws when the value is not an object, so a non-object value yields
            // null just as a missing key does.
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
            // optString turns the source value into text, so a number 5 is copied as "5". Nothing
            // is written when the key is absent.
            if (s.has(key)) {
                try {
                    d.put(key, s.optString(key))
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("Error in parsing data. key = " + key + "Error message : ", e, 6, "JSONUtils")
                }

            }
        }

        @JvmStatic
        fun isEmptyArray(array: JSONArray?): Boolean {
            // A null array counts as empty.
            return array == null || array.length() == 0
        }

        @JvmStatic
        fun isEmptyObject(obj: JSONObject?): Boolean {
            // A null object counts as empty.
            return obj == null || obj.length() == 0
        }

        @JvmStatic
        fun requireNonEmpty(name: String, value: String?) {
            if (TextUtils.isEmpty(value)) {
                // The message tells null apart from empty. For example, "" under topicId gives
                // "Field <topicId> is empty".
                throw IllegalStateException("Field <$name> is ${if (value == null) "null" else "empty"}")
            }
        }
    }

    /**
     * Adds nothing to the bundle.
     */
    override fun fillBundle(context: Context, bundle: Bundle) {}

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        // Returning false tells the menu framework that this callback did not handle the submenu.
        return false
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}


    /**
     * The dictionary callbacks below ignore their input.
     */
    override fun startDict() {}

    override fun putValue(key: String?, value: String?) {}

    override fun endDict() {}

    override fun getSpanSize(holder: K0_2): Int {
        // Reports a span size of 0 for every holder.
        return 0
    }

    /**
     * The view, layout and inset callbacks that follow have empty bodies and change no state.
     */
    override fun onViewRecycled(view: View) {}

    override fun onViewAttached(view: View) {}

    override fun onTabLayoutReady(tabLayout: TabLayout) {}

    override fun onAppBarAttached(appBarLayout: AppBarLayout) {}

    override fun onRecyclerViewReady(recyclerView: RecyclerView) {}

    /** As an observer action: tells each FragmentLifecycleListener observer to pause. */
    override fun onNotify(observer: Any?, data: Any?) {
        (observer as FragmentLifecycleListener).onPause()
    }

    /**
     * The listener is neither stored nor attached to the view.
     */
    override fun attachListener(view: View, listener: w_2) {}

    /**
     * Selected and enabled states are not applied to the view.
     */
    override fun setSelectedState(v: View, t: Boolean) {}

    override fun setEnabledState(v: View, t: Boolean) {}

    /**
     * Keeps no reference to the container.
     */
    override fun onAttachContainer(container: ViewGroup) {}
}
