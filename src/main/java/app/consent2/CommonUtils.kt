/*
 * Pairs an abstract base class, whose lifecycle and event hooks all default to doing nothing, with
 * a companion object of static helpers that share no fields. The helpers personalize text:
 * personalizeWithBabyName runs the gender word swap before it marks and replaces baby-name words.
 * Others stream-parse JSON for pregnancy notifications, dated promo modules and video playlists,
 * and read consent data from SharedPreferences after choosing between a default and an
 * active-profile store. The rest convert WorkManager enums to and from ints, build Bundles, bridge
 * Play Services Tasks into coroutines, and keep one paging scroll listener per RecyclerView in a
 * view tag.
 */
package app.consent2

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.gcm.consent.OTGCMConsentStatus
import com.lansano.otpublishers.headless.gcm.consent.OTGoogleConsentModeData
import com.lansano.otpublishers.headless.gcm.consent.OTSDKStatus
import com.zennezo.R
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.ui.fragment.IntPairFunction
import com.zennezo.ui.fragment.LoadingListener
import com.zennezo.ui.fragment.PagingScrollListener
import com.zennezo.utils.CommonUtils as WteCommonUtils
import com.zennezo.utils.SourceSelectorsCompat
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.SourceSelector
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.VideoSubtitlesChooser
import com.zennezo.utils.VideoSource
import app.ad.webbridge.AppHelper
import adapter.BackToTopProvider
import app.address2.AddressPrediction
import app.address2.PlaceAddress
import app.ads2.KeyValue
import app.ads2.VideoEntry
import consent.webview.BootstrapHelper
import app.suggest.MediaSource2
import app.dialog2.BaseDialogFragment
import helpers.IntValueHelper
import app.feed.model.GroupTypeCodec
import app.json.JsonMapper
import kotlinx.serialization.json.JsonObjectBuilder as JsonObjectWriter
import app.log.CrashLog
import app.notifications.PregnancyNotificationInfo
import com.zennezo.utils.personalization.BabyNameLists
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils.OnBabyNameHighlightListener as NameSpanListener
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils.WordSpan
import ads.NimbusAd
import schedule.DateScheduleModule
import schedule.ScheduleJsonParser
import app.sync2.ProviderUtils
import app.tracking.DefaultRequestHandler
import app.tracking.RequestHandlerOverride
import app.tracking.TrackingScope
import app.trackrequest.TrackEventTask
import app.vast.AdContainer
import app.vast.AdEvent2
import videos.VideoBuilder
import app.view.insets.PaddingInsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Serializable
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the trackers and place fetchers. Every hook has an empty default, so a subclass needs to
 * override only the hooks it uses; awaitResult answers null unless a place fetcher overrides it.
 */
abstract class CommonUtils {

    /**
     * The throws clause makes Java callers handle InterruptedException, TimeoutException and
     * ExecutionException, even though this default returns null at once without blocking.
     */
    @Throws(InterruptedException::class, TimeoutException::class, ExecutionException::class)
    open fun awaitResult(source: MediaSource2, item: AddressPrediction): PlaceAddress? = null

