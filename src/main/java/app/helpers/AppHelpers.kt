/*
 * Gathers unrelated static helpers in the companion of an abstract dialog screen tracker, whose
 * two abstract members are left to subclasses. The JsonReader parsers walk one object token by
 * token and skip unknown keys. They return either the items that pass their checks or a config
 * whose missing parts come from string resources, and matching default builders cover an absent
 * config. Other helpers rebuild Room index and foreign key info from SQLite cursors, turn stored
 * consent preferences and vendor JSON into new JSON, map tracking models to TrackingData, and
 * adjust views, windows and bundles across API levels. The companion holds no fields, so calls
 * share no state.
 */
package app.helpers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.util.JsonReader
import android.util.JsonToken
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.core.os.BundleCompat
import app.ads2.ContentEntry
import app.ads2.VideoEntry
import app.adapter.Present
import offers.input.BountyOffersQueryInput
import offers.input.LeadGenOffersQueryInput
import app.dialog2.DialogTrackingManagerDelegate
import app.consent.util.IntentActions
import schedule.LocaleScheduleModule
import schedule.ScheduleJsonParser
import app.view.insets.PaddingInsets
import app.log.CrashLog
import app.notifications.NotificationPayload
import app.address2.EmptyAddressFactory
import app.address2.PlacesAddressFactory
import app.feeding.tooltip.LazyServiceFactory
import app.tasks.AcpPrompt
import app.tasks.BmemPrompt
import app.tasks.HealingModePrompt
import app.tasks.InAppMessagingPrompt
import app.tasks.IntelligentReviewPrompt
import app.tasks.LmpPrompt
import app.tasks.NotificationsPrompt
import app.tasks.PsPrompt
import app.tasks.SyncTask
import app.tasks.Task2
import app.tasks.VariantPrompt
import app.tasks.YddemPrompt
import app.tracking4.ApiBridge
import app.tracking4.ContentItem
import app.tracking4.NullContentInfo
import app.tracking4.TrackingData
import app.tracking4.TrackingHub
import app.tracking4.VideoEvent
import app.tracking4.VisibilityCheck
import app.sync2.ProviderUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.a_2
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.CommerceModule
import com.zennezo.abtest.DailyDeals
import com.zennezo.ui.feeding.FeedingItem
import com.zennezo.ui.feeding.LinkWidgetContent
import com.zennezo.ui.feeding.RelatedContentItem
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyWeek
import content.articles.Article
import content.articles.ArticleMeta
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.json.JsonMapper
import com.lansano.otpublishers.headless.cmp.CmpDataHelper
import okhttp3.TlsVersion
import androidx.media3.common.text.Cue
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.IOException
import java.text.DateFormat
import java.text.Format
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TreeMap

/**
 * A dialog's screen-view tracker (see [DialogTrackingManagerDelegate.screenTracker]), with the
 * app's shared static helpers in its companion.
 */
abstract class AppHelpers {

    /** Sends the dialog's screen-view event through the delegate's tracking manager. */
    abstract fun bindTo(delegate: DialogTrackingManagerDelegate)

    /** Forgets the tracked screen's ids, so that the next bind starts fresh ones. */
    abstract fun clearState()

