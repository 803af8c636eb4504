/*
 * Bundles several unrelated helpers into one class. Each constructor picks a role number, stores
 * it in kind, and fills the two untyped slots, primary and secondary, with that role's state.
 * Every role's methods cast those slots to the types its constructor stored, so an instance must
 * come from the matching constructor before any of its methods run. Roles include a cookie jar
 * mirrored in shared preferences, a token-refreshing authenticator, a lock-guarded registry of
 * start/stop tokens, a hashed cache-key generator, a program-stream timestamp seeker, a recap
 * media binder and bundle-backed screen-id state. The companion object holds stateless helpers
 * that filter consent category JSON, pre-quote strings as JSON and append image spans.
 */
package com.zennezo.utils

import app.adapter2.ComparableItem
import app.adapter2.SectionedAdapter
import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat as w0_2
import androidx.core.view.OnApplyWindowInsetsListener as w_2
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.transition.h_2
import app.hooks.TokenAuthenticator
import bitmaps.BitmapPool
import bitstream.ByteReader
import bytes.ByteSequence
import bytes.WriteBuffer
import cache.ExceptionCatchingStream
import cache.HexUtil
import cache.LruCache
import app.collections.ActivityRegistry
import collection.KeyedArrayMap
import collection.SparseArrays
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.d_2
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.feeding.MiniTimerView
import com.zennezo.utils.restorerecords.AuthorCursorHelper
import androidx.work.impl.model.WorkGenerationalId
import app.community.AccountIgnoreCommand
import consent.CmpKeyNames
import cookies.PersistedCookie
import data.CursorMapper
import diagnostics.ErrorReporter
import digest.DigestHolder
import extractor.ExtractorInput
import extractor.TimestampSearchResult
import extractor.TimestampSeeker
import app.forms.InputErrorDisplay
import helpers.GroupNameHelper
import helpers.PoolFactory
import okhttp3.Authenticator
import okhttp3.CookieJar
import httpclient.CookieMatcher
import okhttp3.Cookie as HttpCookie
import okhttp3.Request as HttpRequest
import okhttp3.Response as HttpResponse
import okhttp3.HttpUrl
import okhttp3.Route
import retrofit2.Call as RestCall
import retrofit2.Callback as RestCallback
import retrofit2.Response
import imagedecode.BufferedImageStream
import imagedecode.DecodeCallbacks
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.view.insets.PaddingInsets
import json.JsonEscapes
import keys.CacheKey
import logging.ErrorLogger
import mediautil.ByteArrays
import app.network2.ParsableByteArray
import mediautil.TimestampConverter
import app.feed.model.Author
import app.navigation.IntentProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pools.Pools
import app.tasks.Task2
import psreader.ScrReader
import recap.MediaGroup
import recap.Media
import recap.SecureImageItem
import recap.AppResource
import recap.ImageItem
import serialization.CacheEntry
import serialization.ClassKeyedCache
import serialization.ParametrizedCacheEntry
import serialization.ParametrizedEntryFactory
import serialization.ParametrizedSerializerCache
import serialization.WrappedType
import app.serialization.Serializer
import solver.StringBuilders
import solver.Variable
import solver.VariableRow
import spans.ContentSpan
import support.AppConstants
import app.consent.util.IntentActions
import support.OptionsFactory
import com.zennezo.ZenneZoConfig
import sync.ContextHolder
import app.sync2.RowMapper
import app.sync2.SubscriptionStateCommandWrapper
import textutil.Messages
import app.tracking4.NotificationTags
import androidx.work.impl.StartStopToken
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KClass
import kotlin.reflect.KType