    open fun onAttachContext(context: Context) {
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    open fun onEventData(data: Any?, type: String?, params: Map<String, String?>?) {
    }

    open fun onMessage(message: String?) {
    }

    open fun onSettings(settings: LinkedHashMap<String, String?>) {
    }

    open fun onInit(adapter: Context) {
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Tests the container's last down event against target's bounds. The event point minus
         * target.x and target.y must lie strictly between 0 and the width and height, so the event
         * must be in the same coordinates as target's position, that is, those of target's parent.
         * For a target at x=100 with width 50, an event at x=120 gives 20 and hits, while x=100
         * gives 0 and x=150 gives 50, and both miss. With no down event, or a target of zero width
         * or height, the answer is false.
         */
        @JvmStatic
        fun isTouchInsideView(adContainer: AdContainer, target: View): Boolean {
            val motionEvent = adContainer.downEvent
            return motionEvent != null && target.width > 0 && target.height > 0 && motionEvent.x - target.x < target.width.toFloat() && motionEvent.y - target.y < target.height.toFloat() && motionEvent.x - target.x > 0.0f && motionEvent.y - target.y > 0.0f
        }

        @JvmStatic
        fun getPaddingInsets(view: View): PaddingInsets {
            // Takes a snapshot of the four padding values as ints in left, top, right, bottom
            // order, so later padding changes on the view are not reflected in the returned
            // PaddingInsets.
            return PaddingInsets(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        }

        @JvmStatic
        fun parseBreakItem(jsonObject: JSONObject): AppHelper {
            val gaps = ArrayList<String>()
            try {
                jsonObject.getInt("item")
                jsonObject.getString("breakid")
                val tagsArray = jsonObject.getJSONArray("tags")
                jsonObject.getString("offset")
                for (i in 0 until tagsArray.length()) {
                    gaps.add(tagsArray.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return AppHelper(17)
        }

        @JvmStatic
        fun groupTypeOf(type: String?): Int {
            // Matching is exact and case-sensitive. "Board", "Group" and "RubyGroup" give 1, 2 and
            // 3, and any other text, such as "board", is logged and gives 4. A null or empty type
            // is logged separately and gives 3, the same code as "RubyGroup".
            return when {
                !TextUtils.isEmpty(type) -> when (type) {
                    "Board" -> 1
                    "Group" -> 2
                    "RubyGroup" -> 3
                    else -> {
                        CrashLog.logError("P1.f", "Unknown group type: $type")
                        4
                    }
                }

                else -> {
                    CrashLog.logError("P1.f", "Group type null or empty")
                    3
                }
            }
        }

        /**
         * Walks the text one whitespace-separated token at a time, with the no-break space U+00A0
         * also acting as a separator. It strips leading and trailing non-letters from the
         * lowercased token and looks the rest up in mapping, so only lowercase, letters-only keys
         * can match. A hit is written back in the token's case: all capitals give an all-capital
         * replacement, a leading capital gives a capitalized one, and anything else keeps the
         * mapping's own text. Punctuation around the word survives, because only the matched
         * letters are swapped within the token.
         */
        @JvmStatic
        fun replaceMappedWords(text: CharSequence, mapping: HashMap<String, String>): SpannableStringBuilder {
            val builder = SpannableStringBuilder(text)
            // from is the start of the current token in builder. It always indexes the text as
            // already edited, because each replacement is made in place before the scan moves on.
            var from = 0
            while (true) {
                var to = -1
                var i = from
                // Finds the next separator at or after from; to stays -1 when the rest of the text
                // has none.
                while (i < builder.length) {
                    if (Character.isWhitespace(builder[i]) || builder[i] == '\u00a0') {
                        to = i
                        break
                    }
                    i = i + 1 + 0
                }
                var replaced = false
                // The last token has no separator after it, so it ends at the text's end. When
                // from has already passed the end, to stays -1 and the loop returns the builder,
                // which is the only way out of the outer loop.
                if (to == -1 && from < builder.length) {
                    to = builder.length
                }
                if (to == -1) {
                    return builder
                }
                val substring = builder.subSequence(from, to).toString()
                var replacement: String? = null
                // Two separators in a row give an empty token, which is skipped by moving from to
                // one past to.
                if (!TextUtils.isEmpty(substring)) {
                    val lowerCase = substring.lowercase(Locale.US)
                    val length = lowerCase.length
                    var lastInclusive = 0
                    while (lastInclusive < lowerCase.length && !Character.isLetter(lowerCase[lastInclusive])) {
                        lastInclusive++
                    }
                    var endExclusive = length
                    while (endExclusive > lastInclusive && !Character.isLetter(lowerCase[endExclusive - 1])) {
                        endExclusive--
                    }
                    val word = lowerCase.substring(lastInclusive, endExclusive)
                    if (mapping.containsKey(word)) {
                        // indexOf finds where the stripped word starts in the token, so like holds
                        // the same letters in their original case. For the token "(He)," the word
                        // is "he", index is 1 and like is "He". The prefix before the word has no
                        // letters, so the first occurrence is always the stripped one.
                        val index = lowerCase.indexOf(word)
                        val like = substring.substring(index, word.length + index)
                        var newWord = mapping[word] as String
                        // With mapping "he" to "she": "HE" equals its own upper case and becomes
                        // "SHE"; "He" fails that test, starts with a capital and becomes "She";
                        // "he" is replaced by "she" as stored. A one-letter token such as "I"
                        // counts as all capitals.
                        if (like.uppercase(Locale.US) == like) {
                            newWord = newWord.uppercase(Locale.US)
                        } else if (Character.isUpperCase(like[0])) {
                            newWord = Character.toUpperCase(newWord[0]).toString() + newWord.substring(1)
                        }
                        // replace swaps every occurrence of like within the token and keeps the
                        // stripped punctuation, so "(He)," becomes "(She),".
                        replacement = substring.replace(like, newWord)
                        replaced = true
                    }
                }
                if (replaced) {
                    // from moves past the replacement and the one separator after it. Tracing
                    // "Hey, HE said" with "he" to "she": the token "HE" spans 5 to 7 and becomes
                    // "SHE", and from goes to 5 + 1 + 3 = 9, the start of "said". After a final
                    // token, from lands past the end and the next pass returns.
                    val caretAway = replacement?.length ?: 0
                    builder.replace(from, to, replacement)
                    from += 1 + caretAway
                } else {
                    // An unmatched token keeps its length, so the next token starts one past the
                    // separator at to.
                    from = to + 1
                }
            }
        }

        /**
         * Swaps words using BabyNameLists' female mapping for gender "f" and its male mapping for
         * "m". These codes match case-sensitively, so "F" leaves the text unchanged. The same
         * holds for an empty gender and for "unknown" in any case. An empty text is returned as
         * given before gender is examined. A swap answers a new SpannableStringBuilder; every
         * other case answers the input object itself.
         */
        @JvmStatic
        fun personalizeForGender(text: CharSequence?, gender: String?): CharSequence? {
            if (TextUtils.isEmpty(text)) {
                return text
            }
            if (TextUtils.isEmpty(gender) || gender.equals("unknown", ignoreCase = true)) {
                return text
            }
            val start = System.nanoTime()
            val out = if (gender == "f") {
                replaceMappedWords(text!!, BabyNameLists.getFemaleReplacements())
            } else if (gender == "m") {
                replaceMappedWords(text!!, BabyNameLists.getMaleReplacements())
            } else {
                text!!
            }
            val end = System.nanoTime()
            val diff = (end - start) / 1000000.0
            String.format(Locale.US, "Personalize text %d chars long in %f ms", text!!.length, diff)
            return out
        }

        /**
         * Works in three passes over a copy of text. First it marks every whitespace-separated
         * word with a WordSpan holding the word in lower case, with any punctuation still
         * attached. Then it collects those spans in text order and matches them against
         * exclusions. Finally it removes all the WordSpans, so none reach the caller. Each key of
         * exclusions names a word to act on. Its list is empty when that word matches alone;
         * otherwise it names the words that must follow it to form a two-word match.
         */
        @JvmStatic
        fun applyNameSpans(
            text: CharSequence, exclusions: HashMap<String, MutableList<String>>,
            replaceName: String?, holder: NameSpanListener?
        ): SpannableStringBuilder {
            // insert is true when replaceName is empty. In that case matches are only reported to
            // holder and the words stay as they are; otherwise each match is replaced by
            // replaceName.
            val insert = TextUtils.isEmpty(replaceName)
            val builder = SpannableStringBuilder(text)
            if (!TextUtils.isEmpty(builder)) {
                val length = builder.length
                var start = -1
                var end = -1
                for (i in 0 until length) {
                    val c = builder[i]
                    // start marks the first non-whitespace character of a word and end marks the
                    // whitespace after it. A word that runs to the last character ends at length
                    // instead. Both reset to -1 once the span is set, ready for the next word.
                    if (start == -1 && !Character.isWhitespace(c)) {
                        start = i
                    } else if (start != -1 && Character.isWhitespace(c)) {
                        end = i
                    }
                    if (start != -1 && end == -1 && i == length - 1) {
                        end = length
                    }
                    if (start >= 0 && end > start) {
                        // The span keeps trailing punctuation in its word, so keys must include
                        // it: "baby's" and "baby," are different keys, and neither matches the key
                        // "baby".
                        val name = builder.subSequence(start, end).toString().lowercase(Locale.US)
                        builder.setSpan(WordSpan(name), start, end,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        start = -1
                        end = -1
                    }
                }
            }
            val max = builder.length
            val spans = LinkedList<WordSpan>()
            // Spans are gathered by asking BootstrapHelper.nextSpan for the next WordSpan from the
            // end of the previous one, so sortedSpans follows the order of the words in the text.
            var pos = 0
            while (true) {
                val span = (BootstrapHelper.nextSpan(builder, WordSpan::class.java, pos, max) as WordSpan?) ?: break
                spans.add(span)
                pos = builder.getSpanEnd(span)
            }
            val sortedSpans = spans.toTypedArray<WordSpan>()
            val total = sortedSpans.size
            var i = 0
            while (i < total) {
                // prev and next are neighbours in sortedSpans. A prev word of exactly "a" stops a
                // match, as in "a baby", and next supplies the second word of a two-word match.
                val prev = if (i > 0) sortedSpans[i - 1] else null
                val curr = sortedSpans[i]
                val next = if (i < total - 1) sortedSpans[i + 1] else null
                if (exclusions.containsKey(curr.word) && !TextUtils.equals("a", prev?.word)) {
                    // Offsets are read from the builder at this step rather than stored earlier,
                    // because an earlier replacement may have changed the text length. The builder
                    // shifts later spans along with each edit.
                    val start = builder.getSpanStart(curr)
                    val matched: String?
                    val end: Int
                    // The !! holds because containsKey was checked just above. With an empty list,
                    // curr matches alone. Otherwise next must be one of the listed words, and the
                    // match then ends where next ends. With neither, end is -1 and the check below
                    // skips the match.
                    val possibleMatches = exclusions[curr.word]!!
                    if (possibleMatches.isEmpty()) {
                        matched = curr.word
                        end = builder.getSpanEnd(curr)
                    } else if (next != null && possibleMatches.contains(next.word)) {
                        matched = next.word
                        end = builder.getSpanEnd(next)
                        // The following word is part of the match, so it is skipped
                        i++
                    } else {
                        matched = null
                        end = -1
                    }
                    // With exclusions mapping "baby's" to an empty list and replaceName "Mia", the
                    // text "Hold baby's hand" matches "baby's" at 5 to 11. matched ends with "'s",
                    // so "Mia's" replaces it and holder is told about 5 to 10.
                    if (start >= 0 && end > start) {
                        var insertName = replaceName
                        if (!insert) {
                            // Only the possessive ending of matched is carried over, written with
                            // either the straight apostrophe or U+2019. In a two-word match,
                            // matched is the second word, so its ending is the one kept. matched
                            // is non-null here because end > start rules out the no-match case.
                            if (matched!!.endsWith("'s")) {
                                insertName += "'s"
                            }
                            if (matched.endsWith("\u2019s")) {
                                insertName += "\u2019s"
                            }
                            builder.replace(start, end, insertName)
                        }
                        if (holder != null) {
                            // The highlight covers the original word range when only highlighting,
                            // and the inserted name's range after a replacement, since the text
                            // length may have changed.
                            holder.onHighlight(builder, start, if (insert) end else start + insertName!!.length)
                        }
                    }
                }
                i++
            }
            for (curr in sortedSpans) {
                builder.removeSpan(curr)
            }
            return builder
        }

        /**
         * Runs the gender word swap first and then the baby-name pass on its output, so name keys
         * are matched against words that have already been swapped. An empty text returns
         * unchanged. An empty babyName still reports name words to holder without replacing them,
         * and holder may be null.
         */
        @JvmStatic
        fun personalizeWithBabyName(
            text: CharSequence?, babyName: String?, gender: String?, holder: NameSpanListener?
        ): CharSequence? {
            if (TextUtils.isEmpty(text)) {
                return text
            }
            val t = System.nanoTime()
            val out = applyNameSpans(personalizeForGender(text, gender)!!, BabyNameLists.getBabyNames(), babyName, holder)
            val end = System.nanoTime()
            val diff = (end - t) / 1000000.0
            String.format(Locale.US, "Personalize text with baby name %d chars long in %f ms", out.length, diff)
            return out
        }

        /**
         * A null Boolean is written as JsonNull, so the key is still present in the built object.
         */
        @JvmStatic
        fun putBooleanValue(obj: JsonObjectWriter, key: String, value: Boolean?) {
            obj.put(key, if (value == null) JsonNull else JsonPrimitive(value))
        }

        /**
         * The String? overload of JsonPrimitive turns null into JsonNull, so, like
         * putBooleanValue, this always writes the key.
         */
        @JvmStatic
        fun putStringValue(obj: JsonObjectWriter, key: String, value: String?) {
            obj.put(key, JsonPrimitive(value))
        }

        /**
         * Unlike the two writers above, a null value leaves the map untouched, so any existing
         * entry for key keeps its old value.
         */
        @JvmStatic
        fun putIfNotNull(map: LinkedHashMap<String, Any?>, key: String, value: Any?) {
            if (value != null) {
                map[key] = value
            }
        }

        /**
         * Reads one JSON object and collects its "Notifications" array; every other top-level
         * property is skipped whole. Items that parseNotificationItem rejects are dropped, so the
         * list may be shorter than the array. A document without "Notifications" yields an empty
         * list. The reader must be positioned at an object, and each begin is matched by its end
         * so the reader is left just past that object.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun parseNotifications(reader: JsonReader): ArrayList<PregnancyNotificationInfo> {
            val notifications = ArrayList<PregnancyNotificationInfo>(42)
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "Notifications" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val notification = parseNotificationItem(reader)
                            if (notification != null) {
                                notifications.add(notification)
                            }
                        }
                        reader.endArray()
                    }
                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            return notifications
        }

        /**
         * Keeps an item only when PregnancyWeek.isValidWeek accepts its "Week" and both "Title"
         * and "Body" are non-empty; without a "Week" property the week stays -1. The image and
         * content links are optional and pass through the ParcelWebUriUtils normalizers. Unknown
         * keys are skipped so the reader stays aligned for the next item.
         */
        private fun parseNotificationItem(reader: JsonReader): PregnancyNotificationInfo? {
            var title: String? = null
            var body: String? = null
            var imageUrl: String? = null
            var contentLink: String? = null
            var week = -1
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "Week" -> week = reader.nextInt()
                    "Title" -> title = ProviderUtils.readString(reader, null)
                    "Body" -> body = ProviderUtils.readString(reader, null)
                    "ImageUrl" -> imageUrl = ParcelWebUriUtils.normalizeImageUrl(ProviderUtils.readString(reader, null))
                    "ContentLink" -> contentLink = ParcelWebUriUtils.normalizeContentLink(ProviderUtils.readString(reader, null))
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return if (PregnancyWeek.isValidWeek(week) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                PregnancyNotificationInfo(title!!, body!!, imageUrl, contentLink, week)
            } else {
                null
            }
        }

        /**
         * Reads only the top-level property called name, whose value must be null or an array of
         * objects; every other property is skipped. Each object's "SecondaryPromoText" and
         * "SecondaryPromoUrl" are read here, and all other keys go to a single ScheduleJsonParser.
         * That parser is reset before each object so dates do not carry over between objects. A
         * DateScheduleModule is added only when both promo strings are non-empty and hasDates is
         * true, after applyTo has copied the parsed dates into it.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun parseDateRanges(reader: JsonReader, name: String, format: SimpleDateFormat): ArrayList<DateScheduleModule> {
            val output = ArrayList<DateScheduleModule>()
            reader.beginObject()
            while (reader.hasNext()) {
                if (name == reader.nextName()) {
                    val parser = ScheduleJsonParser(name, format)
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            parser.reset()
                            reader.beginObject()
                            var text: String? = null
                            var url: String? = null
                            while (reader.hasNext()) {
                                val key = reader.nextName()
                                if ("SecondaryPromoText" == key) {
                                    text = ProviderUtils.readString(reader, null)
                                } else if ("SecondaryPromoUrl" == key) {
                                    url = ProviderUtils.readString(reader, null)
                                } else if (!parser.parseField(reader, key)) {
                                    reader.skipValue()
                                }
                            }
                            reader.endObject()
                            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(url) && parser.hasDates()) {
                                val module = DateScheduleModule(text!!, url!!)
                                parser.applyTo(module)
                                output.add(module)
                            }
                        }
                        reader.endArray()
                    }
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            return output
        }

        /**
         * Streams the "playlist" array of a JSON object into VideoEntry items appended to output,
         * and skips every other property. A single VideoBuilder serves as scratch space for all
         * items. selectorHolder supplies the two SourceSelectors that collect MP4 sources for each
         * item. Items lacking a title or a video URL are logged and left out. output keeps
         * whatever it held before the call, and new items are appended after it.
         */
        @JvmStatic
        fun parseVideoPlaylist(
            reader: JsonReader,
            output: ArrayList<Any>,
            entry: VideoBuilder,
            selectorHolder: SourceSelectorsCompat
        ) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "playlist" -> {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue()
                        } else {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                // entry is reused across items, so each field read below is
                                // cleared first. Without this, an item missing, for example,
                                // "description" would inherit the previous item's value.
                                // providerKey is not cleared, so every video built in this call
                                // gets the same contentUri.
                                entry.id = null
                                entry.title = null
                                entry.description = null
                                entry.imageUrl = null
                                entry.videoUrl = null
                                entry.week = 0
                                entry.duration = 0L
                                entry.subtitleUrls = null
                                // Keys are matched exactly. "duration" holds whole seconds and is
                                // stored as milliseconds, so 90 becomes 90000.
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "mediaid" -> entry.id = ProviderUtils.readString(reader, null)
                                        "title" -> entry.title = ProviderUtils.readString(reader, null)
                                        "duration" -> entry.duration = reader.nextInt() * 1000L
                                        "description" -> entry.description = ProviderUtils.readString(reader, null)
                                        "image" -> entry.imageUrl = ProviderUtils.readString(reader, null)
                                        "tags" -> {
                                            val tags = ProviderUtils.readString(reader, "")!!.split(",")
                                            for (tag in tags) {
                                                var week = -1
                                                if (!TextUtils.isEmpty(tag)) {
                                                    // Each comma-separated tag is lowercased and
                                                    // trimmed. If it contains "week", only the text
                                                    // after the first occurrence is kept, and that
                                                    // remainder must be all digits to become a week.
                                                    // "Week12" gives 12 and a bare "24" gives 24. "week"
                                                    // alone leaves an empty string, which isDigitsOnly
                                                    // accepts and parseInt rejects; the catch logs that
                                                    // case. When several tags yield valid weeks, the
                                                    // last one wins.
                                                    var t = tag.lowercase(Locale.US).trim { it <= ' ' }
                                                    val index = t.indexOf("week")
                                                    if (index > -1) {
                                                        t = t.substring(index + "week".length)
                                                    }
                                                    if (TextUtils.isDigitsOnly(t)) {
                                                        try {
                                                            week = Integer.parseInt(t)
                                                        } catch (ex: Exception) {
                                                            Log.e("JwVideoReader", "Cannot parse raw week: $t")
                                                        }
                                                    }
                                                }
                                                if (PregnancyWeek.isValidWeek(week)) {
                                                    entry.week = week
                                                }
                                            }
                                        }
                                        "tracks" -> {
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.skipValue()
                                            } else {
                                                // Each track object becomes a KeyValue of a language
                                                // tag mapped to a file URL, collected in the order
                                                // the tracks are listed.
                                                val captions = LinkedList<KeyValue>()
                                                reader.beginArray()
                                                while (reader.hasNext()) {
                                                    reader.beginObject()
                                                    var kind: String? = null
                                                    var label: String? = null
                                                    var file: String? = null
                                                    var locale: String? = null
                                                    while (reader.hasNext()) {
                                                        when (reader.nextName()) {
                                                            "file" -> file = ProviderUtils.readString(reader, null)
                                                            "label" -> label = ProviderUtils.readString(reader, null)
                                                            "kind" -> kind = ProviderUtils.readString(reader, null)
                                                            "language" -> locale = ProviderUtils.readString(reader, null)
                                                            else -> reader.skipValue()
                                                        }
                                                    }
                                                    reader.endObject()
                                                    // A track that has its own "language" keeps it. A
                                                    // missing language is derived from the label only
                                                    // when a label exists, and a track with neither is
                                                    // dropped by the check below.
                                                    if (TextUtils.isEmpty(locale) && !TextUtils.isEmpty(label)) {
                                                        // Derive the language tag from "-lng-" and "-cn-" markers in the label
                                                        val trackLocale: Locale = if (!TextUtils.isEmpty(label)) {
                                                            val length = label!!.length
                                                            val tokenizer = VideoSubtitlesChooser.ALPHABETIC
                                                            // pre holds start and end indices into label for the
                                                            // segment after "-lng-". When isLengthWithin(pre, 2,
                                                            // 8) rejects it, the track falls back to Locale.US,
                                                            // whose tag is "en-US".
                                                            val pre = VideoSubtitlesChooser.findSegmentAfter(label, "-lng-", 0, length, tokenizer)
                                                            if (VideoSubtitlesChooser.isLengthWithin(pre, 2, 8)) {
                                                                val languageVariant = label.substring(pre[0], pre[1]).lowercase(Locale.US)
                                                                // A country code is first sought after "-cn-", using
                                                                // the same alphabetic tokenizer and starting at the
                                                                // language segment's end. Only if
                                                                // isLengthWithin(country, 2, 2) rejects that result
                                                                // does the scan below look for a numeric region.
                                                                var country: IntArray? = VideoSubtitlesChooser.findSegmentAfter(label, "-cn-", pre[1], label.length, tokenizer)
                                                                if (!VideoSubtitlesChooser.isLengthWithin(country, 2, 2)) {
                                                                    val i3 = pre[1]
                                                                    val length1 = label.length
                                                                    // The scan takes the last "-cn-" in the label,
                                                                    // provided it begins at or after the language
                                                                    // segment's end. It reads the digits right after it,
                                                                    // up to the first non-digit or the end of the label.
                                                                    // For a label ending "-cn-419", country spans the
                                                                    // three digits. A "-cn-" at the very end of the
                                                                    // label, or no "-cn-" at all, gives -1, -1.
                                                                    val lastIndexOf = label.lastIndexOf("-cn-", length1)
                                                                    var length2 = label.length
                                                                    if (lastIndexOf > -1 && lastIndexOf >= i3) {
                                                                        val j5 = lastIndexOf + 4
                                                                        if (j5 < length1) {
                                                                            if (j5 < length2) {
                                                                                for (j6 in j5 until length2) {
                                                                                    if (!Character.isDigit(label[j6])) {
                                                                                        length2 = j6
                                                                                        break
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                length2 = -1
                                                                            }
                                                                            country = if (length2 > -1) intArrayOf(j5, length2) else intArrayOf(-1, -1)
                                                                        } else {
                                                                            country = intArrayOf(-1, -1)
                                                                        }
                                                                    } else {
                                                                        country = intArrayOf(-1, -1)
                                                                    }
                                                                    // Only a numeric segment accepted by
                                                                    // isLengthWithin(country, 3, 3) is kept, so
                                                                    // "-cn-419" yields region "419" and, with language
                                                                    // "es", the tag "es-419". Otherwise country becomes
                                                                    // null and the locale has no region.
                                                                    if (!VideoSubtitlesChooser.isLengthWithin(country, 3, 3)) {
                                                                        country = null
                                                                    }
                                                                }
                                                                // The language is lowercased and the region
                                                                // uppercased, so segments "EN" and "gb" give
                                                                // Locale("en", "GB") and the tag "en-GB".
                                                                val countryVariant = if (country != null) label.substring(country[0], country[1]).uppercase(Locale.US) else ""
                                                                Locale(languageVariant, countryVariant)
                                                            } else {
                                                                Locale.US
                                                            }
                                                        } else {
                                                            Locale.US
                                                        }
                                                        locale = trackLocale.toLanguageTag()
                                                    }
                                                    // Only tracks whose kind is "captions", in any case,
                                                    // and that have both a file and a language tag are
                                                    // kept.
                                                    if ("captions".equals(kind, ignoreCase = true)
                                                        && !TextUtils.isEmpty(file)
                                                        && !TextUtils.isEmpty(locale)
                                                    ) {
                                                        captions.add(KeyValue(locale!!, file!!))
                                                    }
                                                }
                                                reader.endArray()
                                                val subtitles: List<KeyValue> = if (captions.isEmpty()) {
                                                    Collections.emptyList()
                                                } else {
                                                    val candidates = ArrayList<VideoSubtitlesChooser.SubtitleTrack<KeyValue>>(captions.size)
                                                    val captionsCount = captions.size
                                                    var i = 0
                                                    while (i < captionsCount) {
                                                        val caption = captions[i]
                                                        // The extension is taken from the URL's last path
                                                        // segment, which Uri.parse separates from any query
                                                        // string or fragment.
                                                        val ext = WteCommonUtils.getFileExtension(Uri.parse(caption.value).lastPathSegment)
                                                        // Only .srt and .vtt files are offered. Each
                                                        // candidate keeps its position i in the track list
                                                        // before the list is sorted with
                                                        // SUBTITLE_ORDER.
                                                        if (!TextUtils.isEmpty(ext) && ("srt" == ext || "vtt" == ext)) {
                                                            candidates.add(VideoSubtitlesChooser.SubtitleTrack(caption, ext, i))
                                                        }
                                                        i++
                                                    }
                                                    if (candidates.isEmpty()) {
                                                        Collections.emptyList()
                                                    } else {
                                                        Collections.sort(candidates, VideoSubtitlesChooser.SUBTITLE_ORDER)
                                                        val list = ArrayList<KeyValue>(candidates.size)
                                                        for (candidate in candidates) {
                                                            list.add(candidate.item)
                                                        }
                                                        list
                                                    }
                                                }
                                                // entry.subtitleUrls stays null when no subtitle
                                                // survives, and the video build below turns that
                                                // into an empty array.
                                                if (!subtitles.isEmpty()) {
                                                    entry.subtitleUrls = subtitles.toTypedArray()
                                                }
                                            }
                                        }
                                        "sources" -> {
                                            // Only the first two selectors are used, so
                                            // selectorHolder.selectors must hold at least two.
                                            // Both are reset so sources from the previous playlist
                                            // item do not remain in them.
                                            val selectors = selectorHolder.selectors as Array<SourceSelector>
                                            var i = 0
                                            while (i < 2) {
                                                selectors[i].reset()
                                                i++
                                            }
                                            var entrySourceUrl: String? = null
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.skipValue()
                                            } else {
                                                // These values carry over between sources, as a source may omit them
                                                var mp4Url: String? = null
                                                var height = 0
                                                var bitrate = 0
                                                var width = 0
                                                var framerate = 0.0
                                                var sourceBitrate = 0
                                                var isMp4 = false
                                                var isM3u8 = false
                                                reader.beginArray()
                                                // isMp4 is set both by "file" (a name ending in
                                                // "mp4") and by "type" (exactly "video/mp4"), so
                                                // whichever of the two appears later in the object
                                                // decides. isM3u8 is set only by "type". Like the
                                                // other carried values, both keep their last setting
                                                // into the next source object.
                                                while (reader.hasNext()) {
                                                    reader.beginObject()
                                                    while (reader.hasNext()) {
                                                        when (reader.nextName()) {
                                                            "height" -> height = reader.nextInt()
                                                            "width" -> width = reader.nextInt()
                                                            "framerate" -> framerate = reader.nextDouble()
                                                            "bitrate" -> {
                                                                bitrate = reader.nextInt()
                                                                sourceBitrate = bitrate
                                                            }
                                                            "file" -> {
                                                                val file = ProviderUtils.readString(reader, null)
                                                                mp4Url = file
                                                                isMp4 = !TextUtils.isEmpty(file) && file!!.lowercase(Locale.US).endsWith("mp4")
                                                            }
                                                            "type" -> {
                                                                val type = ProviderUtils.readString(reader, null)
                                                                isMp4 = "video/mp4".equals(type, ignoreCase = true)
                                                                isM3u8 = "application/vnd.apple.mpegurl".equals(type, ignoreCase = true)
                                                            }
                                                            else -> reader.skipValue()
                                                        }
                                                    }
                                                    reader.endObject()
                                                    // A source without a file URL, whether its own or
                                                    // one carried over from an earlier source, is
                                                    // ignored.
                                                    if (TextUtils.isEmpty(mp4Url)) {
                                                        continue
                                                    }
                                                    // Each MP4 source goes to both selectors. An HLS
                                                    // source, with type application/vnd.apple.mpegurl,
                                                    // only records its URL, and a later HLS source
                                                    // replaces an earlier one.
                                                    if (isMp4) {
                                                        val source = VideoSource(width, height, bitrate, framerate, sourceBitrate, mp4Url!!)
                                                        for (j in 0 until 2) {
                                                            selectors[j].add(source)
                                                        }
                                                    } else if (isM3u8) {
                                                        entrySourceUrl = mp4Url
                                                    }
                                                }
                                                reader.endArray()
                                                // An HLS URL is preferred. Only when there is none
                                                // is the first selector's chosen source taken, then
                                                // the second's. With neither, videoUrl ends up null
                                                // and the item is dropped below.
                                                if (TextUtils.isEmpty(entrySourceUrl)) {
                                                    for (j in 0 until 2) {
                                                        val info = selectors[j].source
                                                        Objects.toString(info)
                                                        if (info != null) {
                                                            entrySourceUrl = info.url
                                                            break
                                                        }
                                                    }
                                                }
                                            }
                                            // A null "sources" value also leaves videoUrl null,
                                            // because entrySourceUrl is never set.
                                            entry.videoUrl = entrySourceUrl
                                        }
                                        else -> {
                                            reader.skipValue()
                                        }
                                    }
                                }
                                reader.endObject()
                                var item: VideoEntry? = null
                                // An item needs both a title and a video URL. "Weekly video" is
                                // used as the content type only when PregnancyWeek.isValidWeek
                                // accepts the week left by the tags, which starts at 0 for each
                                // item.
                                if (!TextUtils.isEmpty(entry.title) && !TextUtils.isEmpty(entry.videoUrl)) {
                                    val video = VideoEntry(5)
                                    var captionTracks = entry.subtitleUrls
                                    if (captionTracks == null) {
                                        captionTracks = arrayOf()
                                    }
                                    video.extras = captionTracks
                                    video.duration = entry.duration
                                    video.videoName = entry.title
                                    video.contentType2 = if (PregnancyWeek.isValidWeek(entry.week)) "Weekly video" else "Video"
                                    // url carries the "mediaid" value, while linkUrl carries the
                                    // chosen stream URL.
                                    video.url = entry.id
                                    video.title = entry.title
                                    video.description = entry.description
                                    video.imageUrl = entry.imageUrl
                                    video.linkUrl = entry.videoUrl
                                    video.contentUri = entry.providerKey
                                    item = video
                                } else {
                                    Log.e("VideoEntryBuilder", "Cannot build a video: $entry")
                                }
                                if (item == null) {
                                    continue
                                }
                                output.add(item)
                            }
                            reader.endArray()
                        }
                    }
                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
        }

        /**
         * Undoes attachScrollListener. The listener stored under R.id.ttc_feed_scroll_listener is
         * removed from the view if it is an OnScrollListener, and the adapter's back-to-top
         * callback is cleared when the adapter is a BackToTopProvider. The tag is then emptied. On
         * a view with nothing attached, only the callback and the tag are cleared.
         */
        @JvmStatic
        fun clearScrollListener(view: RecyclerView) {
            val listener = view.getTag(R.id.ttc_feed_scroll_listener) as LoadingListener?
            if (listener is RecyclerView.OnScrollListener) {
                view.removeOnScrollListener(listener)
            }
            val adapter = view.adapter
            if (adapter is BackToTopProvider) {
                adapter.setBackToTopCallback(null)
            }
            view.setTag(R.id.ttc_feed_scroll_listener, null)
        }

        /**
         * Removes the first element equal to entry and answers null once the list is empty, so
         * callers hold null rather than an empty list; addIfAbsent turns null back into a list.
         * Otherwise the same list object is returned.
         */
        @JvmStatic
        fun removeFromList(entry: Any?, list: ArrayList<Any?>?): ArrayList<Any?>? {
            if (list != null) {
                list.remove(entry)
                if (list.isEmpty()) {
                    return null
                }
            }
            return list
        }

        /**
         * workStateFromInt reverses this table, so converting a state to an int and back returns
         * the same state for all six values. The two tables must change together.
         */
        @JvmStatic
        fun workStateToInt(state: WorkInfo.State): Int {
            return when (state) {
                WorkInfo.State.ENQUEUED -> 0
                WorkInfo.State.RUNNING -> 1
                WorkInfo.State.SUCCEEDED -> 2
                WorkInfo.State.FAILED -> 3
                WorkInfo.State.BLOCKED -> 4
                WorkInfo.State.CANCELLED -> 5
            }
        }

        /**
         * Names the group type by IntValueHelper.ordinal of type. Ordinals 0 to 2 give the same
         * names that groupTypeOf accepts, and any other ordinal gives "Unknown".
         */
        @JvmStatic
        fun groupTypeName(type: Int): String {
            return when (IntValueHelper.ordinal(type)) {
                0 -> "Board"
                1 -> "Group"
                2 -> "RubyGroup"
                else -> "Unknown"
            }
        }

        /**
         * Returns at once, because TrackEventTask sends the event in a coroutine launched on
         * Dispatchers.IO within TrackingScope.scope. Separate calls may therefore run
         * concurrently. A handler set on RequestHandlerOverride takes precedence over
         * DefaultRequestHandler, and the choice is read once per call.
         */
        @JvmStatic
        fun handleAdEvent(tracker: NimbusAd, event: AdEvent2) {
            val dispatcher = RequestHandlerOverride.handler ?: DefaultRequestHandler.handler
            TrackingScope.scope.launch(Dispatchers.IO, block = TrackEventTask(tracker, event, dispatcher))
        }

        /**
         * Builds PurposeData from one purpose object using the opt getters, so missing keys fall
         * back to 0, false, an empty string or null instead of throwing. Because optInt gives 0
         * for a missing key, an absent "consentToggleStatus" still yields status true (0 > -1) and
         * isConsentNotice false. The same applies to "legIntStatus". Only an explicit value of -1
         * or lower turns them off.
         */
        @JvmStatic
        fun parseCmpPurpose(obj: JSONObject): com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData {
            val purposeJson = obj
            val isConsentNotice = obj.optInt("consentToggleStatus") == 2
            val isIABPurpose = obj.optBoolean("isIabPurpose")
            val description = obj.optString("descriptionLegal", "")
            // The description kind is "legal" whenever "descriptionLegal" is non-empty, and
            // "user_friendly" otherwise.
            val purposeDescription = if (description.isNotEmpty()) "legal" else "user_friendly"
            val groupId = obj.optString("groupId")
            val isParentItem = !JsonMapper.isEmptyArray(obj.optJSONArray("children"))
            val status = obj.optInt("consentToggleStatus") > -1
            val isLegintEnabled = obj.optInt("legIntStatus") > -1
            // showSDKListLink becomes true when this purpose, or failing that any child, has a
            // non-empty "firstPartyCookies" together with "showSDKListLink" set to true.
            // hasFirstPartyCookies, set below, looks only at this purpose's own cookies and
            // ignores the flag.
            var cookiesPresent = !JsonMapper.isEmptyArray(obj.optJSONArray("firstPartyCookies")) && obj.optBoolean("showSDKListLink")
            if (!cookiesPresent) {
                val children = obj.optJSONArray("children")
                if (children != null) {
                    var i = 0
                    while (i < children.length()) {
                        // getJSONObject throws JSONException for a child entry that is not an
                        // object.
                        val child = children.getJSONObject(i)
                        if (!JsonMapper.isEmptyArray(child.optJSONArray("firstPartyCookies"))
                            && child.optBoolean("showSDKListLink")
                        ) {
                            cookiesPresent = true
                            break
                        }
                        i++
                    }
                }
            }
            val purposeId = purposeJson.optString("purposeId")
            val purposeType = purposeJson.optString("type")
            val isIABIllustration = !JsonMapper.isEmptyArray(purposeJson.optJSONArray("iabIllustrations"))
            val isIABFirstPartyCookie = !JsonMapper.isEmptyArray(purposeJson.optJSONArray("firstPartyCookies"))
            return com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData(
                isConsentNotice,
                purposeDescription,
                isLegintEnabled,
                status,
                isParentItem,
                isIABPurpose,
                groupId = groupId,
                showSDKListLink = cookiesPresent,
                purposeId = purposeId,
                type = purposeType,
                hasIllustrations = isIABIllustration,
                hasFirstPartyCookies = isIABFirstPartyCookie
            )
        }

        /**
         * Maps a consent interaction entry to a status. UNDEFINED is returned when
         * purposeGroupIdKey is absent, when a_2.p(consentType) holds, or when consentType has no
         * key matching the group. UNASSIGNED is returned when the stored value is "DNAC" in any
         * case, or empty. Otherwise the result is GRANTED only for a stored consent of 1, and
         * DENIED for anything else, including a lookup error. consentType is parsed as JSON, so
         * invalid text there throws JSONException.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getConsentStatus(
            context: Context,
            purposeGroupIdKey: String,
            consentType: String?,
            otConsentInteractionData: JSONObject
        ): OTGCMConsentStatus {
            if (!otConsentInteractionData.has(purposeGroupIdKey)) {
                return OTGCMConsentStatus.UNDEFINED
            }
            // The value stored under purposeGroupIdKey is itself used as the group id. For data
            // {"k": "G1"} and key "k", the id is "G1", and consentType {"g1": ...} matches because
            // both sides are lowercased; the consent maps are then searched with "G1" as stored.
            val consentValue = otConsentInteractionData.getString(purposeGroupIdKey)
            val isDNAC = consentValue.equals("DNAC", ignoreCase = true)
            if (!isDNAC) {
                val storedValue = otConsentInteractionData.getString(purposeGroupIdKey)
                if (!storedValue.isNullOrEmpty()) {
                    val consentPurposeGroupId = otConsentInteractionData.getString(purposeGroupIdKey)
                    val lang = Locale.ENGLISH
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(consentType) &&
                        JSONObject(consentType!!.lowercase(lang)).has(consentPurposeGroupId.lowercase(lang))
                    ) {
                        val purposeGrpIdMap = JSONObject()
                        JSONObject()

                        // Each block below resolves the active profile's preference store as a side effect
                        val defSharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                        // In each run block below, the d_2.a branch runs first. When its
                        // OT_ENABLE_MULTI_PROFILE check passes, return@run skips the second check,
                        // so each block follows at most one profile path.
                        run {
                            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                            if (useCmpDefaultUser) {
                                val preferencesToUse = (if (useCmpDefaultUser) {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                } else {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                                }).e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                    val activeProfileKey = defSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                    val builder = com.lansano.otpublishers.headless.Internal.Helper.b_2.r("activeprofileId = ", activeProfileKey, "OTCMP",
                                        "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3)
                                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                                    val profileId = profileResolver.p(activeProfileKey)
                                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder, profileId ?: profileResolver.o(), context, 0, defSharedPref)
                                    return@run
                                }
                            }
                            val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            } else {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                            }).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                val activeProfileKey = defSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                val builder = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                                val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                                val profileId = profileResolver.p(activeProfileKey)
                                com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder, profileId ?: profileResolver.o(), context, 0, defSharedPref)
                            }
                        }

                        // groupConsentSource.i supplies the consent value below when d_2.a is
                        // false and purposeGrpIdMap has no entry for the group.
                        val groupConsentSource = com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1)
                        JSONObject()
                        val userSharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                        run {
                            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                            if (useCmpDefaultUser) {
                                val preferencesToUse = (if (useCmpDefaultUser) {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                } else {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                                }).e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                    val activeProfileKey = userSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                    val builder = com.lansano.otpublishers.headless.Internal.Helper.b_2.r("activeprofileId = ", activeProfileKey,
                                        "OTCMP", "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3)
                                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                                    val profileId = profileResolver.p(activeProfileKey)
                                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder, profileId ?: profileResolver.o(), context, 0, userSharedPref)
                                    return@run
                                }
                            }
                            val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            } else {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                            }).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                val activeProfileKey = userSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                val builder = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                                val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                                val profileId = profileResolver.p(activeProfileKey)
                                com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder, profileId ?: profileResolver.o(), context, 0, userSharedPref)
                            }
                        }

                        val ottSharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                        run {
                            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                            if (useCmpDefaultUser) {
                                val preferencesToUse = (if (useCmpDefaultUser) {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                } else {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                                }).e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                    val activeProfileKey = ottSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileKey")
                                    com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, ottSharedPref, activeProfileKey, 0)
                                    return@run
                                }
                            }
                            val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            } else {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                            }).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                val activeProfileKey = ottSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, ottSharedPref, activeProfileKey, 1)
                            }
                        }

                        val cmpSharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        run {
                            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                            if (useCmpDefaultUser) {
                                val preferencesToUse = (if (useCmpDefaultUser) {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                } else {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                                }).e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                    val activeProfileKey = cmpSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileKey")
                                    com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, cmpSharedPref, activeProfileKey, 0)
                                    return@run
                                }
                            }
                            val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            } else {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                            }).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                val activeProfileKey = cmpSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, cmpSharedPref, activeProfileKey, 1)
                            }
                        }

                        JSONObject()
                        JSONObject()
                        var consentMap = JSONObject()
                        JSONObject()
                        JSONObject()
                        JSONObject()
                        JSONObject()
                        JSONObject()
                        val activeGroupMap = JSONObject()
                        JSONObject()

                        val cmpUserSharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        run {
                            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                            if (useCmpDefaultUser) {
                                val store = if (useCmpDefaultUser) {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                } else {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                                }
                                val preferencesToUse = store.e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                    val activeProfileKey = cmpUserSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                    val builder = com.lansano.otpublishers.headless.Internal.Helper.b_2.r("activeprofileId = ", activeProfileKey,
                                        "OTCMP", "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3)
                                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                                    val profileId = profileResolver.p(activeProfileKey)
                                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder, profileId ?: profileResolver.o(), context, 0, cmpUserSharedPref)
                                    return@run
                                }
                            }
                            val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            } else {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                            }).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                val activeProfileKey = cmpUserSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                val builder = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                                val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                                val profileId = profileResolver.p(activeProfileKey)
                                com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder, profileId ?: profileResolver.o(), context, 0, cmpUserSharedPref)
                            }
                        }

                        val cmpDefaultPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                        var profilePreferences: SharedPreferences? = null
                        var cmpProfilePreferences: SharedPreferences? = null
                        var isMultiProfile = false
                        run {
                            if (useCmpDefaultUser) {
                                val preferencesToUse = (if (useCmpDefaultUser) {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                } else {
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                                }).e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                    val activeProfileKey = cmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileKey")
                                    cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, cmpDefaultPref, activeProfileKey, 0)
                                    isMultiProfile = true
                                    return@run
                                }
                            }
                            val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            } else {
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                            }).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                                val activeProfileKey = cmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, cmpDefaultPref, activeProfileKey, 1)
                                isMultiProfile = true
                            }
                        }
                        // The consent maps are read from one store. It is the profile store from
                        // the d_2.a path when d_2.a is set and a multi-profile check passed, the
                        // other profile store when only the multi-profile check passed, and the
                        // OT_CMP_DEFAULT_USER file otherwise.
                        val consentPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a && isMultiProfile) {
                            cmpProfilePreferences
                        } else if (isMultiProfile) {
                            profilePreferences
                        } else {
                            cmpDefaultPref
                        })!!
                        // An empty or missing OT_CMP_CONSENT_STATUS_MAP leaves consentMap empty. A
                        // group found in neither activeGroupMap nor consentMap then gets -1, which
                        // maps to DENIED.
                        val consentStatusMap = consentPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", "")
                        if (!consentStatusMap.isNullOrEmpty()) {
                            consentMap = JSONObject(consentStatusMap)
                        }
                        val liStatusMap = consentPreferences.getString("OT_CMP_LI_STATUS_MAP", "")
                        if (!liStatusMap.isNullOrEmpty()) {
                            JSONObject(liStatusMap)
                        }
                        val sdkIds = consentPreferences.getString("OT_CMP_SDK_IDS", "")
                        if (!sdkIds.isNullOrEmpty()) {
                            JSONObject(sdkIds)
                        }
                        val alwaysActiveGroups = consentPreferences.getString("OT_CMP_ALWAYS_ACTIVE_GROUPS", "")
                        if (!alwaysActiveGroups.isNullOrEmpty()) {
                            JSONObject(alwaysActiveGroups)
                        }
                        val alwaysActiveSdks = consentPreferences.getString("OT_CMP_ALWAYS_ACTIVE_SDKS", "")
                        if (!alwaysActiveSdks.isNullOrEmpty()) {
                            JSONObject(alwaysActiveSdks)
                        }
                        // With d_2.a false, the value comes from purposeGrpIdMap, or else from
                        // groupConsentSource.i. With d_2.a true, activeGroupMap wins first, its
                        // boolean turned into 1 or 0, then consentMap, then -1. getInt throws
                        // JSONException for a non-numeric entry; that exception is logged and
                        // treated as -1.
                        val consentStatus: Int = try {
                            if (!com.lansano.otpublishers.headless.cmp.d_2.a) {
                                if (purposeGrpIdMap.has(consentPurposeGroupId)) {
                                    purposeGrpIdMap.getInt(consentPurposeGroupId)
                                } else {
                                    groupConsentSource.i(consentPurposeGroupId)
                                }
                            } else {
                                if (activeGroupMap.has(consentPurposeGroupId)) {
                                    if (activeGroupMap.optBoolean(consentPurposeGroupId)) 1 else 0
                                } else if (consentMap.has(consentPurposeGroupId)) {
                                    consentMap.getInt(consentPurposeGroupId)
                                } else {
                                    -1
                                }
                            }
                        } catch (e: JSONException) {
                            com.valtator.google.c_2.w("Error while getting updated value of Purpose Consent ", e, 6,
                                "CustomGroupDetails")
                            -1
                        }
                        // Only exactly 1 counts as granted; 0, -1 and every other code give
                        // DENIED.
                        return if (consentStatus == 1) OTGCMConsentStatus.GRANTED else OTGCMConsentStatus.DENIED
                    }
                    return OTGCMConsentStatus.UNDEFINED
                }
            }
            return OTGCMConsentStatus.UNASSIGNED
        }

        /**
         * Only "GRANTED" in any case counts. A missing key reads as "" through optString and, like
         * any other text, gives DENIED, so this never returns UNDEFINED.
         */
        @JvmStatic
        fun parseGrantedStatus(type: String, data: JSONObject): OTGCMConsentStatus {
            return if (data.optString(type).equals("GRANTED", ignoreCase = true))
                OTGCMConsentStatus.GRANTED
            else
                OTGCMConsentStatus.DENIED
        }

        /**
         * Chooses between the profile stores and the OT_CMP_DEFAULT_USER file as getConsentStatus
         * does, and reads OT_CMP_GCM_DATA from the chosen store. With no stored data, the returned
         * object keeps the values OTGoogleConsentModeData starts with. Otherwise sdkStatus follows
         * "userConsented". Malformed stored JSON throws JSONException.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun loadGoogleConsentModeData(context: Context): OTGoogleConsentModeData {
            var profilePreferences: SharedPreferences? = null
            val consentModeData = OTGoogleConsentModeData()
            var isMultiProfile = false
            val defaultPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
            var cmpProfilePreferences: SharedPreferences? = null
            run {
                if (useCmpDefaultUser) {
                    val preferencesToUse = (if (useCmpDefaultUser) {
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                    }).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                        val activeProfileKey = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileKey")
                        cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, defaultPreferences, activeProfileKey, 0)
                        isMultiProfile = true
                        return@run
                    }
                }
                val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                }).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileKey = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, defaultPreferences, activeProfileKey, 1)
                    isMultiProfile = true
                }
            }
            val sharedPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a && isMultiProfile) {
                cmpProfilePreferences
            } else if (isMultiProfile) {
                profilePreferences
            } else {
                defaultPreferences
            })!!

            val gcmConsentJson = sharedPreferences.getString("OT_CMP_GCM_DATA", "")
            if (!gcmConsentJson.isNullOrEmpty()) {
                val gcmConsentObject = JSONObject(gcmConsentJson)

                consentModeData.sdkStatus =
                    if (gcmConsentObject.optBoolean("userConsented"))
                        OTSDKStatus.CONSENT_GIVEN
                    else
                        OTSDKStatus.NOT_CONSENTED
                // Each of the seven consent types is set through parseGrantedStatus, so a category
                // missing from "gcmConsents" becomes DENIED. Without "gcmConsents" at all, the
                // types keep their initial values, while sdkStatus has already been set.
                gcmConsentObject.optJSONObject("gcmConsents")?.let { gcmCategories ->
                    consentModeData.consentType.adStorage =
                        parseGrantedStatus("adStorage", gcmCategories)
                    consentModeData.consentType.adUserData =
                        parseGrantedStatus("adUserData", gcmCategories)
                    consentModeData.consentType.adPersonalization =
                        parseGrantedStatus("adPersonalization", gcmCategories)
                    consentModeData.consentType.functionalityStorage =
                        parseGrantedStatus("functionalityStorage", gcmCategories)
                    consentModeData.consentType.personalizationStorage =
                        parseGrantedStatus("personalizationStorage", gcmCategories)
                    consentModeData.consentType.securityStorage =
                        parseGrantedStatus("securityStorage", gcmCategories)
                    consentModeData.consentType.analyticsStorage =
                        parseGrantedStatus("analyticsStorage", gcmCategories)
                }
            }

            return consentModeData
        }

        /**
         * Whole values print without decimals and others with at most two, rounded by
         * DecimalFormat: 3.0 gives "3", 2.5 gives "2.5" and 2.4567 gives "2.46". A value beyond
         * the Int range, such as 3e10, saturates in toInt, fails the equality test, and is printed
         * by DecimalFormat as "30000000000". Both formatters use the default locale, so digits and
         * the decimal separator follow it.
         */
        @JvmStatic
        fun formatNumber(count: Double): String {
            return if (count.toInt().toDouble() == count) String.format(
                "%d",
                count.toInt()
            ) else "" + DecimalFormat("#.##").format(count)
        }

        /**
         * Answers null only when the view is attached to a window, VISIBLE and not fully
         * transparent. Otherwise it names the first failing condition, checked in that order. Only
         * the view itself is examined, so a hidden parent or an alpha of 0.01 still yields null.
         */
        @JvmStatic
        fun getViewVisibilityReason(
            cardView: View
        ): String? {
            return if (cardView.isAttachedToWindow) {
                when (cardView.visibility) {
                    View.VISIBLE -> {
                        if (cardView.alpha == 0.0f) "viewAlphaZero" else null
                    }

                    View.INVISIBLE -> "viewInvisible"
                    View.GONE -> "viewGone"
                    else -> "viewNotVisible"
                }
            } else {
                "notAttached"
            }
        }

        @JvmStatic
        /**
         * Appends the string value of the UI property object and [separator] to the
         * [StringBuilder] input object
         *
         * @param otUIProperty the object that contains the UI properties
         * @param stringBuilder contains the data appended so far, and will contain the data appended in this function
         * @param separator the separating character appended to every attribute
         */
        fun appendUIProperty(
            otUIProperty: Any,
            stringBuilder: StringBuilder,
            separator: String
        ) {
            // The separator follows every property, including the last one appended, so the built
            // text always ends with separator.
            stringBuilder.append(otUIProperty.toString()).append(separator)
        }

        @JvmStatic
        /**
         * Saves the provided [JSONObject] into the provided [SharedPreferences.Editor] for the given [key].
         *
         * This function persists the string representation of the JSONObject into SharedPreferences.
         *
         * @param jsonObject The JSONObject to be saved.
         * @param editor The SharedPreferences.Editor instance used to persist the data.
         * @param key The key with which the JSONObject is stored in SharedPreferences.
         */
        fun saveJsonString(jsonObject: JSONObject, editor: SharedPreferences.Editor, key: String) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, without reporting a failure to the caller.
            editor.putString(key, jsonObject.toString()).apply()
        }

        /**
         * Creates the list when items is null and appends item only if no equal element is
         * present, so the list acts as an ordered set. null is an accepted item and is added at
         * most once.
         */
        @JvmStatic
        fun addIfAbsent(item: Any?, items: ArrayList<Any?>?): ArrayList<Any?> {
            val result = items ?: ArrayList()
            if (!result.contains(item)) {
                result.add(item)
            }
            return result
        }

        @JvmStatic
        fun attachScrollListener(
            recyclerView: RecyclerView,
            callback: FragmentCallbackHolder,
            visibilityChecker: IntPairFunction
        ): PagingScrollListener {
            // Clearing first means a view never holds two PagingScrollListeners from this helper.
            // The new listener is stored in the same tag so the next clearScrollListener call can
            // find and remove it.
            clearScrollListener(recyclerView)
            val listener = PagingScrollListener(callback, visibilityChecker)
            recyclerView.addOnScrollListener(listener)
            recyclerView.setTag(R.id.ttc_feed_scroll_listener, listener)
            return listener
        }

        /**
         * Turns a Play Services Task into a suspend result. A finished task is answered at once:
         * its exception is rethrown, a cancelled task raises CancellationException, and otherwise
         * its result is returned. CancellationException here is the java.util.concurrent class,
         * which Kotlin on the JVM treats as coroutine cancellation, so a cancelled task cancels
         * the caller rather than failing it.
         */
        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T>, cancelToken: CancellationTokenSource?): T {
            return if (task.isComplete) {
                val e = task.exception
                if (e == null) {
                    if (task.isCanceled) {
                        throw CancellationException("Task $task was cancelled normally.")
                    } else {
                        task.result
                    }
                } else {
                    throw e
                }
            } else {
                // An unfinished task suspends until its listener, run through the direct executor
                // on whichever thread completes the task, resumes the coroutine with the same
                // three outcomes. If the coroutine is cancelled first, cancelToken.cancel() is
                // called when a token source was given. The cancellable continuation ignores a
                // completion that arrives after cancellation.
                suspendCancellableCoroutine { cont ->
                    task.addOnCompleteListener(com.google.common.util.concurrent.MoreExecutors.directExecutor()) { completed ->
                        val exception = completed.exception
                        if (exception == null) {
                            if (completed.isCanceled) {
                                cont.cancel()
                            } else {
                                cont.resume(completed.result)
                            }
                        } else {
                            cont.resumeWithException(exception)
                        }
                    }
                    if (cancelToken != null) {
                        cont.invokeOnCancellation { cancelToken.cancel() }
                    }
                }
            }
        }

