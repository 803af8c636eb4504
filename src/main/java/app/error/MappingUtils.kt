/*
 * Stateless helpers: tables between 1-based ordinals and names, string and StringBuilder
 * concatenation, map puts, a paired UriMatcher registration and a locale-aware lowercase. The
 * object holds no fields, and the builder helpers mutate the builder they are given. Paired tables
 * are inverses of each other, e.g. contentTypeFromName and getContentTypeName share one 1 to 8
 * numbering. Unlisted ordinals either throw NullPointerException or return the text "null",
 * depending on the method. Name lookups throw NullPointerException for a null name and
 * IllegalArgumentException for an unlisted one.
 */
package app.error

import android.content.UriMatcher
import app.ads.DebugLog
import app.tracking4.TrackingManager
import app.tracking4.TrackingScreen
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyWeek
import java.util.Locale
import kotlin.jvm.internal.Intrinsics

object MappingUtils {

    /**
     * Integer division truncates before clamping, so currentWeek 21 and 4 give 5. A zero second
     * argument throws ArithmeticException before clampWeek runs.
     */
    @JvmStatic
    fun getPageCount(pregnancyProgress: PregnancyProgress, zeroBasedWeek: Int): Int =
        PregnancyWeek.clampWeek(pregnancyProgress.currentWeek / zeroBasedWeek)

    @JvmStatic
    fun sendLog(previousRequestTime: Int, deeplinkName: String, livePublicationChartTitle: String) {
        // The number follows the name with no separator, so ("open", 3) becomes "open3". The third
        // parameter is passed first.
        DebugLog.debug(livePublicationChartTitle, deeplinkName + previousRequestTime)
    }

    fun putTwoInts(
        intValue1: Int, destination: HashMap<String, Int>, key1: String, intValue2: Int, key2: String
    ) {
        // The puts run in order, so when key1 equals key2 the map keeps intValue2.
        destination.put(key1, intValue1)
        destination.put(key2, intValue2)
    }

    // Maps a 1-based ad key ordinal to its ad unit string resource (the app-review banner's
    // message for each of its states 1 to 6: the consent store a_2 shows it)
    fun getAdStringResId(adKey: Int): Int = when (adKey) {
            1 -> 2132018104
            2 -> 2132018105
            // States 3 and 4 share one resource, as do 5 and 6. Anything outside 1 to 6, including
            // 0, throws NullPointerException.
            3, 4 -> 2132018097
            5, 6 -> 2132018103
            else -> throw NullPointerException()
        }

    fun getJsonTokenName(readerToken: Int): String = when (readerToken) {
        1 -> "BEGIN_ARRAY"
        2 -> "END_ARRAY"
        3 -> "BEGIN_OBJECT"
        4 -> "END_OBJECT"
        5 -> "NAME"
        6 -> "STRING"
        7 -> "NUMBER"
        8 -> "BOOLEAN"
        9 -> "NULL"
        10 -> "END_DOCUMENT"
        else -> "null"
    }

    // Returns the 1-based ordinal of the named ad pause reason
    @JvmStatic
    fun adPauseReasonFromName(value: String?): Int {
        // Matching is exact and case-sensitive, so "click_through" throws
        // IllegalArgumentException.
        if (value == null) {
            throw NullPointerException("Name is null")
        }
        return when (value) {
            "INTERACTION" -> 1
            "CLICK_THROUGH" -> 2
            "VIEWABLE" -> 3
            "EXTERNAL" -> 4
            "UNKNOWN" -> 5
            else -> throw IllegalArgumentException("No enum constant com.jwplayer.pub.api.events.AdPauseReason.$value")
        }
    }