// Several unrelated helper roles share this class; [kind] tells which one an instance plays.
class MiscHelpers :
    ListUpdateCallback,
    Authenticator,
    DecodeCallbacks,
    CookieJar,
    IntentProvider,
    RestCallback<String>,
    w_2,
    TimestampSeeker,
    RowMapper,
    ParametrizedSerializerCache {

    /**
     * Chooses the role, and so what primary and secondary hold: 0 html composer, 2 gradient stops,
     * 5 safe keys, 6 authenticator, 9 cookie jar, 13 cache dir, 21 timestamp
     * seeker, 22 date parser, 23 media binder, 24 quoted names, 25 screen ids, 27 variable row, 28
     * serializer cache, 29 prompts. Methods cast the slots without checking kind, so calling one
     * meant for another role throws ClassCastException.
     */
    @JvmField
    val kind: Int

    /**
     * First state slot. Its type depends on kind: for example the cookie set for 9, the lock
     * object for the token registry, or the lazily built cache directory for 13.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second state slot, typed by kind like primary. For 9 it is the SharedPreferences that
     * mirrors the cookie set, and for 25 the map of screen ids.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores both slots exactly as given. It suits roles whose state the caller prepares, such as
     * the vendor disclosure callback, where onResponse needs primary to be an Array<JSONObject?>
     * with at least one element and secondary to be the h_2 listener.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Sets only kind and never reads the flag. Both slots stay null, so only methods that cope
     * with null slots can run on such an instance.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Same as the three-argument constructor with the arguments reordered; the flag is not read.
     * quoteJsonStrings uses it to build the kind 24 instance.
     */
    constructor(primary: Any?, kind: Int, secondary: Any?, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The screen-id role. primary is the bundle key used by saveState and restoreState, and
     * secondary maps each static screen id to a generated id in insertion order.
     */
    constructor(stateKey: String) {
        kind = 25
        primary = stateKey
        secondary = LinkedHashMap<String, String>()
    }

    /**
     * Kind 9 loads the persisted cookies, and kind 13 only keeps the context for
     * getCacheDirectory. Any other kind becomes a form validator holding the context and an empty
     * field list.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            9 -> {
                // The set is backed by a ConcurrentHashMap, so it can be iterated and changed from
                // other threads without ConcurrentModificationException.
                val cookieSet = Collections.newSetFromMap(ConcurrentHashMap<PersistedCookie, Boolean>())
                primary = cookieSet
                val sharedPreferences = context.getSharedPreferences("cookie_persistance", Context.MODE_PRIVATE)
                secondary = sharedPreferences
                val invalidKeys = ArrayList<String>()
                // Each preference entry should hold one cookie as a JSON string. Entries with
                // non-string values are skipped silently.
                for ((key, value) in sharedPreferences.all) {
                    val json = value as? String ?: continue
                    try {
                        cookieSet.add(PersistedCookie(json))
                    } catch (jsonException: JSONException) {
                        // Entries whose JSON cannot be parsed are only remembered here. They are
                        // all deleted in one edit after the loop.
                        invalidKeys.add(key)
                    }
                }
                // The preferences are edited only when at least one entry failed to parse.
                if (invalidKeys.isNotEmpty()) {
                    val edit = sharedPreferences.edit()
                    for (key in invalidKeys) {
                        edit.remove(key)
                    }
                    edit.apply()
                }
            }
            // primary starts null, which getCacheDirectory reads as "directory not built yet".
            13 -> {
                secondary = context
                primary = null
            }
            else -> {
                // validateViews passes this context to each field, and addItem, removeItem and
                // setItems change the list.
                primary = context
                secondary = ArrayList<InputErrorDisplay?>()
            }
        }
    }

    /**
     * The media binder: bindMedia and clearMedia use the image loader, and the inflater, taken
     * from the activity, builds the layouts.
     */
    constructor(activity: PregnancyRecap2Activity, imageLoader: ImageLoader) {
        kind = 23
        primary = imageLoader
        secondary = LayoutInflater.from(activity)
    }

    /**
     * The prompt array is kept as given and also indexed by each prompt's type for getPrompt. The
     * registry is sized to the number of prompts.
     */
    constructor(prompts: Array<Task2>) {
        kind = 29
        primary = prompts
        val registry = ActivityRegistry<Task2>(prompts.size)
        for (prompt in prompts) {
            registry.put(prompt.getType(), prompt)
        }
        secondary = registry
    }

    /**
     * authenticate reads the context from primary and the token source from secondary.
     */
    constructor(context: Context, authenticator: TokenAuthenticator) {
        kind = 6
        primary = context
        secondary = authenticator
    }

    /**
     * Kind 5 gets a key cache and a pool of digest holders, 12 an atomic reference and keyed map,
     * and 22 a date format and calendar. Any other kind becomes the token registry: a lock object
     * plus a map from work id to token.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                // The key cache is bounded at 1000, and the thread-safe pool keeps up to 10 digest
                // holders made by PoolFactory(5).
                primary = LruCache(1000L)
                secondary = Pools.threadSafe(10, PoolFactory(5))
            }
            12 -> {
                primary = AtomicReference<Any?>()
                secondary = KeyedArrayMap(0)
            }
            22 -> {
                // Locale.US keeps the ISO day format independent of the device locale. Both the
                // format and the calendar are mutable and reused by every parseDate call.
                primary = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                secondary = Calendar.getInstance()
            }
            else -> {
                // tokenFor, hasToken, removeToken and removeTokens all synchronize on this object
                // before touching the map in secondary.
                primary = Any()
                secondary = LinkedHashMap<WorkGenerationalId, StartStopToken>()
            }
        }
    }

    /**
     * Only the row is stored. primary stays null until set, and toString prints the Variable in
     * primary.
     */
    constructor(row: VariableRow) {
        kind = 27
        secondary = row
    }

    /**
     * The html composer. composeHtml uses the uploader in secondary and passes the string in
     * primary as its last argument.
     */
    constructor(context: Context, prefix: String, client: IntListener) {
        kind = 0
        // The client is told how many images went up.
        val handler = ImageUploadFactory.ImageUploaderImpl(context) { count -> client.onProgress(count) }
        // The tag is built from the prefix, "_" and this class's full name.
        primary = StringBuilders.join(prefix, "_").append(MiscHelpers::class.java.name).toString()
        secondary = handler
    }

    /**
     * The seeker converts raw clock values with the converter, and reuses one byte buffer for
     * every search.
     */
    constructor(timestampConverter: TimestampConverter) {
        kind = 21
        primary = timestampConverter
        secondary = ParsableByteArray()
    }

    /**
     * get calls compute for class and type-argument combinations not yet cached; the cache is
     * keyed by class.
     */
    constructor(compute: (KClass<*>, List<KType>) -> Any?) {
        kind = 28
        primary = compute
        secondary = ClassKeyedCache()
    }

    /**
     * The lists are copied into primitive arrays, color i paired with position i. positions must
     * be at least as long as colors or the loop throws IndexOutOfBoundsException, and any extra
     * positions are ignored.
     */
    constructor(colors: ArrayList<Int>, positions: ArrayList<Float>) {
        kind = 2
        val size = colors.size
        val colorArray = IntArray(size)
        val positionArray = FloatArray(size)
        primary = colorArray
        secondary = positionArray
        for (i in 0 until size) {
            colorArray[i] = colors[i]
            positionArray[i] = positions[i]
        }
    }

    /**
     * Two stops, at the start (0) and the end (1).
     */
    constructor(startColor: Int, endColor: Int) {
        kind = 2
        primary = intArrayOf(startColor, endColor)
        secondary = floatArrayOf(0f, 1f)
    }

    /**
     * Three stops, with the center color at 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 2
        primary = intArrayOf(startColor, centerColor, endColor)
        secondary = floatArrayOf(0f, 0.5f, 1f)
    }

    /**
     * Only bits 4 and 5 of i decide the action. Exactly bit 4 set means ADD, and every other
     * pattern means REMOVE. For example 0x11 masks to 0x10, which is 16, so ADD; 0x31 masks to
     * 0x30, so REMOVE; 0x01 masks to 0, so REMOVE. primary must hold the Account (or null).
     */
    override fun createCommand(i: Int, obj: Any?): SubscriptionStateCommandWrapper {
        val action: Int
        val commandName: String
        val author = obj as Author?
        if (i and 0x30 == 16) {
            action = 0
            commandName = "CommunityIgnoreUserServerActionCommand/ADD"
        } else {
            action = 1
            commandName = "CommunityIgnoreUserServerActionCommand/REMOVE"
        }
        val subscriptionStateCommandWrapper =
            SubscriptionStateCommandWrapper(
                AccountIgnoreCommand(primary as Account?, action, author),
                null
            )
        // The tag carries the command name along with the wrapped command.
        subscriptionStateCommandWrapper.tag = commandName
        return subscriptionStateCommandWrapper
    }

    /**
     * Remote images are appended first, then the uploaded local images, each as an image span. The
     * text is converted to HTML, the dir attribute is stripped from every paragraph tag, and
     * trailing newlines are trimmed.
     */
    fun composeHtml(text: CharSequence, requestKey: String?, localImages: Array<Uri>, remoteImages: Array<Uri>): String {
        val valueOf = SpannableStringBuilder.valueOf(text)
        if (text is Spanned) {
            CommonUtils.replaceLinkSpansWithUrl(valueOf)
            val spans = valueOf.getSpans(0, valueOf.length, ContentSpan::class.java)
            if (spans.isNotEmpty()) {
                val span = spans[0]
                valueOf.getSpanStart(null)
                valueOf.getSpanEnd(null)
                valueOf.getSpanFlags(null)
                throw NullPointerException()
            }
        }
        // The first image gets a leading newline only when there is text before it. Every later
        // image always gets one.
        var separate = valueOf.length > 0
        for (uri in remoteImages) {
            appendImageSpan(valueOf, uri.toString(), separate)
            separate = true
        }
        if (localImages.isNotEmpty()) {
            // All local images go up in one call, which returns a lookup from each Uri to its
            // remote URL. The spans keep the localImages order, not the upload order.
            val urls = (secondary as ImageUploadFactory.ImageUploader).uploadImages(requestKey, localImages, primary as String)
            for (uri in localImages) {
                appendImageSpan(valueOf, urls[uri], separate)
                separate = true
            }
        }
        val builder = StringBuilder(Html.toHtml(valueOf, 0))
        // Strip the dir attribute from every "<p dir=...>" tag, last to first
        var builderLength = builder.length
        while (true) {
            // Each search ends just before the previous match, so matches are found last to first.
            // Editing a later tag never shifts the offsets of earlier ones.
            val indexOf = builder.lastIndexOf("<p dir=", builderLength - 1)
            if (indexOf < 0) {
                break
            }
            // The search for ">" starts after "<p dir=", so it finds the end of this tag.
            // Everything from the space after "<p" up to it is removed; for example "<p
            // dir=\"ltr\">Hi</p>" becomes "<p>Hi</p>".
            builder.replace(indexOf + 2, builder.indexOf(">", indexOf + 7), "")
            builderLength = indexOf
        }
        // Html.toHtml can end with newline characters; only trailing '\n' characters are removed
        // here.
        CommonUtils.trimTrailing(builder, '\n')
        return builder.toString()
    }

    /**
     * Returns every unexpired stored cookie whose domain, path and secure flag fit the URL.
     * Expired cookies are dropped from both the set and the preferences.
     */
    override fun loadForRequest(url: HttpUrl): List<HttpCookie> {
        val expired = ArrayList<PersistedCookie>()
        val matching = ArrayList<HttpCookie>()
        val set = primary as MutableSet<PersistedCookie>
        for (persisted in set) {
            // Expiry is checked against the current time for each cookie, on every request.
            if (persisted.cookie.expiresAt < System.currentTimeMillis()) {
                expired.add(persisted)
                continue
            }
            val cookie = persisted.cookie
            val domain = cookie.domain
            // A host-only cookie needs an exact host match. Other cookies go through
            // CookieMatcher's domain rule.
            val domainMatches = if (cookie.hostOnly) {
                url.host == domain
            } else {
                CookieMatcher.domainMatches(url.host, domain)
            }
            if (!domainMatches) {
                continue
            }
            val urlPath = url.encodedPath
            val cookiePath = cookie.path
            // Path rule: the URL path equals the cookie path, or starts with it and either the
            // cookie path ends in "/" or the next URL character is "/". So "/docs" matches
            // "/docs/a" but not "/docsx". A secure cookie is also sent only over HTTPS.
            if ((urlPath == cookiePath ||
                    urlPath.startsWith(cookiePath, false) && (cookiePath.endsWith("/") || urlPath[cookiePath.length] == '/')) &&
                (!cookie.secure || url.isHttps)
            ) {
                matching.add(cookie)
            }
        }
        // Expired cookies are removed after the loop, in one preferences edit.
        if (expired.isNotEmpty()) {
            val edit = (secondary as SharedPreferences).edit()
            for (persisted in expired) {
                set.remove(persisted)
                edit.remove(persisted.key())
            }
            edit.apply()
        }
        return matching
    }

    /**
     * Returns the token already stored for this id, or creates and stores one. While the entry is
     * kept, repeated calls return the same instance.
     */
    fun tokenFor(id: WorkGenerationalId): StartStopToken {
        val token = synchronized(primary!!) {
            val tokens = secondary as LinkedHashMap<WorkGenerationalId, StartStopToken>
            var callbackToken = tokens[id]
            if (callbackToken == null) {
                callbackToken = StartStopToken(id)
                tokens[id] = callbackToken
            }
            callbackToken
        }
        return token
    }

    /**
     * Every non-null field is checked, even after a failure, and null entries are skipped. When
     * requestFocus is set, only the first invalid field gets focus. The result is true only if no
     * field failed.
     */
    fun validateViews(requestFocus: Boolean): Boolean {
        var valid = true
        for (field in secondary as ArrayList<InputErrorDisplay?>) {
            if (field != null && !field.isValid(primary as Context?)) {
                if (valid && requestFocus) {
                    field.view.requestFocus()
                }
                valid = false
            }
        }
        return valid
    }

    /**
     * primary must be the BufferedImageStream. Its mark limit is set to the current buffer length
     * while holding that stream's monitor.
     */
    override fun onObtainBounds() {
        val stream = primary as BufferedImageStream
        synchronized(stream) {
            stream.markLimit = stream.buffer.size
        }
    }

    /**
     * Null is accepted; validateViews skips null entries.
     */
    fun addItem(field: InputErrorDisplay?) {
        (secondary as ArrayList<InputErrorDisplay?>).add(field)
    }

    /**
     * The map is read under the same lock the other token methods hold.
     */
    fun hasToken(id: WorkGenerationalId): Boolean {
        val containsKey = synchronized(primary!!) {
            (secondary as LinkedHashMap<*, *>).containsKey(id)
        }
        return containsKey
    }

    /**
     * Peeks up to 20000 bytes ahead without consuming them, walks the pack headers and compares
     * each pack's adjusted clock with the target. All returned positions are absolute: the input
     * position plus a buffer offset.
     */
    override fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): TimestampSearchResult {
        val position = input.getPosition()
        // For example, at position 10000 in a 15000-byte input only 5000 bytes are peeked.
        val bytesToSearch = Math.min(20000L, input.getLength() - position).toInt()
        val buffer = secondary as ParsableByteArray
        buffer.reset(bytesToSearch)
        input.peekFully(buffer.data, 0, bytesToSearch)
        var endOfLastPacketPosition = -1
        var lastScrPosition = -1
        // -9223372036854775807L is this method's "no value" marker; here it means no clock has
        // been read yet.
        var lastScrTime = -9223372036854775807L
        // Walk the pack headers (start code 442) and compare their clock values with the target
        while (buffer.bytesLeft() >= 4) {
            // Not at a pack header, so advance one byte and try again.
            if (ByteReader.peekInt(buffer.data, buffer.position) != 442) {
                buffer.skipBytes(1)
                continue
            }
            buffer.skipBytes(4)
            // readScr returns the same marker when no clock could be read; such a pack is still
            // skipped below.
            val scrValue = ScrReader.readScr(buffer)
            if (scrValue != -9223372036854775807L) {
                val scrTime = (primary as TimestampConverter).adjust(scrValue)
                // The first clock past the target, with none before it, yields type -1 and that
                // time: the target lies before this window. Otherwise the position recorded for
                // the previous pack is returned.
                if (scrTime > targetTimestamp) {
                    if (lastScrTime == -9223372036854775807L) {
                        return TimestampSearchResult(-1, scrTime, position)
                    }
                    return TimestampSearchResult(0, -9223372036854775807L, position + lastScrPosition)
                }
                lastScrTime = scrTime
                // A clock less than 100000 below the target counts as close enough. For example,
                // target 1050000 and clock 1000000 give 1100000, which exceeds the target, so the
                // current position is returned.
                if (100000L + lastScrTime > targetTimestamp) {
                    return TimestampSearchResult(0, -9223372036854775807L, position + buffer.position)
                }
                // Records the buffer position just after this pack's clock was read.
                lastScrPosition = buffer.position
            }
            // Skips the rest of this pack. On any truncation the position jumps to the limit,
            // which also ends the outer scan.
            val limit = buffer.limit
            run skipPackHeader@{
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit)
                    return@skipPackHeader
                }
                buffer.skipBytes(9)
                // Nine fixed bytes are skipped, then the low three bits of the next byte give the
                // stuffing length; a byte of 0xF9 gives 1.
                val stuffingLength = buffer.readUnsignedByte() and 7
                if (buffer.bytesLeft() < stuffingLength) {
                    buffer.setPosition(limit)
                    return@skipPackHeader
                }
                buffer.skipBytes(stuffingLength)
                if (buffer.bytesLeft() < 4) {
                    buffer.setPosition(limit)
                    return@skipPackHeader
                }
                // An optional header with start code 443 follows, and is skipped using its 16-bit
                // length.
                if (ByteReader.peekInt(buffer.data, buffer.position) == 443) {
                    buffer.skipBytes(4)
                    val headerLength = buffer.readUnsignedShort()
                    if (buffer.bytesLeft() < headerLength) {
                        buffer.setPosition(limit)
                        return@skipPackHeader
                    }
                    buffer.skipBytes(headerLength)
                }
                // Skips the packets after the header. Each starts with the 0x000001 prefix, which
                // is why startCode ushr 8 must be 1, followed by a 16-bit length. The walk stops
                // at the next pack header, at code 441, or at bytes that are no start code.
                while (buffer.bytesLeft() >= 4) {
                    val startCode = ByteReader.peekInt(buffer.data, buffer.position)
                    if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
                        break
                    }
                    buffer.skipBytes(4)
                    if (buffer.bytesLeft() < 2) {
                        buffer.setPosition(limit)
                        break
                    }
                    val packetLength = buffer.readUnsignedShort()
                    // The position is clamped to the limit, so a packet running past the peeked
                    // window ends the scan.
                    buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength))
                }
            }
            // Remembers where the last fully walked pack ended, for the result below.
            endOfLastPacketPosition = buffer.position
        }
        // Every clock seen was below the target: type -2 reports the last time and the end of the
        // last pack, so the search can continue past it. If no clock was seen at all, NO_TIMESTAMP
        // is returned.
        if (lastScrTime != -9223372036854775807L) {
            return TimestampSearchResult(-2, lastScrTime, position + endOfLastPacketPosition)
        }
        return TimestampSearchResult.NO_TIMESTAMP
    }

    /**
     * Calls builder with Calendar fields 1, 2 and 5 (year, zero-based month, day of month), so a
     * March date passes 2. A null, empty or unparsable string returns null without calling
     * builder; Long.MIN_VALUE is what parseDateOrMin signals on failure.
     */
    fun parseDate(str: String?, builder: (Int, Int, Int) -> Any?): Any? {
        if (!str.isNullOrEmpty()) {
            val millis = CommonUtils.parseDateOrMin(
                "OffersReader",
                primary as SimpleDateFormat,
                str
            )
            if (millis != Long.MIN_VALUE) {
                val calendar = secondary as Calendar
                calendar.timeInMillis = millis
                return builder.invoke(
                    calendar.get(1), calendar.get(2), calendar.get(5)
                )
            }
        }
        return null
    }

    /**
     * If the wrapped stream recorded an exception, any decoded bitmap goes back to the pool before
     * the exception is rethrown. The pool must be non-null whenever a bitmap is passed.
     */
    override fun onDecodeComplete(pool: BitmapPool?, bitmap: Bitmap?) {
        val exception = (secondary as ExceptionCatchingStream).exception
        if (exception != null) {
            if (bitmap != null) {
                pool!!.release(bitmap)
            }
            throw exception
        }
    }

    /**
     * Builds the "volley" File under the app cache directory on first call and reuses it. Only the
     * File object is created, not the directory on disk.
     */
    fun getCacheDirectory(): File {
        if (primary as File? == null) {
            primary = File((secondary as Context).cacheDir, "volley")
        }
        return primary as File
    }

    /**
     * Looks up the prompt registered for this type, or returns null.
     */
    fun getPrompt(type: Int): Task2? {
        val registry = secondary as ActivityRegistry<*>
        return SparseArrays.get(registry, type) as Task2?
    }

    /**
     * Forwards the insertion to the SectionedAdapter in secondary.
     */
    override fun onInserted(position: Int, count: Int) {
        (secondary as SectionedAdapter).onItemsInserted(position, count)
    }

    /**
     * The generated UUID stays tied to the static id until clearScreenIds or restoreState replaces
     * the map.
     */
    fun getScreenId(staticScreenId: String): String {
        val screenIds = secondary as LinkedHashMap<String, String>
        var screenId = screenIds[staticScreenId]
        if (screenId == null) {
            screenId = UUID.randomUUID().toString()
            screenIds[staticScreenId] = screenId
        }
        return screenId
    }

    /**
     * Maps a cache key to the hex string of its digest, memoized in the cache. The cache is locked
     * only for lookup and store, so two threads may both compute the same key. The digest uses a
     * pooled holder that is always released, and the shared hex buffer is locked while filled.
     */
    fun getSafeKey(key: CacheKey?): String? {
        var safeKey: String? = synchronized(primary as LruCache) {
            (primary as LruCache).get(key) as String?
        }
        if (safeKey == null) {
            val pool = secondary as Pools.Pool
            val holder = pool.acquire() as DigestHolder
            try {
                // The key must be non-null whenever it is not already cached.
                key!!.updateDigest(holder.messageDigest)
                val digest = holder.messageDigest.digest()
                val hexChars = HexUtil.HEX_BUFFER
                synchronized(hexChars) {
                    for (i in digest.indices) {
                        val value = digest[i].toInt()
                        val index = i * 2
                        val digits = HexUtil.HEX_DIGITS
                        // Masking with 0xff undoes sign extension. A byte of 0xA3 reads as -93,
                        // giving 163 ushr 4 = 10 and -93 and 0xf = 3, so two hex digits. The whole
                        // shared buffer becomes the string, so its length must be exactly twice
                        // the digest length.
                        hexChars[index] = digits[(value and 0xff) ushr 4]
                        hexChars[index + 1] = digits[value and 0xf]
                    }
                    safeKey = String(hexChars)
                }
            } finally {
                pool.release(holder)
            }
        }
        // The key is stored back even when its value came from the cache.
        synchronized(primary as LruCache) {
            (primary as LruCache).put(key, safeKey)
            return safeKey
        }
    }

    /**
     * Sets the container height, then reuses the layout already inflated when the stored layout
     * type matches, or clears it first. Type 1 shows one image. Type 2 shows one image when there
     * is a single item, or the first two items otherwise. Any other type throws.
     */
    fun bindMedia(medias: MediaGroup, parent: ViewGroup, heightResolver: (Context, MediaGroup) -> Number) {
        if (medias.items.isEmpty()) {
            throw IllegalArgumentException("No media found")
        }
        val context = parent.context
        val height = heightResolver.invoke(context, medias).toInt()
        parent.layoutParams.height = height
        val tag = parent.getTag(2131624788)
        // Without a stored tag the type counts as 0, which never equals 1 or 2, so a first bind
        // always passes through clearMedia.
        val currentType = if (tag is Int) tag else 0
        val layoutType = medias.layoutType
        if (currentType != layoutType) {
            clearMedia(parent)
        }
        val inflater = secondary as LayoutInflater
        val list = medias.items
        if (layoutType != 1) {
            if (layoutType != 2) {
                throw UnsupportedOperationException(Messages.withNumber(layoutType, "Unsupported layout type = "))
            }
            if (list.size == 1) {
                var container: View? = parent.findViewById(2131429648)
                // The one-image container is missing, for example after a two-image bind with the
                // same type, so the parent is cleared and the layout inflated.
                if (container == null) {
                    clearMedia(parent)
                    val inflate = inflater.inflate(2131624793, parent, true)
                    inflate.findViewById<View>(2131429645)
                        ?.setLayerType(View.LAYER_TYPE_SOFTWARE, Paint(Paint.ANTI_ALIAS_FLAG))
                    container = inflate.findViewById<View>(2131429648)!!
                }
                val imageView = container.findViewById<ImageView>(2131429645)!!
                bindMediaItem(imageView, height, list[0])
            } else {
                var container: View? = parent.findViewById(2131429647)
                if (container == null) {
                    clearMedia(parent)
                    val inflate = inflater.inflate(2131624792, parent, true)
                    inflate.findViewById<View>(2131429645)
                        ?.setLayerType(View.LAYER_TYPE_SOFTWARE, Paint(Paint.ANTI_ALIAS_FLAG))
                    inflate.findViewById<View>(2131429646)
                        ?.setLayerType(View.LAYER_TYPE_SOFTWARE, Paint(Paint.ANTI_ALIAS_FLAG))
                    container = inflate.findViewById<View>(2131429647)!!
                }
                val firstImage = container.findViewById<ImageView>(2131429645)!!
                bindMediaItem(firstImage, height, list[0])
                val secondImage = container.findViewById<ImageView>(2131429646)!!
                bindMediaItem(secondImage, height, list[1])
            }
        } else {
            // Type 1 inflates only when its image view is missing, without clearing the parent.
            var imageView: ImageView? = parent.findViewById(2131428448)
            if (imageView == null) {
                val inflated = inflater.inflate(2131624788, parent, true).findViewById<View>(2131428448)!!
                imageView = inflated as ImageView
            }
            // Binds the first item with the same rules as bindMediaItem, using the computed
            // height.
            val item = list.first()
            if (item is AppResource) {
                imageView.setImageResource(item.resId)
                imageView.scaleType = scaleTypeFor(item.scaleType)
            } else if (item is ImageItem) {
                imageView.scaleType = scaleTypeFor(item.scaleType)
                val request = (primary as ImageLoaderImpl).loadUrl(item.url)
                request.resize(0, height)
                request.placeholder(2131231847)
                request.error(2131231847)
                request.into(imageView)
            } else if (item is SecureImageItem) {
                val uri = Uri.withAppendedPath(AppConstants.MEDIA_BASE_URI, item.secureImageId).toString()
                imageView.scaleType = scaleTypeFor(item.scaleType)
                val request = (primary as ImageLoaderImpl).loadUrl(uri)
                request.resize(0, height)
                request.placeholder(2131231847)
                request.error(2131231847)
                request.into(imageView)
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        // Stores the type so the next bindMedia and clearMedia know which layout is present.
        parent.setTag(2131624788, layoutType)
    }

    /**
     * A resource item is set directly. URL and secure items load through the image loader, with
     * only the height i given and the same placeholder and error image. Secure ids are appended to
     * MEDIA_BASE_URI. Any other Media subtype throws.
     */
    fun bindMediaItem(imageView: ImageView, i: Int, layoutSource: Media) {
        if (layoutSource is AppResource) {
            imageView.setImageResource(layoutSource.resId)
            imageView.scaleType = scaleTypeFor(layoutSource.scaleType)
        } else if (layoutSource is ImageItem) {
            imageView.scaleType = scaleTypeFor(layoutSource.scaleType)
            val request = (primary as ImageLoaderImpl).loadUrl(layoutSource.url)
            request.resize(0, i)
            request.placeholder(2131231847)
            request.error(2131231847)
            request.into(imageView)
        } else if (layoutSource is SecureImageItem) {
            val uri = Uri.withAppendedPath(AppConstants.MEDIA_BASE_URI, layoutSource.secureImageId).toString()
            imageView.scaleType = scaleTypeFor(layoutSource.scaleType)
            val request = (primary as ImageLoaderImpl).loadUrl(uri)
            request.resize(0, i)
            request.placeholder(2131231847)
            request.error(2131231847)
            request.into(imageView)
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns a VIEW intent limited to this app's package, only when the bundle names a supported
     * video provider and a non-empty video id. The playlist id may be missing. Otherwise it
     * returns null.
     */
    override fun createIntent(): Intent? {
        val bundle = secondary as Bundle
        val provider = bundle.getString("com.zennezo.notification.video_provider")
        if (ZenneZoConfig.Video.isSupportedProvider(provider)) {
            val videoId = bundle.getString("com.zennezo.notification.video_id")
            if (!TextUtils.isEmpty(videoId)) {
                val playlistId = bundle.getString("com.zennezo.notification.video_playlist_id")
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage((primary as Context).packageName)
                intent.data = ZenneZoConfig.Video.buildRemoteVideoUri(provider, videoId, playlistId, true)
                intent.putExtra(IntentActions.EXTRA_SOURCE, NotificationTags.NOTIFICATION)
                return intent
            }
        }
        return null
    }

    /**
     * Replaces every screen id with those saved under the primary key. A null bundle or a missing
     * entry leaves the current ids unchanged.
     */
    fun restoreState(bundle: Bundle?) {
        val saved = bundle?.getBundle(primary as String?)
        if (saved != null) {
            val screenIds = secondary as LinkedHashMap<String, String?>
            screenIds.clear()
            val map = HashMap<String, String?>((saved.size() * 0.75).toInt() + 1)
            for (str in saved.keySet()) {
                map[str] = saved.getString(str)
            }
            screenIds.putAll(map)
        }
    }

    /**
     * Passes the item list in primary, which may be null, to the adapter along with the removed
     * range.
     */
    override fun onRemoved(position: Int, count: Int) {
        val items = primary as ArrayList<ComparableItem>?
        (secondary as SectionedAdapter).onItemsRemoved(items, position, count)
    }

    /**
     * Caches serializers per class, then per list of type arguments wrapped as WrappedType keys.
     * Results are stored as Result values, so a failure from compute is cached too and not retried
     * for the same types.
     */
    override fun get(key: KClass<*>, types: ArrayList<KType>): Result<Serializer?> {
        val entry = (secondary as ClassKeyedCache).get(key.java) as CacheEntry
        val cached = entry.reference.get()
        // When the per-class reference is empty, a new parametrized entry is created through
        // getOrCreate.
        val cacheEntry = (cached ?: entry.getOrCreate(ParametrizedEntryFactory(0))) as ParametrizedCacheEntry
        val wrappedTypes = types.map { WrappedType(it) }
        val serializers = cacheEntry.serializers
        var result = serializers[wrappedTypes]
        if (result == null) {
            val computed = runCatching {
                (primary as (KClass<*>, List<KType>) -> Any?).invoke(key, types) as Serializer?
            }
            // If another caller stored a result first, putIfAbsent keeps that one and this
            // computed value is discarded.
            result = serializers.putIfAbsent(wrappedTypes, computed) ?: computed
        }
        return result as Result<Serializer?>
    }

    /**
     * Writes the screen-id map as a nested bundle under the primary key, for restoreState to read
     * back.
     */
    fun saveState(out: Bundle) {
        val bundle = CommonUtils.toBundle(secondary as LinkedHashMap<*, *>)
        out.putBundle(primary as String?, bundle)
    }

    /**
     * For the stored type, passes each known image view to the loader's loadInto and clears its
     * drawable, then removes all children. Types other than 1 and 2 leave the children in place.
     * The tag is reset to 0 in every case.
     */
    fun clearMedia(parent: ViewGroup) {
        val tag = parent.getTag(2131624788)
        val layoutType = if (tag is Int) tag else 0
        val imageLoader = primary as ImageLoader?
        if (layoutType != 1) {
            if (layoutType == 2) {
                val firstImage = parent.findViewById<ImageView>(2131429645)
                if (firstImage != null) {
                    (imageLoader as ImageLoaderImpl).loadInto(firstImage)
                    firstImage.setImageDrawable(null)
                }
                val secondImage = parent.findViewById<ImageView>(2131429646)
                if (secondImage != null) {
                    (imageLoader as ImageLoaderImpl).loadInto(secondImage)
                    secondImage.setImageDrawable(null)
                }
                parent.removeAllViews()
            }
        } else {
            val imageView = parent.findViewById<ImageView>(2131428448)
            if (imageView != null) {
                (imageLoader as ImageLoaderImpl).loadInto(imageView)
                imageView.setImageDrawable(null)
            }
            parent.removeAllViews()
        }
        parent.setTag(2131624788, 0)
    }

    /**
     * Forwards the change, with its payload, to the SectionedAdapter in secondary.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        (secondary as SectionedAdapter).notifyItemRangeChanged(position, count, payload)
    }

    /**
     * result[0] first receives an empty object, then the parsed body on success, and the listener
     * gets the same object. If parsing fails, the listener gets a new empty object and result[0]
     * stays empty. A null body leaves result[0] empty and does not notify the listener.
     */
    override fun onResponse(call: RestCall<String>?, response: Response<String>) {
        val callback = secondary as h_2
        val emptyResult = JSONObject()
        val result = primary as Array<JSONObject?>
        result[0] = emptyResult
        val body = response.body()
        OTLogger.c(4, "NetworkRequestHandler", "IAB Vendor Disclosure API Success : " + body)
        if (body != null) {
            try {
                val parsed = JSONObject(body)
                result[0] = parsed
                callback.a(parsed)
            } catch (e: JSONException) {
                ErrorReporter.report(
                    e,
                    StringBuilder("Error while fetching IAB Vendor Disclosure details:  "),
                    6,
                    "NetworkRequestHandler"
                )
                callback.a(JSONObject())
            }
        }
    }

    /**
     * Returns the removed token, or null if the id had none.
     */
    fun removeToken(id: WorkGenerationalId): StartStopToken? {
        val callbackToken = synchronized(primary!!) {
            (secondary as LinkedHashMap<WorkGenerationalId, StartStopToken>).remove(id)
        }
        return callbackToken
    }

    /**
     * Pads the timer's content view by its base padding plus the left, right and bottom insets of
     * mask 138; the top keeps its base value. When the view consumes bottom insets and mask 10 has
     * a positive bottom, the returned insets are reduced by those insets.
     */
    override fun onApplyWindowInsets(view: View, insets: w0_2): w0_2 {
        val impl = insets
        val systemInsets = impl.getInsets(138)
        val timerView = secondary as MiniTimerView
        val contentView = timerView.contentView
        val padding = primary as PaddingInsets
        contentView.setPadding(
            padding.left + systemInsets.left,
            padding.top,
            padding.right + systemInsets.right,
            padding.bottom + systemInsets.bottom
        )
        (timerView.contentView as ViewGroup).clipToPadding = false
        if (timerView.consumeBottomInsets) {
            val bottomInsets = impl.getInsets(10)
            if (bottomInsets.bottom > 0) {
                return impl.inset(bottomInsets.left, bottomInsets.top, bottomInsets.right, bottomInsets.bottom)
            }
        }
        return insets
    }

    /**
     * Replaces the buffer's data with the shared empty array, so the last peeked window is no
     * longer held after seeking.
     */
    override fun onSeekFinished() {
        val empty = ByteArrays.EMPTY
        (secondary as ParsableByteArray).setData(empty, empty.size)
    }

    /**
     * Collects the matching entries first and removes them afterwards, so the map is never changed
     * while it is iterated. The removed tokens come back in insertion order.
     */
    fun removeTokens(workSpecId: String): List<StartStopToken> {
        val list = synchronized(primary!!) {
            val tokens = secondary as LinkedHashMap<WorkGenerationalId, StartStopToken>
            val linkedHashMap = LinkedHashMap<WorkGenerationalId, StartStopToken>()
            for ((key, value) in tokens) {
                if (key.workSpecId == workSpecId) {
                    linkedHashMap[key] = value
                }
            }
            for (id in linkedHashMap.keys) {
                (secondary as LinkedHashMap<WorkGenerationalId, StartStopToken>).remove(id)
            }
            linkedHashMap.values.toList()
        }
        return list
    }

    /**
     * Removes the first occurrence only.
     */
    fun removeItem(field: InputErrorDisplay?) {
        (secondary as ArrayList<InputErrorDisplay?>).remove(field)
    }

    /**
     * Kind 27 prints "[ ", nine strengths of the Variable each followed by a space, "] ", then the
     * Variable itself; strengths must hold at least nine values. Other kinds use the default text.
     */
    override fun toString(): String {
        var str: String
        when (kind) {
            27 -> {
                str = "[ "
                if ((primary as Variable?) != null) {
                    for (i in 0..8) {
                        str = StringBuilders.startWith(str).append((primary as Variable).strengths[i]).append(" ").toString()
                    }
                }
                return StringBuilders.join(str, "] ").append(primary as Variable?).toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Removes before adding so the new cookie replaces an equal stored one; Set.add keeps an
     * existing equal element. Each cookie is also written as JSON under its key, and all writes go
     * in one apply.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<HttpCookie>) {
        val edit = (secondary as SharedPreferences).edit()
        val persistedCookies = cookies.map { PersistedCookie(it) }
        for (persisted in persistedCookies) {
            val set = primary as MutableSet<PersistedCookie>
            set.remove(persisted)
            set.add(persisted)
            val key = persisted.key()
            val values = HashMap<String, Any?>()
            val cookie = persisted.cookie
            values["name"] = cookie.name
            values["value"] = cookie.value
            values["expiresAt"] = cookie.expiresAt
            values["domain"] = cookie.domain
            values["path"] = cookie.path
            values["secure"] = cookie.secure
            values["hostOnly"] = cookie.hostOnly
            val json = JSONObject(values as Map<*, *>).toString()
            edit.putString(key, json)
        }
        edit.apply()
    }

    /**
     * Removes every screen id; getScreenId then generates new ones.
     */
    fun clearScreenIds() {
        (secondary as LinkedHashMap<*, *>).clear()
    }

    /**
     * Logs the failure and gives the listener an empty object; the result array is left unchanged.
     */
    override fun onFailure(call: RestCall<String>?, th: Throwable) {
        OTLogger.c(
            6,
            "NetworkRequestHandler",
            "IAB Vendor Disclosure API Failed :  " + th.message
        )
        val jSONObject = JSONObject()
        (secondary as h_2).a(jSONObject)
    }

    /**
     * Clears errors on every listed field; null entries are not skipped here.
     */
    fun refreshAll() {
        for (field in secondary as ArrayList<InputErrorDisplay>) {
            field.clearError()
        }
    }

    /**
     * Always invalidates the token taken from the rejected response. Only when the response has no
     * prior response, meaning this is the first challenge, is a new token fetched and the request
     * retried. For example, a first challenge gives responseCount 1 and a retry; a second gives 2
     * and null, ending the retries.
     */
    override fun authenticate(route: Route?, response: HttpResponse): HttpRequest? {
        val tokenAuthenticator = secondary as TokenAuthenticator
        val token = tokenAuthenticator.getTokenFromResponse(response)
        val context = primary as Context?
        tokenAuthenticator.invalidateToken(context!!, token)
        var responseCount = 1
        var prior = response.priorResponse
        while (prior != null) {
            responseCount++
            prior = prior.priorResponse
        }
        if (responseCount - 1 < 1) {
            val newToken = tokenAuthenticator.fetchToken(context!!, token)
            if (!TextUtils.isEmpty(newToken)) {
                val builder = response.request.newBuilder()
                tokenAuthenticator.setAuthHeader(builder, newToken!!)
                return builder.build()
            }
        }
        return null
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        (secondary as SectionedAdapter).notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Each row gets a new AuthorCursorHelper built from the held context and the cursor.
     */
    override fun readRow(cursor: Cursor): CursorMapper<*> {
        return AuthorCursorHelper(
            (secondary as ContextHolder).getContext(), cursor
        )
    }

    /**
     * Replaces the whole list with the given fields, in order, nulls included.
     */
    fun setItems(vararg fields: InputErrorDisplay?) {
        val list = secondary as ArrayList<InputErrorDisplay?>
        list.clear()
        list.addAll(Arrays.asList(*fields))
    }

    companion object {
        @JvmStatic
        fun categoryGroupIds(jSONArray: JSONArray?): ArrayList<String?> {
            val filteredCategories = filterCategories(jSONArray)
            val arrayList = ArrayList<String?>()
            for (i in 0 until filteredCategories.length()) {
                try {
                    val jSONObject = filteredCategories.getJSONObject(i)
                    if (jSONObject.has("CustomGroupId")) {
                        arrayList.add(jSONObject.getString("CustomGroupId"))
                    }
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w(
                        "Error on parsing Categories list to get category string list. Error msg = ",
                        e,
                        6,
                        "OTSDKListFilter"
                    )
                }
            }
            return arrayList
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun collectCookieGroups(categories: JSONArray, result: JSONArray, i: Int, entry: JSONObject) {
            val group = categories.getJSONObject(i)
            val showSdkListKey = CmpKeyNames.resolve("ShowSDKListLink", "showSDKListLink")
            val subGroupsKey = CmpKeyNames.resolve("SubGroups", "children")
            if (!d_2.a) {
                if (group.has(showSdkListKey) && !group.getBoolean(showSdkListKey)) {
                    return
                }
            }
            if (group.getString(CmpKeyNames.resolve("Type", "type")) == "COOKIE") {
                val firstPartyCookies = group.getJSONArray(CmpKeyNames.resolve("FirstPartyCookies", "firstPartyCookies"))
                if (firstPartyCookies.length() > 0) {
                    val hasSubGroups = group.has(subGroupsKey) && group.getJSONArray(subGroupsKey).length() > 0
                    if (!hasSubGroups) {
                        addCookieGroup(result, entry, group)
                    }
                }
            }
            // ShowSubgroup is read with this literal key in both modes. With d_2.a it is replaced
            // by whether the group has subgroups, and a COOKIE parent with subgroups is marked for
            // adding.
            var showSubgroups = group.optBoolean("ShowSubgroup", false)
            var addParentGroup = false
            if (d_2.a) {
                showSubgroups = group.has(subGroupsKey) && group.getJSONArray(subGroupsKey).length() > 0
                if (group.getString(CmpKeyNames.resolve("Type", "type")) == "COOKIE" && showSubgroups) {
                    addParentGroup = true
                }
            }
            if (group.has(subGroupsKey)) {
                val subGroups = group.getJSONArray(subGroupsKey)
                for (index in 0 until subGroups.length()) {
                    val subEntry = JSONObject()
                    val typeKey = if (d_2.a) {
                        "type"
                    } else {
                        "Type"
                    }
                    // The subgroup object is fetched again by index for each check.
                    if (subGroups.getJSONObject(index).getString(typeKey) == "COOKIE") {
                        val cookiesKey = if (d_2.a) {
                            "firstPartyCookies"
                        } else {
                            "FirstPartyCookies"
                        }
                        if (subGroups.getJSONObject(index).getJSONArray(cookiesKey).length() > 0) {
                            if (showSubgroups) {
                                addCookieGroup(result, subEntry, subGroups.getJSONObject(index))
                            } else {
                                addParentGroup = true
                            }
                        }
                    }
                }
                // The parent is appended after its subgroups, with a fresh entry object.
                if (addParentGroup) {
                    addCookieGroup(result, JSONObject(), group)
                }
            }
        }

        @JvmStatic
        fun filterCategories(jSONArray: JSONArray?): JSONArray {
            val filtered = JSONArray()
            try {
                val length = jSONArray!!.length()
                for (i in 0 until length) {
                    collectCookieGroups(jSONArray, filtered, i, JSONObject())
                }
            } catch (jsonException: JSONException) {
                com.valtator.google.c_2.w("Error on parsing Categories list. Error msg = ", jsonException, 6, "OTSDKListFilter")
            }
            return filtered
        }

        @JvmStatic
        fun quoteJsonStrings(vararg strArr: String): MiscHelpers {
            try {
                val encoded = arrayOfNulls<ByteSequence>(strArr.size)
                val buffer = WriteBuffer()
                for (i in strArr.indices) {
                    val str = strArr[i]
                    val replacements = JsonEscapes.replacementChars
                    buffer.writeByte(34)
                    val length = str.length
                    var last = 0
                    for (index in 0 until length) {
                        val ch = str[index]
                        val replacement: String
                        // ASCII characters are looked up in the replacement table, and a null
                        // entry means copy as is. U+2028 and U+2029 are always escaped, and every
                        // other character is copied. Unchanged runs are copied in one
                        // writeUtf8Range call before each replacement.
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code] ?: continue
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else if (ch != '\u2029') {
                            continue
                        } else {
                            replacement = "\\u2029"
                        }
                        if (last < index) {
                            buffer.writeUtf8Range(last, index, str)
                        }
                        buffer.writeUtf8(replacement)
                        last = index + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8Range(last, length, str)
                    }
                    buffer.writeByte(34)
                    buffer.readByte()
                    encoded[i] = buffer.readByteSequence(buffer.size)
                }
                return MiscHelpers(strArr.clone(), 24, OptionsFactory.of(encoded), false)
            } catch (e: IOException) {
                // An IOException is rethrown as an AssertionError.
                throw AssertionError(e)
            }
        }

        @JvmStatic
        fun scaleTypeFor(i: Int): ImageView.ScaleType {
            return if (i != 0) {
                if (i == 1) {
                    ImageView.ScaleType.FIT_CENTER
                } else {
                    scaleTypeFor(0)
                }
            } else ImageView.ScaleType.CENTER_CROP
        }

        @JvmStatic
        fun appendImageSpan(spannableStringBuilder: SpannableStringBuilder, str: String?, z: Boolean) {
            // z adds a newline first, so consecutive images sit on separate lines.
            if (z) {
                spannableStringBuilder.append("\n")
            }
            // U+FFFC is the standard object replacement character that holds the image span's
            // place in the text. The span only carries the image's source for Html.toHtml, so its
            // drawable is a plain empty one.
            spannableStringBuilder.append("\ufffc")
            val position = spannableStringBuilder.length - 1
            spannableStringBuilder.setSpan(
                ImageSpan(ColorDrawable(), str),
                position,
                position + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun addCookieGroup(groups: JSONArray, entry: JSONObject, group: JSONObject) {
            entry.put("GroupName", GroupNameHelper.groupName(group))
            if (d_2.a) {
                entry.put("CustomGroupId", group.getString("groupId"))
            } else {
                entry.put("CustomGroupId", group.getString("CustomGroupId"))
            }
            groups.put(entry)
        }
    }
}