        /**
         * Reads the OTGCMEnabled flag, which is false when absent, starting from the
         * preferenceOTT_DEFAULT_USER file and switching to a profile store when a multi-profile
         * check passes. isMultiProfile starts true and is cleared only when the second check
         * fails, so it stays true on the d_2.a path that returns early.
         */
        @JvmStatic
        fun isGcmEnabled(context: Context): Boolean {
            val defaultPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
            var isMultiProfile = true
            var profilePreferences: SharedPreferences? = null
            var cmpProfilePreferences: SharedPreferences? = null
            run {
                if (useCmpDefaultUser) {
                    val preferencesToUse = (if (useCmpDefaultUser) {
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                    }).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                        val activeProfileKey = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileKey")
                        cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, defaultPreferences, activeProfileKey, 0)
                        return@run
                    }
                }
                val preferencesToUse = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                }).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, preferencesToUse, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileKey = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, defaultPreferences, activeProfileKey, 1)
                } else {
                    isMultiProfile = false
                }
            }
            val otDefaultPreferences = if (com.lansano.otpublishers.headless.cmp.d_2.a && isMultiProfile) {
                cmpProfilePreferences
            } else if (isMultiProfile) {
                profilePreferences
            } else {
                defaultPreferences
            }

            return otDefaultPreferences!!.getBoolean("OTGCMEnabled", false)
        }

        /**
         * Returns false when a_2.p(value) holds. Otherwise only "true" in any case gives true, so
         * "yes", "1" and " true" all give false.
         */
        @JvmStatic
        fun parseBooleanString(value: String?): Boolean {
            return if (com.lansano.otpublishers.headless.Internal.a_2.p(value)) false else "true".equals(value, true)
        }

        /**
         * Puts each pair into a Bundle sized for the pairs, choosing the typed put by the value's
         * runtime type. The branches are tried in order and the first match wins. A String is
         * stored as a CharSequence although it is also Serializable, and a Bundle goes through
         * putBundle although it is also Parcelable. A null value is stored with putString. A type
         * that matches no branch throws IllegalArgumentException naming the class and the key.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
            for ((first, payload) in pairs) {
                when (payload) {
                    null -> putString(first, null as String?)
                    is Boolean -> putBoolean(first, payload)
                    is Byte -> putByte(first, payload)
                    is Char -> putChar(first, payload)
                    is Short -> putShort(first, payload)
                    is Int -> putInt(first, payload)
                    is Long -> putLong(first, payload)
                    is Float -> putFloat(first, payload)
                    is Double -> putDouble(first, payload)
                    is Bundle -> putBundle(first, payload)
                    is CharSequence -> putCharSequence(first, payload)
                    is Parcelable -> putParcelable(first, payload)
                    is Array<*> -> {
                        // Object arrays are dispatched on their component type, checked in this
                        // order: Parcelable, String, CharSequence, then Serializable. An
                        // Array<String> therefore uses putStringArray, while an Array<Int> is
                        // stored whole through putSerializable. Primitive arrays such as IntArray
                        // are not Array<*> and reach their own branches below.
                        when {
                            Parcelable::class.java.isAssignableFrom(payload.javaClass.componentType!!)
                            -> putParcelableArray(first, payload as Array<Parcelable>)

                            String::class.java.isAssignableFrom(payload.javaClass.componentType!!)
                            -> putStringArray(first, payload as Array<String>)

                            CharSequence::class.java.isAssignableFrom(payload.javaClass.componentType!!)
                            -> putCharSequenceArray(first, payload as Array<CharSequence>)

                            Serializable::class.java.isAssignableFrom(payload.javaClass.componentType!!)
                            -> putSerializable(first, payload as Serializable)

                            else -> {
                                val cname =
                                    payload.javaClass.componentType!!.canonicalName
                                throw IllegalArgumentException(
                                    "Illegal value array type $cname for key \"$first\"",
                                )
                            }
                        }
                    }

                    is BooleanArray -> putBooleanArray(
                        first, payload
                    )

                    is ByteArray -> putByteArray(first, payload)
                    is ShortArray -> putShortArray(
                        first, payload
                    )

                    is CharArray -> putCharArray(first, payload)
                    is IntArray -> putIntArray(first, payload)
                    is LongArray -> putLongArray(first, payload)
                    is FloatArray -> putFloatArray(
                        first, payload
                    )

                    is DoubleArray -> putDoubleArray(
                        first, payload
                    )

                    is Serializable -> putSerializable(first, payload)
                    is IBinder -> putBinder(first, payload)
                    is Size -> putSize(first, payload)
                    is SizeF -> putSizeF(first, payload)
                    else -> {
                        val canonicalName = payload.javaClass.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value type $canonicalName for key \"$first\""
                        )
                    }
                }
            }
        }

        /**
         * Reads an ObjectInputStream laid out as an int count followed, for each trigger, by the
         * URI as a UTF string and the descendants flag as a boolean. Empty bytes give an empty set
         * without opening a stream. An IOException, such as one from a truncated stream, is
         * printed, and the triggers read before it are still returned. The LinkedHashSet keeps the
         * triggers in stream order.
         */
        @JvmStatic
        fun deserializeUriSet(bytes: ByteArray): LinkedHashSet<Constraints.ContentUriTrigger> {
            val set = LinkedHashSet<Constraints.ContentUriTrigger>()
            if (bytes.isNotEmpty()) {
                ByteArrayInputStream(bytes).use { input ->
                    try {
                        ObjectInputStream(input).use { ois ->
                            val count = ois.readInt()
                            for (i in 0 until count) {
                                val uri = Uri.parse(ois.readUTF())
                                val isTriggeredForDescendants = ois.readBoolean()
                                set.add(Constraints.ContentUriTrigger(uri, isTriggeredForDescendants))
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return set
        }

        /**
         * The two hash codes are summed, taken modulo the array size and made non-negative, so
         * swapping arg1 and arg2 picks the same entry. With hashes 7 and 5 and five entries, 12 %
         * 5 gives index 2, while a sum of -13 gives -3 and then 3. A sum that overflows wraps but
         * still lands in range. An empty argument gives index 0. The array must not be empty,
         * since a size of 0 makes the remainder divide by zero.
         */
        @JvmStatic
        fun pickStringFromArray(resId: Int, context: Context, arg1: String?, arg2: String?): String {
            val values = context.resources.getStringArray(resId)
            val index = if (TextUtils.isEmpty(arg1) || TextUtils.isEmpty(arg2)) {
                0
            } else {
                // This is guaranteed to generate a value predictably to the pair <arg1, arg2>.
                abs((arg2.hashCode() + arg1.hashCode()) % values.size)
            }
            return values[index]
        }

        /**
         * The fragment carries the moderation-problem title and message, an OK label for the left
         * button and a help label for the right. It is only created here, and the caller must show
         * it.
         */
        @JvmStatic
        fun newErrorDialog(context: Context): BaseDialogFragment = BaseDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 29)
                putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.moderation_action_problem_title))
                putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.moderation_action_problem_message))
                putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.resources.getString(R.string.dialog_button_ok))
                putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.resources.getString(R.string.solution_support_button_help))
            }
        }

        /**
         * Answers 4 for a null or empty value and when GroupTypeCodec.parse throws
         * IllegalArgumentException, the same code groupTypeOf uses for an unrecognised type. Other
         * exceptions from parse propagate.
         */
        @JvmStatic
        fun parseIntOrDefault(value: String?): Int {

            return if (!TextUtils.isEmpty(value)) {
                try {
                    GroupTypeCodec.parse(value!!)
                } catch (ignored: IllegalArgumentException) {
                    4
                }
            } else {
                4
            }
        }

        /**
         * Turns a single-bit type from 1 to 256 into its bit position: 1 gives 0, 16 gives 4 and
         * 256 gives 8. Combined flags such as 3, zero, and every other value throw
         * IllegalArgumentException.
         */
        @JvmStatic
        fun typeToIndex(type: Int): Int {
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
            }
        }

        /**
         * Only 0 and 1 convert; every other value throws IllegalArgumentException.
         */
        @JvmStatic
        fun backoffPolicyFromInt(value: Int) = when (value) {
            0 -> BackoffPolicy.EXPONENTIAL
            1 -> BackoffPolicy.LINEAR
            else -> throw IllegalArgumentException(
                "Could not convert $value to BackoffPolicy"
            )
        }

        /**
         * Code 5 maps to TEMPORARILY_UNMETERED only on API level R (30) and later. On older
         * devices it throws like an unknown code, so the same value can convert on one device and
         * fail on another.
         */
        @JvmStatic
        fun networkTypeFromInt(value: Int) = when (value) {
            0 -> NetworkType.NOT_REQUIRED
            1 -> NetworkType.CONNECTED
            2 -> NetworkType.UNMETERED
            3 -> NetworkType.NOT_ROAMING
            4 -> NetworkType.METERED
            5 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                NetworkType.TEMPORARILY_UNMETERED
            } else {
                throw IllegalArgumentException(
                    "Could not convert $value to NetworkType"
                )
            }

            else -> throw IllegalArgumentException(
                "Could not convert $value to NetworkType"
            )
        }

        /**
         * 0 keeps the work running as a non-expedited request when the expedited quota runs out,
         * and 1 drops the request; other values throw.
         */
        @JvmStatic
        fun outOfQuotaPolicyFromInt(value: Int) = when (value) {
            0 -> OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
            1 -> OutOfQuotaPolicy.DROP_WORK_REQUEST
            else -> throw IllegalArgumentException(
                "Could not convert $value to OutOfQuotaPolicy"
            )
        }

        /**
         * Inverse of workStateToInt; values outside 0 to 5 throw IllegalArgumentException.
         */
        @JvmStatic
        fun workStateFromInt(value: Int) = when (value) {
            0 -> WorkInfo.State.ENQUEUED
            1 -> WorkInfo.State.RUNNING
            2 -> WorkInfo.State.SUCCEEDED
            3 -> WorkInfo.State.FAILED
            4 -> WorkInfo.State.BLOCKED
            5 -> WorkInfo.State.CANCELLED
            else -> throw IllegalArgumentException(
                "Could not convert $value to State"
            )
        }
    }

}
