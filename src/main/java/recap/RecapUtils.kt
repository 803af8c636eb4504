/*
 * Groups stateless helpers used by the recap screens. getWeekIndex and isMilestoneWeek both
 * binary-search the sorted weekBoundaries. Both flag readers read the same private preferences
 * file, with keys built from the child id and the week. The JSON readers consume exactly one value
 * from a streaming reader, even when it is null, so the caller can keep reading. matchRecapUri
 * filters a URI by host, path and scheme before delegating to the activity's matcher, and it also
 * range-checks the matched number.
 */
package recap

import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.net.Uri
import android.util.JsonReader
import android.util.JsonToken
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyWeek
import app.sync2.ProviderUtils
import java.util.Arrays
import kotlin.math.abs

/**
 * The recap screens' shared helpers: milestone weeks, seen/viewed flags in the recap preferences,
 * and the JSON and URI readers of the recap.
 */
object RecapUtils {
    /**
     * Must stay sorted ascending, because both lookups use Arrays.binarySearch.
     */
    @JvmField
    val weekBoundaries = arrayOf(1, 5, 9, 14, 18, 23, 28, 32, 36, 41)

    /**
     * @return 0-based index of the last milestone week not greater than [week], for weeks from 1 on
     */
    fun getWeekIndex(week: Int) : Int {
        // A miss yields -(insertion point) - 1, so adding 2 gives the index of the preceding milestone
        val insertion = Arrays.binarySearch(weekBoundaries, week)
        // Week 10 misses with insertion point 3 (value 14), so binarySearch returns -4. Then
        // abs(-4 + 2) gives 2, the index of 9. Week 9 hits and returns 2 directly. Week 45 returns
        // -11, which gives 9, the index of 41.
        return if (insertion < 0) abs(insertion + 2) else insertion
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. Each flag lookup opens it by the same
     * name.
     */
    fun getRecapPrefs(
        context: Context
    ): SharedPreferences =
        context.getSharedPreferences("wte_preg_recap_2", Context.MODE_PRIVATE)

    /**
     * True only when week equals one of the boundary values, for example 14 but not 15.
     */
    fun isMilestoneWeek(week: Int) = Arrays.binarySearch(weekBoundaries, week) >= 0

    fun isContentSeen(
        context: Context,
        week: Int,
        childLocalId: Long
    ): Boolean {
        val prefs = getRecapPrefs(context)
        // The key combines the child id and the week, so for child 7 and week 9 it is
        // pr2_content_7_9. A key that was never written reads as false.
        return prefs.getBoolean("pr2_content_${childLocalId}_$week", false)
    }

    fun isPromptViewed(
        context: Context,
        week: Int,
        childLocalId: Long
    ): Boolean {
        val prefs = getRecapPrefs(context)
        // The prefix differs from the content flag, so prompt-viewed and content-seen are tracked
        // separately for each child and week.
        return prefs.getBoolean("pr2_prompt_view_${childLocalId}_$week", false)
    }

    /**
     * Reads the text and url members and skips any other members. It returns null for JSON null or
     * for a missing or empty text. A present url is converted with toZenneZoUrl.
     */
    fun readCallToAction(reader: JsonReader): CallToAction? {
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            var text: String? = null
            var url: String? = null
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "text" -> text = ProviderUtils.readString(reader, null)
                    "url" -> url = ProviderUtils.readString(reader, null)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            if (!text.isNullOrEmpty()) {
                return CallToAction(
                    text,
                    url?.let { ParcelWebUriUtils.toZenneZoUrl(it) }
                )
            }
        } else {
            // Consumes the null token so the reader moves past this value.
            reader.skipValue()
        }
        return null
    }

    /**
     * Appends each non-empty extensions.code of every error object to codes and keeps what codes
     * already held. A JSON null leaves codes unchanged.
     */
    fun readErrorCodes(reader: JsonReader, codes: ArrayList<String>) {
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "extensions") {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            if (reader.nextName() == "code") {
                                val code = ProviderUtils.readString(reader, null)
                                if (!code.isNullOrEmpty()) {
                                    codes.add(code)
                                }
                            } else {
                                reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }
    }

    /**
     * Returns NO_MATCH when the URI is null, its host fails isWteHost, its path is empty or its
     * scheme is not wte-app. Otherwise it returns the activity matcher's code.
     */
    fun matchRecapUri(uri: Uri?) : Int {
        if (uri == null ||
            !CommonUtils.isWteHost(uri.host) ||
            uri.path.isNullOrEmpty() ||
            !ParcelWebUriUtils.hasScheme(uri, "wte-app")) {
            return UriMatcher.NO_MATCH
        }
        val code = PregnancyRecap2Activity.URI_MATCHER.match(uri)
        when (code) {
            1 -> {
                // toInt throws NumberFormatException when the last segment is not numeric. That
                // exception is not caught here.
                val week = uri.lastPathSegment!!.toInt()
                if (!PregnancyWeek.isValidWeek(week)) return UriMatcher.NO_MATCH
            }
            2 -> {
                val month = uri.lastPathSegment!!.toInt()
                // Only months 1 to 3 inclusive pass, so month 4 returns NO_MATCH.
                if (month !in 1..3) return UriMatcher.NO_MATCH
            }
        }
        // Codes other than 1 and 2 pass through unchecked, including NO_MATCH from the matcher.
        return code
    }
}