    // Returns the 1-based ordinal of the named ad play reason
    @JvmStatic
    fun adPlayReasonFromName(value: String?): Int {
        if (value == null) {
            throw NullPointerException("Name is null")
        }
        // AUTO_START comes first here, so "INTERACTION" is 2 here but 1 in adPauseReasonFromName.
        // Ordinals from the two methods must not be mixed.
        return when (value) {
            "AUTO_START" -> 1
            "INTERACTION" -> 2
            "CLICK_THROUGH" -> 3
            "VIEWABLE" -> 4
            "EXTERNAL" -> 5
            "UNKNOWN" -> 6
            else -> throw IllegalArgumentException("No enum constant com.jwplayer.pub.api.events.AdPlayReason.$value")
        }
    }

    @JvmStatic
    fun getInteractionTypeName(interactionType: Int): String = when (interactionType) {
        1 -> "external"
        2 -> "interaction"
        3 -> "clickthrough"
        4 -> "playlist"
        5 -> "viewable"
        6 -> "settingsInteraction"
        7 -> "related-interaction"
        8 -> "autostart"
        9 -> "repeat"
        10 -> "related-auto"
        11 -> "unknown"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun getContentTypeName(contentType: Int): String = when (contentType) {
        // This is the inverse of contentTypeFromName: "VIDEO_JW" maps to 5 there and 5 maps back
        // to "VIDEO_JW" here. getContentTypeNameOrNull uses the same table but returns the text
        // "null" instead of throwing.
        1 -> "DAILY_TIP"
        2 -> "WEB_ARTICLE"
        3 -> "VIDEO_BRIGHTCOVE"
        4 -> "VIDEO_IGN"
        5 -> "VIDEO_JW"
        6 -> "TEST_SCREENING"
        7 -> "DFP_ADS"
        8 -> "UNKNOWN"
        else -> throw NullPointerException()
    }

    // Returns the 1-based ordinal of the named content type
    @JvmStatic
    fun contentTypeFromName(value: String?): Int {
        if (value == null) {
            throw NullPointerException("Name is null")
        }
        return when (value) {
            "DAILY_TIP" -> 1
            "WEB_ARTICLE" -> 2
            "VIDEO_BRIGHTCOVE" -> 3
            "VIDEO_IGN" -> 4
            "VIDEO_JW" -> 5
            "TEST_SCREENING" -> 6
            "DFP_ADS" -> 7
            "UNKNOWN" -> 8
            else -> throw IllegalArgumentException("No enum constant com.zennezo.content.model.ContentType.$value")
        }
    }

    @JvmStatic
    fun getContentTypeNameOrNull(contentType: Int): String = when (contentType) {
        1 -> "DAILY_TIP"
        2 -> "WEB_ARTICLE"
        3 -> "VIDEO_BRIGHTCOVE"
        4 -> "VIDEO_IGN"
        5 -> "VIDEO_JW"
        6 -> "TEST_SCREENING"
        7 -> "DFP_ADS"
        8 -> "UNKNOWN"
        else -> "null"
    }

    @JvmStatic
    fun getAlignmentName(alignment: Int): String = when (alignment) {
        1 -> "NONE"
        2 -> "LEFT"
        3 -> "TOP"
        4 -> "RIGHT"
        5 -> "BOTTOM"
        6 -> "BASELINE"
        7 -> "CENTER"
        8 -> "CENTER_X"
        9 -> "CENTER_Y"
        else -> throw NullPointerException()
    }

    fun getSocialNetworkName(socialNetwork: Int): String = when (socialNetwork) {
        1 -> "UNKNOWN"
        2 -> "FACEBOOK"
        3 -> "INSTAGRAM"
        else -> "null"
    }

    // Returns the 1-based ordinal of the named player state
    @JvmStatic
    fun playerStateFromName(value: String?): Int {
        if (value == null) {
            throw NullPointerException("Name is null")
        }
        return when (value) {
            "IDLE" -> 1
            "BUFFERING" -> 2
            "PLAYING" -> 3
            "PAUSED" -> 4
            "COMPLETE" -> 5
            "ERROR" -> 6
            else -> throw IllegalArgumentException("No enum constant com.jwplayer.pub.api.PlayerState.$value")
        }
    }

    @JvmStatic
    fun copyEntry(
        sourceParams: Map<String, Any?>, eventIdKey: String,
        destinationParams: HashMap<String, Any?>, keyValueKey: String, incrementPositionKey: String
    ): Any? {
        // A missing eventIdKey stores null under keyValueKey. The returned value comes from a
        // third key and is null when that key is absent.
        destinationParams.put(keyValueKey, sourceParams.get(eventIdKey))
        return sourceParams.get(incrementPositionKey)
    }

    @JvmStatic
    fun concatIntAndString(intValue: Int, stringValue: String): String {
        // The string comes first in the output although the int is the first parameter, so (3,
        // "page") gives "page3". concatLongAndString uses the same order.
        val strBuilder0 = StringBuilder(stringValue)
        strBuilder0.append(intValue)
        return strBuilder0.toString()
    }

    @JvmStatic
    fun concatLongAndString(longValue: Long, stringValue: String): String {
        val strBuilder0 = StringBuilder(stringValue)
        strBuilder0.append(longValue)
        return strBuilder0.toString()
    }

    @JvmStatic
    fun concatStrings(first: String, second: String?, third: String?, fourth: String?): String {
        // StringBuilder.append writes a null String as "null", so ("a", null, "b", null) gives
        // "anullbnull".
        return StringBuilder(first).append(second).append(third).append(fourth).toString()
    }

    @JvmStatic
    fun appendIntAndString(stringBuilder: StringBuilder, intValue: Int, stringValue: String): String {
        // The returned text includes whatever the builder already held: a builder holding "x" with
        // (4, "y") returns "x4y".
        stringBuilder.append(intValue)
        stringBuilder.append(stringValue)
        return stringBuilder.toString()
    }

    fun hashCombine(longValue: Long, intValue: Int, multiplier: Int): Int {
        // Long.hashCode XORs the high and low 32 bits, so small non-negative longs hash to
        // themselves. For example, (5, 2, 31) gives (5 + 2) * 31 = 217. Int overflow wraps
        // silently.
        return (longValue.hashCode() + intValue) * multiplier
    }

    fun toLowerCaseWithLocale(
        locale: Locale?, localeExpression: String, inString: String, targetLocale: Locale, resultExpression: String
    ): String {
        // locale is only null-checked; the lowering itself uses targetLocale. This matters for
        // locale rules such as Turkish dotted and dotless i.
        Intrinsics.checkNotNullExpressionValue(locale, localeExpression)
        val lowered = inString.lowercase(targetLocale)
        Intrinsics.checkNotNullExpressionValue(lowered, resultExpression)
        return lowered
    }

    fun addUriAndBuild(uriMatcher: UriMatcher, authority: String, path: String, code: Int, prefix: String): StringBuilder {
        uriMatcher.addURI(authority, path, code)
        // The returned builder is seeded with prefix so that appendUri can extend it and register
        // longer paths.
        return StringBuilder().append(prefix)
    }

    fun appendUri(stringBuilder: StringBuilder, segment: String, uriMatcher: UriMatcher, authority: String, code: Int) {
        // The builder accumulates, so each call registers everything appended so far. For example,
        // prefix "items/" plus segment "#" registers "items/#", and a later segment follows "#",
        // not the prefix.
        stringBuilder.append(segment)
        uriMatcher.addURI(authority, stringBuilder.toString(), code)
    }

    @JvmStatic
    fun appendAll(stringBuilder: StringBuilder, stringValue1: String, stringValue2: String, stringValue3: String, stringValue4: String) {
        stringBuilder.append(stringValue1)
        stringBuilder.append(stringValue2)
        stringBuilder.append(stringValue3)
        stringBuilder.append(stringValue4)
    }

    fun putAndGetKeys(screen: TrackingScreen, destination: HashMap<String, String?>, key: String, value: String?): Map<String, String?> {
        // The params map is built before the put, and the method returns that map, not
        // destination.
        val map = TrackingManager.buildSourceContextParams(screen.sourceContext())
        destination.put(key, value)
        return map
    }

}