    companion object {

        /**
         * Clears the size settings of the cue and strips absolute or relative size spans from its text.
         */
        @JvmStatic
        fun resetTextSize(cue: Cue.Builder) {
            // -Float.MAX_VALUE and Int.MIN_VALUE are Media3's unset markers (Cue.DIMEN_UNSET and
            // Cue.TYPE_UNSET), so the cue no longer carries a size of its own.
            cue.setTextSize(-Float.MAX_VALUE, Int.MIN_VALUE)
            val txt = cue.text
            if (txt is Spanned) {
                // Spanned text that is not Spannable cannot drop spans, so it is first copied into
                // a SpannableString. Plain non-spanned text such as a String is left alone, since
                // it has no spans to strip.
                if (txt !is Spannable) {
                    cue.setText(SpannableString.valueOf(txt))
                }
                val spannable: Spannable = cue.text as Spannable
                val textLength = spannable.length
                // Remove all absolute or relative size spans
                val spans = spannable.getSpans(0, textLength, Any::class.java)
                // getSpans with Any returns spans of every type, but only the two size span types
                // are removed, so other styling on the text survives.
                for (span in spans) {
                    if (span is AbsoluteSizeSpan || span is RelativeSizeSpan) {
                        spannable.removeSpan(span)
                    }
                }
            }
        }

        // Turns a cue size given in one of three units into a float. Type 0 scales by the line
        // height, type 1 scales by the text size, and type 2 keeps the value as is. For example,
        // value 0.5 with lineHeight 40 and type 0 gives 20, and with textSize 16 and type 1 gives
        // 8. An unset value or an unknown type yields -Float.MAX_VALUE, the same unset marker that
        // resetTextSize writes.
        @JvmStatic
        fun resolveSizeValue(
            valueType: Int,
            value: Float,
            textSize: Int,
            lineHeight: Int
        ): Float {
            return if (value == -Float.MAX_VALUE) {
                -Float.MAX_VALUE
            } else {
                val resolved: Float
                when (valueType) {
                    0 -> resolved = value * lineHeight
                    1 -> resolved = value * textSize
                    2 -> resolved = value
                    else -> resolved = -Float.MAX_VALUE
                }
                resolved
            }
        }

        /**
         * Create a Places address provider if [AbTestFlags.isRegPostalAddressAutocompleteSuggestionsEnabled]
         * is `true`, otherwise an empty address provider.
         */
        @JvmStatic
        fun createPlacesProvider(
            context: Context,
            apiKey: String?
        ): ConfigHelpers {
            // Any exception from reading the remote config or from initialising Places is logged
            // and falls through to the empty factory, so callers always get a ConfigHelpers back.
            // A disabled flag also reaches the empty factory, but without logging.
            try {
                val adcfg = RemoteConfigReader.getProvider(context)
                if (adcfg.isRegPostalAddressAutocompleteSuggestionsEnabled()) {
                    val placesProvider = PlacesAddressFactory(apiKey)
                    // initPlaces runs before the provider is returned, so a failure there is
                    // caught below and that provider is dropped.
                    placesProvider.initPlaces(context)
                    return placesProvider
                }
            } catch (ex: Exception) {
                CrashLog.logErrorWithCause(
                    "PlacesProviderFactory",
                    "Unable to instantiate places provider",
                    ex
                )
            }
            return EmptyAddressFactory()
        }

        // Only MarginLayoutParams carry margins. Any other layout params, or a view with none set,
        // yields an all-zero PaddingInsets in left, top, right, bottom order.
        @JvmStatic
        fun getMargins(view: View): PaddingInsets {
            val lp = view.getLayoutParams()
            if (lp is ViewGroup.MarginLayoutParams) {
                return PaddingInsets(
                    lp.leftMargin, lp.topMargin, lp.rightMargin,
                    lp.bottomMargin
                )
            }
            return PaddingInsets(0, 0, 0, 0)
        }

        @Throws(IOException::class)
        @JvmStatic
        fun parseNotifications(reader: JsonReader): ArrayList<NotificationPayload> {
            val result = ArrayList<NotificationPayload>()
            // Expects a top-level object and reads only the "Notifications" key; any other key is
            // skipped along with its whole value. The reader ends just past the closing brace.
            reader.beginObject()
            while (reader.hasNext()) {
                val tag = reader.nextName()
                when (tag) {
                    "Notifications" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            reader.beginObject()
                            // Week and Day start at -1, so an entry without a Day always fails the
                            // 2 to 7 check below.
                            var week = -1
                            var day = -1
                            var title: String? = null
                            var message: String? = null
                            var link: String? = null
                            var videoId: String? = null
                            var videoProvider: String? = null
                            while (reader.hasNext()) {
                                val name = reader.nextName()
                                // Keys are matched exactly and are case-sensitive, and unknown
                                // keys are skipped. A repeated key keeps its last value.
                                // ContentLink goes through fixContentUrl, while the video fields
                                // stay raw.
                                when (name) {
                                    "Week" -> week = reader.nextInt()
                                    "Day" -> day = reader.nextInt()
                                    "Title" -> title = ProviderUtils.readString(reader, null)
                                    "Body" -> message = ProviderUtils.readString(reader, null)
                                    "ContentLink" -> link = ParcelWebUriUtils.fixContentUrl(
                                        ProviderUtils.readString(reader, null)
                                    )

                                    "VideoId" -> videoId = ProviderUtils.readString(reader, null)
                                    "VideoProvider" -> videoProvider =
                                        ProviderUtils.readString(reader, null)

                                    else -> reader.skipValue()
                                }
                            }
                            // endObject closes the entry before validation, so an entry that is
                            // dropped is still fully consumed and the reader stands on the next
                            // array element.
                            reader.endObject()
                            var payload: NotificationPayload? = null
                            // An entry is kept only if its week passes PregnancyWeek.isValidWeek,
                            // its day lies in 2..7, and both title and body are non-empty. For
                            // example, Day 1, Day 8 or an empty Title drops the entry silently.
                            // The link and video fields may be null.
                            if (PregnancyWeek.isValidWeek(week) &&
                                (day >= 2) &&
                                (day <= 7) &&
                                !TextUtils.isEmpty(title) &&
                                !TextUtils.isEmpty(message)
                            ) {
                                payload = NotificationPayload(
                                    week,
                                    day,
                                    title,
                                    message,
                                    link,
                                    videoId,
                                    videoProvider
                                )
                            }
                            if (payload != null) {
                                result.add(payload)
                            }
                        }
                        reader.endArray()
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // Results follow the JSON array order with no de-duplication by week and day. An
            // absent "Notifications" key yields an empty list.
            return result
        }

        /**
         * Read the recommended list of products.
         *
         * @param reader the json reader
         * @param sdf    the date formatter
         * @return the list of products or an empty list
         * @throws IOException
         */
        @Throws(IOException::class)
        @JvmStatic
        fun parseRecommendedProducts(
            reader: JsonReader,
            sdf: SimpleDateFormat
        ): ArrayList<LocaleScheduleModule> {
            val items = ArrayList<LocaleScheduleModule>()
            reader.beginObject()
            while (reader.hasNext()) {
                val tag = reader.nextName()
                when (tag) {
                    "RecommendedProducts" -> {
                        // One ScheduleJsonParser, built with the caller's date format, serves
                        // every product in the array. It is reset at the start of each product so
                        // that fields parsed for one product never carry into the next.
                        val jsonReader =
                            ScheduleJsonParser("RecommendedProductsReader", sdf)
                        // A null RecommendedProducts value is consumed and continue moves the
                        // enclosing while loop on to the next key, so a null list adds no items.
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue()
                            continue
                        }
                        reader.beginArray()
                        while (reader.hasNext()) {
                            jsonReader.reset()
                            reader.beginObject()
                            var url: String? = null
                            var urlVariations: ArrayList<String>? = null
                            while (reader.hasNext()) {
                                val name = reader.nextName()
                                when (name) {
                                    "Url" -> url = ProviderUtils.readString(reader, null)
                                    "Variations" -> {
                                        // A null Variations leaves urlVariations null, while an
                                        // empty array yields an empty list, so the two cases reach
                                        // LocaleScheduleModule as different values.
                                        if (reader.peek() == JsonToken.NULL) {
                                            reader.skipValue()
                                            urlVariations = null
                                        } else {
                                            urlVariations = ArrayList()
                                            reader.beginArray()
                                            while (reader.hasNext()) {
                                                reader.beginObject()
                                                var variationUrl: String? = null
                                                while (reader.hasNext()) {
                                                    val vtag = reader.nextName()
                                                    when (vtag) {
                                                        "Url" -> variationUrl =
                                                            ProviderUtils.readString(reader, null)

                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                // Only the Url field of a variation object is read;
                                                // every other field is skipped. Objects without a
                                                // non-empty Url are dropped from the list.
                                                if (!TextUtils.isEmpty(variationUrl)) {
                                                    urlVariations.add(variationUrl!!)
                                                }
                                                reader.endObject()
                                            }
                                            reader.endArray()
                                        }
                                    }

                                    else -> if (!jsonReader.parseField(reader, name)) {
                                        // Fields not handled above go to the schedule parser
                                        // first, and only those it declines with a false return
                                        // are skipped here. Any field it accepts is left for it to
                                        // consume.
                                        reader.skipValue()
                                    }
                                }
                            }
                            reader.endObject()
                            // A product is kept only if it has a non-empty Url and the schedule
                            // parser collected dates for it. applyTo then copies those parsed
                            // fields into the new item after construction. Products lacking either
                            // are dropped without error.
                            if (!TextUtils.isEmpty(url) && jsonReader.hasDates()) {
                                val item = LocaleScheduleModule(url!!, urlVariations)
                                jsonReader.applyTo(item)
                                items.add(item)
                            }
                        }
                        reader.endArray()
                    }

                    else -> reader.skipValue()
                }
            }
            // Items keep the order of the JSON array.
            reader.endObject()
            return items
        }

        /**
         * Read the configuration for the list of products.
         *
         * @param reader the json reader
         * @return the [DailyDeals] configuration
         * @throws IOException if json cannot be read
         */
        @Throws(IOException::class)
        @JvmStatic
        fun parseItemListConfig(
            context: Context,
            reader: JsonReader
        ): DailyDeals {
            // These defaults stand in for missing keys. Enabled defaults to true, the item count
            // to -1 (raised to 20 below), and a null title or link is replaced from string
            // resources.
            var isEnabled = true
            var defaultItemCount = -1
            var defaultTitle: String? = null
            var defaultSeeMoreUrl: String? = null
            // A JSON null for the whole config is consumed with skipValue so the reader moves past
            // it. The result then equals defaultItemListConfig.
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject()
                while (reader.hasNext()) {
                    val tag = reader.nextName()
                    when (tag) {
                        "IsEnabled" -> isEnabled = reader.nextBoolean()
                        "ItemCount" -> defaultItemCount = reader.nextInt()
                        "Title" -> defaultTitle = ProviderUtils.readString(reader, null)
                        "SeeMoreUrl" -> defaultSeeMoreUrl =
                            ProviderUtils.readString(reader, null)

                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
            // Counts below 1 become 20. For example, a missing ItemCount (-1) or an ItemCount of 0
            // gives 20, while 5 stays 5.
            if (defaultItemCount < 1) {
                defaultItemCount = 20
            }
            val title: String = defaultTitle ?: context.getString(R.string.module_daily_deals_title)
            val seeMoreUrl: String = defaultSeeMoreUrl
                ?: context.getString(R.string.module_daily_deals_see_all_url)
            // fixContentUrl is applied to a link from JSON and to the resource fallback alike, so
            // both paths give the same form of URL.
            val url = ParcelWebUriUtils.fixContentUrl(seeMoreUrl)
            return DailyDeals(
                isEnabled,
                defaultItemCount,
                title,
                url
            )
        }

        // Room's foreign key row holder is internal to Room; its rows are read here as Room does.
        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
        @JvmStatic
        fun readForeignKeys(cursor: Cursor): List<TableInfo.ForeignKeyWithSequence> {
            // Column indexes are looked up once by name before the loop, so the column order of
            // the cursor does not matter.
            val colIdIndex: Int = cursor.getColumnIndex("id")
            val colSeqIndex: Int = cursor.getColumnIndex("seq")
            val colFromIndex: Int = cursor.getColumnIndex("from")
            val colToIndex: Int = cursor.getColumnIndex("to")
            val keys: MutableList<TableInfo.ForeignKeyWithSequence> = ArrayList()
            while (cursor.moveToNext()) {
                val id: Int = cursor.getInt(colIdIndex)
                val seq: Int = cursor.getInt(colSeqIndex)
                val fromColumn: String = cursor.getString(colFromIndex)
                val toColumn: String = cursor.getString(colToIndex)
                keys.add(TableInfo.ForeignKeyWithSequence(id, seq, fromColumn, toColumn))
            }
            // The result is sorted by the natural ordering of ForeignKeyWithSequence, so it does not depend on the
            // cursor's row order. The cursor is read from its current position and is not closed
            // here.
            return keys.sorted()
        }

        @Throws(IOException::class)
        @JvmStatic
        fun readIndexInfo(db: SupportSQLiteDatabase, iname: String, unique: Boolean): TableInfo.Index? {
            db.query("PRAGMA index_xinfo(`$iname`)").use { cursor ->
                val colSeqIndex = cursor.getColumnIndex("seqno")
                val colCidIndex = cursor.getColumnIndex("cid")
                val colNameIndex = cursor.getColumnIndex("name")
                val colDescIndex = cursor.getColumnIndex("desc")
                // If any of the four columns is absent, the index cannot be described, so null is
                // returned rather than a partial Index.
                if (colSeqIndex == -1 || colCidIndex == -1
                    || colNameIndex == -1 || colDescIndex == -1
                ) return null

                // Both maps are keyed by seqno, so their values come out in index column order
                // whatever order the rows arrive in, and the nth name always pairs with the nth
                // order. For example, rows (seqno 1, b, desc 1) and (seqno 0, a, desc 0) give
                // columns [a, b] and orders [ASC, DESC].
                val cols = TreeMap<Int, String>()
                val orders = TreeMap<Int, String>()
                while (cursor.moveToNext()) {
                    val cid = cursor.getInt(colCidIndex)
                    // Skip rows that do not refer to a table column
                    if (cid < 0) continue
                    val seq = cursor.getInt(colSeqIndex)
                    val cname: String = cursor.getString(colNameIndex)
                    val order = if (cursor.getInt(colDescIndex) > 0) "DESC" else "ASC"
                    cols[seq] = cname
                    orders[seq] = order
                }

                // If every row has a negative cid, an Index is still returned, with empty column
                // and order lists.
                val index = TableInfo.Index(
                    iname,
                    unique,
                    cols.values.toList(),
                    orders.values.toList()
                )

                return index
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun parseTabConfig(
            context: Context,
            reader: JsonReader
        ): CommerceModule {
            // Follows the same pattern as parseItemListConfig. Missing keys keep these defaults,
            // and a JSON null is skipped, which leaves all of them in place.
            var defaultTabIndex = -1
            var defaultHeader: String? = null
            var defaultTabRecommendedChoices: String? = null
            var defaultTabDailyDeals: String? = null
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject()
                while (reader.hasNext()) {
                    val tag = reader.nextName()
                    when (tag) {
                        "DefaultTab" -> defaultTabIndex = reader.nextInt()
                        "Header" -> defaultHeader = ProviderUtils.readString(reader, null)
                        "TabRecommendedProducts" -> defaultTabRecommendedChoices =
                            ProviderUtils.readString(reader, null)

                        "TabDailyDeals" -> defaultTabDailyDeals =
                            ProviderUtils.readString(reader, null)

                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
            // Only 1 selects the second tab. Every other value is forced to 0, including a missing
            // key (-1), 2, or any negative number.
            if (defaultTabIndex != 1) {
                defaultTabIndex = 0
            }
            // A null header or tab label falls back to a string resource, so a null config yields
            // the same CommerceModule as defaultTabConfig.
            return CommerceModule(
                defaultHeader ?: context.getString(R.string.module_recommended_title),
                defaultTabRecommendedChoices
                    ?: context.getString(R.string.module_recommended_tab_recommended_products),
                defaultTabDailyDeals
                    ?: context.getString(R.string.module_recommended_tab_daily_deals),
                defaultTabIndex
            )
        }

        // Matches what parseItemListConfig returns for a JSON null: enabled, 20 items, the
        // resource title, and the resource link passed through fixContentUrl.
        @JvmStatic
        fun defaultItemListConfig(context: Context): DailyDeals {
            val title = context.getString(R.string.module_daily_deals_title)
            val seeMoreUrl =
                ParcelWebUriUtils.fixContentUrl(context.getString(R.string.module_daily_deals_see_all_url))
            return DailyDeals(
                true,
                20,
                title,
                seeMoreUrl
            )
        }

        /**
         * @param context the context
         * @return the default configuration for the commerce module tabs
         */
        @JvmStatic
        fun defaultTabConfig(context: Context): CommerceModule {
            // Tab index 0 here matches the value parseTabConfig falls back to for anything other
            // than 1.
            val header = context.getString(R.string.module_recommended_title)
            val tabRecommendedChoices =
                context.getString(R.string.module_recommended_tab_recommended_products)
            val tabDailyDeals = context.getString(R.string.module_recommended_tab_daily_deals)
            return CommerceModule(
                header,
                tabRecommendedChoices,
                tabDailyDeals,
                0
            )
        }

        @JvmStatic
        fun buildAnalyticsPair(
            context: Context, dueDate: Long,
            isEnabled: Boolean
        ): Pair<LeadGenOffersQueryInput, BountyOffersQueryInput> {
            // SimpleDateFormat.format accepts a Long as epoch milliseconds and renders it in the
            // default time zone. Long.MIN_VALUE marks an absent due date and yields a null value.
            val format: Format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val value: String? = if (dueDate == Long.MIN_VALUE) null else format.format(dueDate)
            val dimension: String = CommonUtils.getCountryCode(context)
            // The lead-gen input takes the date as a plain String, so an absent date becomes "",
            // and its enabled flag is passed unwrapped.
            val fv = LeadGenOffersQueryInput(
                Present("WTE-Android"),
                Present("wte"),
                Present("apps"),
                value ?: "",
                isEnabled,
                dimension
            )
            // The bounty input wraps each field. An absent date uses G2.f_2.e in place of a
            // Present, and the enabled flag is wrapped in Present. The country code from
            // CommonUtils is shared by both inputs.
            val dueDateValue: k6.e_2<String> = if (value == null) G2.f_2.e else Present(value)
            return Pair(fv, BountyOffersQueryInput(
                Present("WTE-Android"),
                Present("wte"),
                Present("apps"),
                dueDateValue,
                Present(isEnabled),
                dimension
            ))
        }

        /**
         * Open the app store with the given [uri].
         *
         * @param context the context
         * @param uri     the uri of the application page
         */
        @JvmStatic
        fun openAppStore(context: Context, uri: Uri) {
            val url: String
            // Only the scheme picks the store. For "amzn", the Amazon web address is built from
            // the URI's query alone. For any other scheme, the Play web address is built from the
            // host and the query. For example, a URI with host details and query id=x gives the
            // Play store prefix followed by details?id=x.
            if ("amzn" == uri.scheme) {
                t2.d_2.a(
                    "ApsUtils",
                    "Amazon app store unavailable in the device"
                )
                url = ("https://www.amazon.com/gp/mas/dl/android?"
                        + uri.query)
            } else {
                t2.d_2.a(
                    "ApsUtils",
                    "App store unavailable in the device"
                )
                url = ("https://play.google.com/store/apps/"
                        + uri.host + "?" + uri.query)
            }
            // The ACTION_VIEW intent carries only the web URL, so the system resolves it to
            // whichever app handles such links.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))
            context.startActivity(intent)
        }

        @JvmStatic
        fun parseTlsVersion(javaName: String): TlsVersion {
            // Matching is exact and case-sensitive. "TLSv1" without a minor number maps to TLS
            // 1.0. Any other string, such as "tlsv1.2", throws IllegalArgumentException.
            if (javaName == "TLSv1.3") {
                return TlsVersion.TLS_1_3
            } else if (javaName == "TLSv1.2") {
                return TlsVersion.TLS_1_2
            } else if (javaName == "TLSv1.1") {
                return TlsVersion.TLS_1_1
            } else if (javaName == "TLSv1") {
                return TlsVersion.TLS_1_0
            } else if (javaName == "SSLv3") {
                return TlsVersion.SSL_3_0
            } else throw IllegalArgumentException("Unexpected TLS version: $javaName")
        }

        @JvmStatic
        fun resolveRequestHandler(trakingModel: Any?): TrackingData {
            val tracking: TrackingData
            // The order of these checks decides the result. A VisibilityCheck that is not
            // displayable maps to NullContentInfo even if it is also one of the types below, and
            // an object matching several types takes the first matching branch. The second
            // TrackingHub argument, 2 to 5, records which type matched.
            if ((trakingModel is VisibilityCheck)
                && !trakingModel.isDisplayable
            ) {
                tracking = NullContentInfo()
            } else if (trakingModel is VideoEntry) {
                tracking = VideoEvent(trakingModel)
            } else if (trakingModel is ContentEntry) {
                tracking = TrackingHub(trakingModel, 2)
            } else if (trakingModel is Article) {
                tracking = TrackingHub(trakingModel, 3)
            } else if (trakingModel is ApiBridge) {
                tracking = TrackingHub(trakingModel, 4)
            } else if (trakingModel is ArticleMeta) {
                tracking = TrackingHub(trakingModel, 5)
            } else {
                // A FeedingItem wrapper is unwrapped by its type and resolved again, so the
                // wrapped model goes through the same checks. Type 0 is cast to RelatedContentItem
                // and type 1 to LinkWidgetContent, and a class that does not match its type throws
                // ClassCastException. Other types, and null, map to NullContentInfo.
                tracking = if (trakingModel is FeedingItem) {
                    val itemType = trakingModel.getType()
                    if (itemType == 0) {
                        resolveRequestHandler((trakingModel as RelatedContentItem).content)
                    } else if (itemType == 1) {
                        resolveRequestHandler((trakingModel as LinkWidgetContent).widgetLinkItem)
                    } else {
                        NullContentInfo()
                    }
                } else {
                    NullContentInfo()
                }
            }
            return tracking
        }

        @JvmStatic
        fun setFullscreen(window: Window, fullscreen: Boolean) {
            val sdkInt = Build.VERSION.SDK_INT
            // API 30 and above set whether the decor fits the system windows. Older releases fall
            // back to the deprecated system UI visibility flags.
            if (sdkInt >= 30) {
                // On API 30 and above, only this call is made and the system UI visibility flags
                // are left untouched.
                window.setDecorFitsSystemWindows(fullscreen)
                return
            }
            // Below API 30, only the bits in 0x700 change. They are cleared when fullscreen is
            // true and set when it is false, while every other flag in the current visibility is
            // kept.
            val decorView: View = window.getDecorView()
            @Suppress("DEPRECATION")
            val visibility: Int = decorView.getSystemUiVisibility()
            // 0x700: layout stable, layout hide navigation and layout fullscreen flags
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility =
                if (fullscreen) visibility and 0x700.inv() else visibility or 0x700
        }

        /**
         * Sets the text and moves the cursor to its end.
         */
        @JvmStatic
        fun setTextAndMoveCursorToEnd(editText: EditText, text: String?) {
            // setText comes first because setting the selection earlier would refer to the old
            // text. For example, "abc" puts the cursor at 3. With null, the field shows empty text
            // and the selection is left as setText placed it.
            editText.setText(text)
            if (text != null) editText.setSelection(text.length)
        }

        @JvmStatic
        fun putTrackableExtras(args: Bundle, trackable: ContentItem) {
            // Both values are written even when null, so both keys are present in args afterwards
            // and any earlier values under them are replaced.
            val description = trackable.description
            val imageUrl = trackable.getImageUrl()
            args.putString(IntentActions.EXTRA_DESCRIPTION, description)
            args.putString(IntentActions.EXTRA_IMAGE_URL, imageUrl)
        }

        @JvmStatic
        fun parseTrackingEvents(`object`: JSONObject): P1.l_2? {
            try {
                `object`.optString("click")
                `object`.optString("resource")
                val type: String = `object`.optString("type")

                // An IllegalArgumentException from this call with the upper-cased type is
                // swallowed, so parsing continues whatever the type value is.
                try {
                    l1.a_2.v(type.uppercase(Locale.US))
                } catch (ignored: IllegalArgumentException) {
                }

                `object`.optInt("height")
                `object`.optInt("width")

                val creativeTracker: List<String>
                // A missing creativeview key gives an immutable empty list. A present one collects
                // each element as a string in array order. A JSONException from a non-array value
                // or a bad element makes the whole call return null.
                if (`object`.has("creativeview")) {
                    val trackers = ArrayList<String>()
                    creativeTracker = trackers
                    val creativeViewArray = `object`.getJSONArray("creativeview")
                    for (i in 0..<creativeViewArray.length()) {
                        trackers.add(creativeViewArray.getString(i))
                    }
                } else {
                    creativeTracker = Collections.emptyList()
                }

                // Only the creative view trackers are kept
                val result = P1.l_2('\u0000', 1)
                result.b = creativeTracker
                return result
            } catch (e: JSONException) {
                return null
            }
        }

        @JvmStatic
        fun resolveConsentValue(requestCode: Int, str: String?, str2: String?): String {
            // Request code 11 selects str2 and every other code selects str. The chosen string is
            // returned unless a_2.p holds for it, in which case the result is "".
            return if (requestCode == 11) {
                if (a_2.p(str2)) "" else str2!!
            } else {
                if (a_2.p(str)) "" else str!!
            }
        }

        @JvmStatic
        fun migrateDataToCmp(
            context: Context,
            sharedPreferences: SharedPreferences,
            str: String?,
            str2: String?,
            str3: String?,
            str4: String?,
            sdkParams: OTSdkParams,
            lastConsentDate: Long
        ): String {
            return try {
                // isAnonymous becomes 1 or 0 from the Boolean this call returns for the SDK params
                // and preferences.
                val isAnonymous: Int =
                    if (com.lansano.otpublishers.headless.Internal.Network.g_2(context)
                            .j(sdkParams, sharedPreferences)
                    ) 1 else 0
                // Missing preference keys default to "", which the isNullOrEmpty checks below
                // treat as absent, so groupConsents and sdkConsents are added only when stored.
                // Stored text that is not a JSON object throws JSONException and lands in the
                // catch.
                val string: String? = sharedPreferences.getString("OTT_CONSENT_STATUS", "")
                val string2: String? = sharedPreferences.getString("OT_INTERNAL_SDK_STATUS_MAP", "")
                // Vendor consents are reduced to integer values before they are added; see
                // convertConsentToInts.
                val convertConsentToInts =
                    convertConsentToInts(sharedPreferences.getString("OT_GENERAL_VENDORS", ""))
                val jSONObject = JSONObject()
                if (!string.isNullOrEmpty()) {
                    jSONObject.put("groupConsents", JSONObject(string))
                }
                if (!string2.isNullOrEmpty()) {
                    jSONObject.put("sdkConsents", JSONObject(string2))
                }
                // lastLaunchDate comes from str4's info.lastLaunch.date. A ParseException there
                // also ends in the catch.
                putLastLaunchDate(str4, jSONObject)
                // shouldShowBanner is always written as 0. dsId, appId and cdn come straight from
                // str, str3 and str2, and JSONObject.put removes a key whose value is null.
                jSONObject.put("shouldShowBanner", 0)
                jSONObject.put("dsId", str)
                jSONObject.put("appId", str3)
                jSONObject.put("cdn", str2)
                jSONObject.put("isAnonymous", isAnonymous)
                jSONObject.put("lastConsentDate", lastConsentDate)
                if (!a_2.p(convertConsentToInts)) {
                    jSONObject.put("generalVendorConsents", convertConsentToInts)
                }
                OTLogger.c(3, "OTCMP", "migrateData: $jSONObject")
                // On success, the string this call returns is the method's result. The assembled
                // payload is logged just before it at level 3.
                I4.b_2.e(jSONObject.toString())
            } catch (e: Exception) {
                // On any failure the error is logged and "" is returned. The migration status
                // becomes 3 only while it is below 5.
                OTLogger.h("OTCMP", "Migrating data to CMP API flow failed: $e")
                if (CmpDataHelper.getMigrationStatus(context) < 5) {
                    CmpDataHelper.setMigrationStatus(3, context)
                }
                ""
            }
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun convertConsentToInts(str: String?): String {
            // Each top-level key keeps its name and gets the integer form of its nested "consent"
            // value. For example, {"A":{"consent":"1"},"B":{"consent":"x"},"C":5} becomes
            // {"A":1,"B":0,"C":0}. Null or empty input gives "", and malformed JSON throws
            // JSONException.
            if (str != null && str.isNotEmpty()) {
                val jSONObject = JSONObject(str)
                val jSONObject2 = JSONObject()
                val keys = jSONObject.keys()
                while (keys.hasNext()) {
                    val next = keys.next()
                    val jSONObject3 = jSONObject.optJSONObject(next)
                    // A missing consent field gives "" from optString, and a non-object value
                    // gives "0"; both end as 0 through toIntOrNull.
                    val string = jSONObject3?.optString("consent") ?: "0"
                    jSONObject2.put(next, string.toIntOrNull() ?: 0)
                }
                return jSONObject2.toString()
            }
            return ""
        }

        @JvmStatic
        fun appendDurationSuffix(
            str: String,
            str2: String,
            str3: String?,
            jSONObject: JSONObject
        ): String {
            // Appends a bracketed duration to the label str when jSONObject holds key str2 and
            // a_2.p is false for the unit str3. For example, "Cookies" with {"c1":"30"}, key "c1"
            // and unit "days" gives "Cookies (30 days)". A negative value leaves the label
            // unchanged, and a non-numeric one throws NumberFormatException.
            if (jSONObject.has(str2) && !a_2.p(str3)) {
                val optString = jSONObject.optString(str2)
                if (!a_2.p(optString)) {
                    val parseInt = Integer.parseInt(optString)
                    if (parseInt >= 0) {
                        return "$str ($optString $str3)"
                    }
                }
            }
            return str
        }

        @JvmStatic
        fun checkNotNull(value: Any?, message: String?) {
            // This throws IllegalArgumentException rather than the IllegalStateException of
            // Kotlin's own checkNotNull, and the message may itself be null.
            if (value == null) {
                throw IllegalArgumentException(message)
            }
        }

        @Throws(ParseException::class, JSONException::class)
        @JvmStatic
        fun putLastLaunchDate(str: String?, jSONObject: JSONObject?) {
            // Walks str as JSON through info and then lastLaunch, and writes nothing if either one
            // is empty according to JsonMapper.isEmptyObject. The date is parsed with a pattern
            // that ends in a literal Z and is stored as epoch milliseconds. A string that does not
            // match the pattern throws ParseException to the caller.
            if (str != null && str.isNotEmpty()) {
                val optJSONObject = JSONObject(str).optJSONObject("info")
                if (!JsonMapper.isEmptyObject(optJSONObject)) {
                    val optJSONObject2 = optJSONObject?.optJSONObject("lastLaunch")
                    if (!JsonMapper.isEmptyObject(optJSONObject2)) {
                        val optString: String? = optJSONObject2?.optString("date")
                        val format: DateFormat =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                        val l: Long = if (optString != null) {
                            (format.parse(optString) as Date).time
                        } else {
                            Date().time
                        }
                        // jSONObject is dereferenced only once a date is reached, so a null target
                        // passes when info or lastLaunch is empty but throws here otherwise.
                        jSONObject!!.put("lastLaunchDate", l)
                    }
                }
            }
        }

        @JvmStatic
        fun putOttObject(str: String, jSONObject: JSONObject, jSONObject2: JSONObject) {
            // A JSONException from put is passed to c_2.w with the preference helper tag and is
            // not rethrown, so jSONObject is simply left without the entry.
            try {
                jSONObject.put(str, jSONObject2)
            } catch (e: JSONException) {
                com.valtator.google.c_2.w(
                    "Exception thrown while constructing ott data, err : ",
                    e,
                    3,
                    "OTSharedPreferenceHelper"
                )
            }
        }

        @JvmStatic
        fun appendOtData(
            sb: StringBuilder?,
            str: String?,
            context: Context?,
            sharedPreferences: SharedPreferences?
        ) {
            // Forwards every argument unchanged, inserting 0 as the fourth argument of
            // Helper.b_2.y.
            com.lansano.otpublishers.headless.Internal.Helper.b_2.y(sb, str, context, 0, sharedPreferences)
        }

        @JvmStatic
        fun putVendorPurposes(
            jSONArray: JSONArray?,
            str: String,
            jSONObject: JSONObject,
            isActiveVendors: Boolean,
            isLegIntPurpose: Boolean,
            jSONObject2: JSONObject?,
            str4: String?
        ) {
            try {
                // A null or empty array writes nothing, not even the group flag. Otherwise str is
                // marked with 1 before any entries are added.
                if (jSONArray != null && jSONArray.length() > 0) {
                    jSONObject.put(str, 1)
                    for (i in 0..<jSONArray.length()) {
                        val jSONObject3: JSONObject = jSONArray.optJSONObject(i)!!
                        if (!JsonMapper.isEmptyObject(jSONObject3)) {
                            // When isLegIntPurpose is set, an entry is keyed by its whole JSON
                            // text; otherwise it is keyed by its name field. Empty objects are
                            // skipped.
                            var optString: String =
                                if (isLegIntPurpose) jSONObject3.toString() else jSONObject3.optString(
                                    "name"
                                )
                            // When jSONObject2 is given and the entry has an id, the key gets a
                            // duration suffix from appendDurationSuffix, with str4 as the unit.
                            if (jSONObject2 != null && jSONObject3.has("id")) {
                                optString = appendDurationSuffix(
                                    optString,
                                    jSONObject3.getString("id"), str4, jSONObject2
                                )
                            }
                            // The value is 2 when isLegIntPurpose is false, 3 when it alone is
                            // set, and 4 when isActiveVendors is also set. For example,
                            // [{"id":"p1","name":"Ads"}] with jSONObject2 {"p1":"30"} and str4
                            // "days" gives str→1 and "Ads (30 days)"→2. A repeated key overwrites
                            // the earlier value.
                            jSONObject.put(
                                optString,
                                if (isLegIntPurpose) (if (isActiveVendors) 4 else 3) else 2
                            )
                        }
                    }
                }
            } catch (e: JSONException) {
                // Only JSONException is caught and logged. Entries written before the failure stay
                // in jSONObject.
                OTLogger.h(
                    "OneTrust",
                    "exception thrown while constructing vendor purpose data, err: $e"
                )
            }
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun putStdRetention(
            jSONObject: JSONObject,
            jSONObject2: JSONObject,
            vendorDetailData: com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
        ) {
            // getString throws JSONException when "stdRetention" is absent. For example, label
            // "Vendor", stdRetention "365" and unit "days" store "Vendor (365 days)" with value 5. A
            // negative value adds nothing, and a non-numeric one throws NumberFormatException.
            val optString = jSONObject.getString("stdRetention")
            if (!a_2.p(optString)) {
                if (Integer.parseInt(optString) >= 0) {
                    jSONObject2.put(
                        vendorDetailData.dataStdRetentionText + " (" + optString + " " + vendorDetailData.lifespanDaysText + ")",
                        5
                    )
                }
            }
        }

        @JvmStatic
        fun createAccountProviders(context: Context): MiscHelpers {
            // The passed context is not handed on; the prompts and the default preferences all get
            // its application context.
            val appContext = context.applicationContext
            val preferenceService =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(appContext)
            // One accountService instance is shared by every prompt that takes it.
            val accountService = LazyServiceFactory(appContext, 7)
            // The main screen's prompts; MainActivity prepares all 13 on each start.
            return MiscHelpers(
                arrayOf<Task2>(
                    VariantPrompt(preferenceService, accountService as () -> Any?),
                    LmpPrompt(preferenceService, accountService),
                    BmemPrompt(preferenceService, accountService),
                    YddemPrompt(preferenceService, accountService),
                    HealingModePrompt(accountService),
                    InAppMessagingPrompt(appContext),
                    PsPrompt(preferenceService),
                    VariantPrompt(appContext, accountService),
                    IntelligentReviewPrompt(appContext, preferenceService, accountService),
                    AcpPrompt(appContext, preferenceService, accountService),
                    NotificationsPrompt(appContext, preferenceService, accountService),
                    VariantPrompt(preferenceService, accountService),
                    SyncTask()
                )
            )
        }

        /** See [Bundle.getParcelable]  */
        @JvmStatic
        fun <T> getParcelableCompat(bundle: Bundle, key: String?, clazz: Class<T>): T? {
            // From API 34 the typed BundleCompat lookup is used. Below that, the untyped
            // getParcelable result is checked against clazz, so a value of another type yields
            // null rather than a ClassCastException, as a missing key does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return clazz.cast(BundleCompat.getParcelable(bundle, key, clazz))
            }
            @Suppress("DEPRECATION")
            val value: Parcelable? = bundle.getParcelable(key)
            return if (clazz.isInstance(value)) clazz.cast(value) else null
        }
    }
}
