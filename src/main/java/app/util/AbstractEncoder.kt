/*
 * Provides a base encoder in which every typed encode call ends in one overridable encodeValue.
 * Element-level calls first pass through a beginElement hook, so a subclass can support a format
 * by overriding only those two. The same class accepts metadata input buffers, checks their memory
 * layout and passes them to the abstract encodeBufferToByteArray. Its companion object holds
 * standalone helpers: focus-search geometry on rectangles, streaming JSON parsing of consent forms
 * and links, share-settings JSON and share intents, network callback registration, dialog and
 * activity launching, and TextView binding. The companion helpers keep no shared state, only the
 * constant NONE.
 */
package app.util

import ads.CancelListener
import ads.DasDialogShowListener
import ads.PreviewClickListener
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.OperationCanceledException
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.URLSpan
import android.util.JsonReader
import android.util.JsonToken
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.Metadata
import app.breastfeeding.ModeComparator
import app.bridge.status.CommandExecutor
import app.consent.util.IntentActions
import app.consent4.ButtonItem
import app.consent4.CheckboxItem
import app.consent4.ConsentConfig
import app.consent4.LinkInfo
import app.consent4.ReplaceTextFunction
import app.dialog2.BaseDialogFragment
import app.ads2.Reminder
import app.feed.model.Author
import app.feed.model.Group2
import app.feed.model.Message2
import app.feed.model.Topic2
import app.sync2.ProviderUtils
import app.log.CrashLog
import app.inappmessage.Message
import app.metadata.TypeDescriptor
import app.network.NetworkAvailabilityCallback
import app.serialization.Serializer
import app.share.ShareInfo
import app.stories.InstallerLoaderCallbacks
import androidx.media3.common.util.Assertions
import com.bumptech.glide.Glide
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.c_2
import com.zennezo.R
import com.zennezo.ui.InAppMessageLoaderCallbacks
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.survey.BaseQuestionController
import com.zennezo.ui.survey.QuestionUiBuilder2
import com.zennezo.ui.survey.InstantAnswersUiBuilder2
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import compat.BundleUtils
import content.articles.Article
import app.encoding.CompositeEncoder
import app.encoding.Encoder
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.request.RequestOptions
import kotlinx.serialization.SerializationException
import androidx.media3.extractor.metadata.MetadataDecoder
import androidx.media3.extractor.metadata.MetadataInputBuffer
import com.zennezo.utils.share.ShareIntent
import org.json.JSONException
import org.json.JSONObject
import recap.CallToAction
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.LinkedList
import java.util.Locale
import java.util.TreeSet
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import com.zennezo.utils.network.NetworkUtils

/**
 * Nested structures, inline values and elements are all written by this same instance, because
 * beginStructure and encodeInline return this. Any per-level state therefore has to be kept by a
 * subclass, for example in beginElement and endStructure.
 */
abstract class AbstractEncoder : MetadataDecoder, Encoder, CompositeEncoder {

    // Every value type is rejected unless a subclass overrides this.
    open fun encodeValue(value: Any) {
        // The message names both the runtime class of the rejected value and the class of the
        // encoder that rejected it.
        throw SerializationException("Non-serializable ${value::class} is not supported by ${this::class} encoder")
    }

    /**
     * Each element method takes the same two steps: beginElement with the descriptor and index,
     * then the matching non-element encode call. A subclass therefore sees the element position
     * before the value arrives.
     */
    override fun encodeBooleanElement(
        descriptor: TypeDescriptor,
        index: Int,
        value: Boolean,
    ) {
        beginElement(descriptor, index)
        encodeBoolean(value)
    }

    /**
     * Primitive and String encode calls box the value and pass it to encodeValue. Overriding only
     * encodeValue therefore covers Boolean, Byte, Short, Int, Long, Float, Double, Char and String
     * alike.
     */
    override fun encodeBoolean(value: Boolean) {
        encodeValue(value)
    }

    override fun encodeByteElement(descriptor: TypeDescriptor, index: Int, value: Byte) {
        beginElement(descriptor, index)
        encodeByte(value)
    }

    override fun encodeByte(value: Byte) {
        encodeValue(value)
    }

    override fun encodeShortElement(descriptor: TypeDescriptor, index: Int, value: Short) {
        beginElement(descriptor, index)
        encodeShort(value)
    }

    override fun encodeShort(value: Short) {
        encodeValue(value)
    }

    override fun encodeIntElement(index: Int, value: Int, descriptor: TypeDescriptor) {
        beginElement(descriptor, index)
        encodeInt(value)
    }

    override fun encodeInt(value: Int) {
        encodeValue(value)
    }

    override fun encodeLongElement(descriptor: TypeDescriptor, index: Int, value: Long) {
        beginElement(descriptor, index)
        encodeLong(value)
    }

    override fun encodeLong(value: Long) {
        encodeValue(value)
    }

    override fun encodeFloat(value: Float) {
        encodeValue(value)
    }

    override fun encodeFloatElement(descriptor: TypeDescriptor, index: Int, value: Float) {
        beginElement(descriptor, index)
        encodeFloat(value)
    }

    override fun encodeDoubleElement(descriptor: TypeDescriptor, index: Int, value: Double) {
        beginElement(descriptor, index)
        encodeDouble(value)
    }

    override fun encodeDouble(value: Double) {
        encodeValue(value)
    }

    override fun encodeChar(value: Char) {
        encodeValue(value)
    }

    override fun encodeCharElement(descriptor: TypeDescriptor, index: Int, value: Char) {
        beginElement(descriptor, index)
        encodeChar(value)
    }

    override fun encodeString(value: String) {
        encodeValue(value)
    }

    override fun encodeStringElement(
        descriptor: TypeDescriptor,
        index: Int,
        value: String,
    ) {
        beginElement(descriptor, index)
        encodeString(value)
    }

    /**
     * Enums are written as their index, boxed as an Int, so the output depends on declaration
     * order and not on the constant's name. enumDescriptor itself is not read.
     */
    override fun encodeEnum(enumDescriptor: TypeDescriptor, index: Int) {
        encodeValue(index)
    }

    /**
     * Inline contents are written by this same encoder with no wrapper, so they appear as the bare
     * underlying value.
     */
    override fun encodeInline(descriptor: TypeDescriptor): Encoder = this

    /**
     * The element hook runs for the containing descriptor, while encodeInline receives the
     * element's own descriptor, looked up by the same index.
     */
    override fun encodeInlineElement(descriptor: TypeDescriptor, index: Int): Encoder {
        beginElement(descriptor, index)
        return encodeInline(descriptor.getElementDescriptor(index))
    }

    // Hook called before each element is written; does nothing by default.
    open fun beginElement(descriptor: TypeDescriptor, index: Int) {
    }

    /**
     * A subclass that has to write nulls must override this; otherwise any direct call ends in
     * SerializationException.
     */
    override fun encodeNull() {
        throw SerializationException("'null' is not supported by default")
    }

    /**
     * The serializer drives encoding by calling back into this encoder's encode and element
     * methods, so this call is the entry point for a whole object graph.
     */
    override fun encodeSerializableValue(serializer: Serializer, value: Any?) {
        serializer.serialize(this, value)
    }

    override fun beginStructure(descriptor: TypeDescriptor): CompositeEncoder = this

    /**
     * Unlike the other element methods, this one does not call beginElement; it goes straight to
     * beginStructure with the nested descriptor.
     */
    override fun beginElementStructure(
        descriptor: TypeDescriptor,
        index: Int,
    ): CompositeEncoder = beginStructure(descriptor)

    /**
     * Nothing is closed here, because beginStructure returned this instance and opened nothing.
     */
    override fun endStructure(descriptor: TypeDescriptor) {}

    /**
     * Returning true means every element is offered to the encoder, including ones that equal a
     * default value.
     */
    override fun shouldEncodeElement(descriptor: TypeDescriptor): Boolean = true

    /**
     * beginElement runs once here for the outer element. Calls the serializer makes through
     * encodeSerializableValue run their own hooks for inner elements.
     */
    override fun encodeSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: Serializer, value: Any?) {
        beginElement(descriptor, index)
        encodeSerializableValue(serializer, value)
    }

    /**
     * The nullable case goes through FeedCallbacks.encodeNullableValue, so whatever happens to a
     * null value there happens after beginElement has already fired.
     */
    override fun encodeNullableSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: Serializer, value: Any?) {
        beginElement(descriptor, index)
        FeedCallbacks.encodeNullableValue(this, serializer, value)
    }

    // The input buffer must be backed by an array that starts at offset 0.
    override fun decode(value: MetadataInputBuffer): Metadata {
        // A buffer without data fails here with a NullPointerException, before the layout check
        // runs.
        val data = value.data!!
        // A buffer fails with IllegalArgumentException if its position is not 0, it has no backing
        // array, or its array offset is not 0. After this check the subclass can read data.array()
        // from index 0 without adjusting for position or offset.
        Assertions.checkArgument(data.position() == 0 && data.hasArray() && data.arrayOffset() == 0)
        // Only the layout is checked here; turning the bytes into Metadata is left entirely to the
        // subclass.
        return encodeBufferToByteArray(value, data)
    }

    abstract fun encodeBufferToByteArray(
        buffer: MetadataInputBuffer,
        data: ByteBuffer,
    ): Metadata

    companion object {

        /**
         * Marks "no drawable" in applyAuthorRoleDrawable. 0 works as that marker because Android
         * never assigns it as a resource id.
         */
        const val NONE = 0

        /**
         * Converts dp into pixels.
         */
        fun dipToPixels(dips: Int, context: Context): Int {
            // The result is truncated, not rounded: 10 dp at density 2.625 gives 26.25 and returns
            // 26.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dips.toFloat(), context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Reads a parcelable wrapped in [prefix] together with its class name and version entries.
         */
        @Throws(ClassNotFoundException::class)
        fun Bundle.unwrapParcelable(prefix: String, loader: ClassLoader?): Parcelable? {
            // The class name and version entries are read only to build the error message; they do
            // not affect which parcelable is returned.
            val clazzName = getString(prefix + ".class")
            val ver = getString(prefix + ".ver")
            try {
                // A missing nested bundle throws NullPointerException here. The catch below does
                // not convert it, since it handles only BadParcelableException.
                val content = getBundle(prefix)!!
                // The loader is set before reading, so the parcelable's class is resolved through
                // it.
                content.classLoader = loader
                return BundleUtils.getParcelable(
                    content,
                    "data",
                    Parcelable::class.java
                )
            } catch (npe: BadParcelableException) {
                // BadParcelableException is kept as the cause of the ClassNotFoundException this
                // method declares.
                throw ClassNotFoundException(
                    "Failed  to unwrap [$clazzName] in v.$ver",
                    npe
                )
            }
        }

        /**
         * Gets the epoch time in milli-seconds corresponding date-time that the user last consented
         *
         * @param profileSharedPreference preference holder that stores the date-time value
         */
        fun getLastConsentDate(profileSharedPreference: c_2): Long {
            // The value stored under "OT_CMP_LAST_CONSENTED_DATE" is read as a string; a missing
            // value falls through to 0.
            val string = profileSharedPreference.e().getString("OT_CMP_LAST_CONSENTED_DATE", null)
            if (string != null && !com.lansano.otpublishers.headless.Internal.a_2.p(string)) {
                // Instant.parse expects ISO-8601 instant text; any other text throws
                // DateTimeParseException to the caller.
                return Instant.parse(string).toEpochMilli()
            }
            // 0 is returned both when nothing is stored and when the check above rejects the
            // stored string.
            return 0L
        }

        /**
         * Calculates the Fibonacci code for an integer.
         * @param num Which integer to encode
         * @return The encoded integer
         */
        fun toFibonacciCode(num: Int): String {
            // The code word is the Zeckendorf bit pattern of num, smallest Fibonacci term first,
            // followed by an extra 1. Example 4: fibos is [1, 2, 3]; the loop takes 3 (bit 1,
            // remainder 1), skips 2 (bit 0), takes 1 (bit 1), and the result is "1011". num 1
            // gives "11". For 0 or a negative num, fibos stays empty and only "1" is returned.
            var number = num

            val fibos = ArrayList<Int>()
            if (number >= 1) { // there is always a 1 at the beginning
                fibos.add(1)
                if (number >= 2) { // there is always a 2 for every num>1
                    fibos.add(2)
                    var i = 2
                    // The sequence grows only while the next term still fits in number, so the
                    // last term in fibos is the largest one not above number.
                    while (number >= fibos[i - 1] + fibos[i - 2]) {
                        fibos.add(fibos[i - 1] + fibos[i - 2])
                        i++
                    }
                }
            }

            // This starting 1 ends up as the final character, since every later bit is prepended.
            var binaryString = "1"

            // traverse backwards through fibos and find the biggest number for binary representation
            for (j in fibos.size - 1 downTo 0) {
                // Taking the largest term that fits at each step keeps two 1 bits from being
                // adjacent before the final terminator.
                if (number >= fibos[j]) {
                    binaryString = "1$binaryString"
                    number -= fibos[j]
                } else {
                    binaryString = "0$binaryString"
                }
            }
            return binaryString
        }

        /**
         * Keeps the vendors whose name contains [searchQuery]; an empty query returns [vendorObject] as is.
         */
        fun filterVendors(
            checkCmpKey: Boolean,
            searchQuery: String,
            source: JSONObject,
            vendorObject: JSONObject,
        ): JSONObject {
            val filtered = JSONObject()
            // An empty query returns vendorObject itself, not a copy, so callers get back the same
            // object they passed in.
            if (searchQuery.length != 0) {
                val names = vendorObject.names()
                if (names != null) {
                    // Vendor names are read with the key "name", or "Name" when checkCmpKey is set
                    // and the flag on the next line is false.
                    var nameKey = "name"
                    if (checkCmpKey) {
                        if (!com.lansano.otpublishers.headless.cmp.d_2.a) {
                            nameKey = "Name"
                        }
                    }
                    for (i in 0 until names.length()) {
                        val key = names.getString(i)
                        val vendor = vendorObject.getJSONObject(key)
                        val name = vendor.getString(nameKey)
                        // The name is lowercased and then compared ignoring case, so the query
                        // "ab" matches the name "Abc". A vendor without the chosen name key makes
                        // getString throw JSONException.
                        if (name.lowercase(Locale.ENGLISH).contains(searchQuery, ignoreCase = true)) {
                            // Matching vendors are put by reference under their original keys, so
                            // the result shares vendor objects with vendorObject.
                            filtered.put(key, vendor)
                        }
                    }
                    return filtered
                }
            }
            // Also reached when vendorObject has no keys, since names() then returns null.
            return vendorObject
        }

        /**
         * Writes the share settings to JSON.
         */
        fun ShareInfo?.toJson(): JSONObject? {

            // A null receiver gives null rather than an empty object.
            if (this == null) return null

            val jsonObject = JSONObject()
            try {
                // putOpt skips null values, so a null imageFile or webLink leaves that key out
                // entirely.
                jsonObject.putOpt("imageFile", this.imageFile)
                jsonObject.putOpt("fades", this.fades)
                // An unset margin becomes 8 and an unset position becomes "topLeft", so both keys
                // appear in the output.
                jsonObject.putOpt(
                    "margin",
                    this.margin ?: 8
                )
                jsonObject.putOpt("position", this.position ?: "topLeft")
                jsonObject.putOpt("webLink", this.webLink)
            } catch (e: JSONException) {
                // On a JSONException the stack trace is printed and the partly filled object is
                // still returned.
                e.printStackTrace()
            }
            return jsonObject
        }

        @Throws(JSONException::class)
        fun JSONObject?.fromJson(): ShareInfo? {
            // A null receiver gives null.
            if (this == null) return null

            // imageFile and webLink are read with getString, which throws JSONException when the
            // key is absent. fades, margin and position are optional.
            val imageFile: String = this.getString("imageFile")
            // A missing "fades" key reads as false.
            val fades = this.has("fades") && this.getBoolean("fades")
            val margin: Int?
            margin = if (this.has("margin")) {
                this.getInt("margin")
            } else {
                null
            }
            var position: String? = null
            if (this.has("position")) {
                position = this.getString("position")
            }
            val webLink: String? = this.getString("webLink")
            val cpyInfo = ShareInfo()
            cpyInfo.imageFile = (imageFile)
            cpyInfo.fades = (fades)
            cpyInfo.margin = (margin)
            cpyInfo.position = (position)
            cpyInfo.webLink = (webLink)
            val share = ShareInfo()
            share.imageFile = (cpyInfo.imageFile)
            share.fades = (cpyInfo.fades)
            share.margin = (cpyInfo.margin)
            share.position = (cpyInfo.position)
            share.webLink = (cpyInfo.webLink)
            return share
        }

        /**
         * Appends the JSON exception message to [builder] and logs it with the given tag.
         */
        fun logJsonError(e: JSONException, builder: StringBuilder, logLevel: Int, tag: String) {
            // The message is appended to the caller's builder, which keeps it after the call. A
            // null message appends the text "null".
            builder.append(e.message)
            OTLogger.c(logLevel, tag, builder.toString())
        }

        /**
         * check profile id exists in the members list
         */
        @JvmStatic
        fun hasCommentAuthor(
            groupResult: Group2, profileId: Long
        ): Boolean {
            // Null members are skipped. Every other member is cast to Reminder, so a member of
            // another type throws ClassCastException.
            for (author in groupResult.members) {
                if (author != null && (author as Reminder).timestamp == profileId) {
                    return true
                }
            }

            return false
        }

        /**
         * check profile id is the group owner
         */
        @JvmStatic
        fun isOriginalAuthor(groupResult: Group2, profileId: Long): Boolean {
            // A group without an owner never matches.
            val owner = groupResult.owner
            return owner != null && owner.timestamp == profileId
        }

        /**
         * Ownership is checked before membership. An author who owns the group and is also a
         * member gets rank 2, a member gets 4, and anyone else keeps the rank already set.
         */
        @JvmStatic
        fun Author.assignAuthorRole(group: Group2) {
            try {
                // A non-numeric user id (the author's role field, as the parser writes it) is
                // logged and leaves rank unchanged.
                val profileId = java.lang.Long.parseLong(this.role)
                if (isOriginalAuthor(group, profileId)) {
                    this.rank = 2
                } else if (hasCommentAuthor(group, profileId)) {
                    this.rank = 4
                }
            } catch (e: NumberFormatException) {
                CrashLog.logErrorWithCause("UserRoleUtil", "Unable to add author role", e)
            }

        }

        /**
         * Maps author role to drawable and updates [TextView]
         * @return true if Compound drawable has been the set, false otherwise
         */
        fun TextView.applyAuthorRoleDrawable(author: Author): Boolean {
            // Only rank 4 maps to a drawable. Every other rank, including the owner's 2, clears
            // the end drawable and returns false.
            val drawableResId: Int =
                if (author.rank == 4) R.drawable.ic_group else NONE
            val drawable: Drawable?
            val hasDrawable: Boolean

            if (drawableResId != NONE) {
                hasDrawable = true
                // Bounds must be set by hand, because setCompoundDrawablesRelative draws a
                // drawable with its current bounds, which are empty until set.
                drawable = CommonUtils.getDrawableCompat(context, drawableResId)!!.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            } else {
                hasDrawable = false
                drawable = null
            }

            // The start, top and bottom slots are cleared in the same call, so any drawables set
            // there before are removed.
            setCompoundDrawablesRelative(null, null, drawable, null)

            return hasDrawable
        }


        /**
         * Whether [dest] beats [best] as the next focus target from [source]: only [dest] lies
         * in the source's beam and [best] is not closer.
         */
        @Throws(IllegalArgumentException::class)
        fun isBestFocusCandidate(
            direction: Int,
            source: Rect,
            dest: Rect,
            best: Rect,
        ): Boolean {
            // The beams are checked first. If best already overlaps the source's perpendicular
            // range, or dest does not, dest cannot win.
            val destInSrcBeam = isOverlappingInDirection(direction, source, dest)
            if (isOverlappingInDirection(direction, source, best) || !destInSrcBeam) {
                return false
            }

            // Is the best candidate not on the far side of the source?
            val bestNotInDirection = when (direction) {
                View.FOCUS_LEFT -> source.left < best.right
                View.FOCUS_UP -> source.top < best.bottom
                View.FOCUS_RIGHT -> source.right > best.left
                View.FOCUS_DOWN -> source.bottom > best.top
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // When best lies behind or beside the source rather than ahead of it, dest, which is
            // in the beam, wins outright.
            if (bestNotInDirection) {
                return true
            }

            // The gap comparison below runs only for FOCUS_UP and FOCUS_DOWN. For left and right
            // the method returns true once the checks above pass.
            if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                val gap = getGapDistance(direction, source, dest)
                val farEdgeDistance = when (direction) {
                    View.FOCUS_LEFT -> source.left - best.left
                    View.FOCUS_UP -> source.top - best.top
                    View.FOCUS_RIGHT -> best.right - source.right
                    View.FOCUS_DOWN -> best.bottom - source.bottom
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                // Example for FOCUS_DOWN with source (0,0,100,50), dest (0,60,100,110) and best
                // (200,200,300,250): best is out of the beam and ahead; the gap to dest is 60 - 50
                // = 10 and best's far edge is 250 - 50 = 200; 10 < 200, so dest wins. max(1, ...)
                // lets a dest with zero gap still win when best's far-edge distance is 0 or less.
                if (gap >= max(1, farEdgeDistance)) {
                    return false
                }
            }
            return true
        }

        /**
         * Determine whether a candidate view is in a given direction
         * from a reference view.
         *
         * @param direction the direction (up, down, left, right)
         * @param source    the source view
         * @param candidate the candidate view
         * @return Whether the candidate view is in the given direction of the
         * source view.
         */
        fun isCandidateInDirection(
            direction: Int,
            source: Rect,
            candidate: Rect,
        ): Boolean {
            // A candidate that only partly overlaps still counts. For FOCUS_RIGHT, source
            // (0,0,100,50) and candidate (50,0,150,50) give 0 < 50 and 100 < 150, so true; a
            // candidate with the same left edge as the source is rejected.
            val result = when (direction) {
                View.FOCUS_LEFT -> {
                    ((source.right > candidate.right) || (source.left >= candidate.right)) && (source.left > candidate.left)
                }

                View.FOCUS_RIGHT -> {
                    ((source.left < candidate.left) || (source.right <= candidate.left)) && (source.right < candidate.right)
                }

                View.FOCUS_UP -> {
                    ((source.bottom > candidate.bottom) || (source.top >= candidate.bottom)) && (source.top > candidate.top)
                }

                View.FOCUS_DOWN -> {
                    ((source.top < candidate.top) || (source.bottom <= candidate.top)) && (source.bottom < candidate.bottom)
                }

                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }

            return result
        }

        /**
         * Determine whether the source and candidate rectangle overlap when each is projected
         * to the axis orthogonal to the given direction. Specifically, given a horizontal direction,
         * check if the vertical ranges overlap.
         *
         * @param direction the direction (up, down, left, right)
         * @param source    The source rectangle.
         * @param dest      The destination rectangle.
         * @return Whether the source and candidate projections overlap.
         */
        fun isOverlappingInDirection(
            direction: Int,
            source: Rect,
            dest: Rect,
        ): Boolean {
            // Edges are compared inclusively, so rectangles that only touch count as overlapping.
            // For FOCUS_LEFT, a source spanning y 0..50 and a dest spanning y 50..80 overlap.
            val result = when (direction) {
                View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                    (source.top <= dest.bottom) && (source.bottom >= dest.top)
                }

                View.FOCUS_UP, View.FOCUS_DOWN -> {
                    (source.left <= dest.right) && (source.right >= dest.left)
                }

                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }

            return result
        }

        /**
         * Distance from the leading edge of [src] to the facing edge of [dest] in the given
         * direction, never negative.
         *
         * @param direction Direction to move focus.
         * @param src       Source rectangle in global coordinate.
         * @param dest      Destination rectangle in global coordinate.
         */
        fun getGapDistance(direction: Int, src: Rect, dest: Rect): Int {
            // Overlapping rectangles give a negative distance, which the final coerceAtLeast turns
            // into 0. For example, FOCUS_DOWN with src.bottom 50 and dest.top 40 gives 0, not -10.
            return when (direction) {
                View.FOCUS_UP -> (                // To the neighbor's bottom edge =
                        src.top - dest.bottom)

                View.FOCUS_DOWN -> (                   // To the neighbor's top edge =
                        dest.top - src.bottom)

                View.FOCUS_LEFT -> (                   // To the neighbor's right edge =
                        src.left - dest.right)

                View.FOCUS_RIGHT -> (                   // To the neighbor's left edge =
                        dest.left - src.right)

                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
                .coerceAtLeast(0)
        }

        /**
         * Distance between the centres of the two rectangles along the axis
         * perpendicular to the given direction.
         */
        fun getCenterDistance(direction: Int, src: Rect, dest: Rect): Int {
            // Centres use integer division, so an odd width rounds down: a rectangle from x 0 to
            // 101 has its centre at 50.
            val srcCenterX = src.left + src.width() / 2
            val destCenterX = dest.left + dest.width() / 2
            val srcCenterY = src.top + src.height() / 2
            val destCenterY = dest.top + dest.height() / 2

            return when (direction) {
                View.FOCUS_UP, View.FOCUS_DOWN -> abs(srcCenterX - destCenterX)
                View.FOCUS_LEFT, View.FOCUS_RIGHT -> abs(srcCenterY - destCenterY)
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Adds `xid` as an attribute for Social Flows sharing
         * @param url : base url to be shared
         * @return A new instance of [String] that contains url for tracking the source
         */
        @JvmStatic
        fun addShareTracking(url: String?): String? {
            // clearQuery removes every existing query parameter, so a url carrying ref=1 comes
            // back with only xid=android_share. Null or empty input is returned unchanged.
            return if (TextUtils.isEmpty(url)) url
            else Uri.parse(url).buildUpon().clearQuery()
                .appendQueryParameter(
                    "xid",
                    "android_share"
                ).toString()
        }


        @JvmStatic
        fun contentResolverQuery(
            resolver: ContentResolver,
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?,
            cancellationSignal: CancellationSignal?,
        ): Cursor? {
            // The arguments go straight to ContentResolver.query, whose result may be null.
            return try {
                resolver.query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder,
                    cancellationSignal
                )
            } catch (exception: Exception) {
                // Platform cancellation is rethrown as the androidx OperationCanceledException,
                // without the original as cause. Every other exception is rethrown as is.
                if (exception is OperationCanceledException) {
                    throw androidx.core.os.OperationCanceledException()
                }
                throw exception
            }
        }

        /**
         * Reads one JSON object, parsing its "submitButton" and "checkboxes" members and skipping
         * the rest. It throws IllegalArgumentException when the submit button is absent or
         * invalid, or when any checkbox or link is invalid. Reader failures surface as
         * IOException.
         */
        @Throws(IOException::class)
        fun JsonReader.readConsentForm(isFeaturePrev: Boolean): ConsentConfig {
            // Holds the button together with the header text built from the button's "text" field.
            // A later "submitButton" member replaces an earlier one.
            var submitBtn: Pair<ButtonItem, CharSequence?>? = null
            val allCheckboxes = ArrayList<CheckboxItem>()
            beginObject()
            while (hasNext()) {
                when (nextName()) {
                    "submitButton" -> {
                        submitBtn = run {
                            var id: String? = null
                            var text: String? = null
                            var btnName: String? = null
                            var link: CharSequence? = null
                            val linkInf = ArrayList<LinkInfo>()
                            val selectedConsentTypes = ArrayList<String>()

                            // A JSON null here is skipped, which leaves id and text null, so the
                            // checks below reject it.
                            if (peek() != JsonToken.NULL) {
                                beginObject()
                                while (hasNext()) {
                                    when (nextName()) {
                                        "consentTypes" -> readStringList(selectedConsentTypes)
                                        "name" -> id = ProviderUtils.readString(this, null)
                                        "text" -> {
                                            btnName = ProviderUtils.readString(this, null)
                                            // The raw "text" value is kept twice: btnName is the
                                            // source for link spans, and link is scanned for
                                            // placeholders and later replaced with the result.
                                            link = btnName
                                        }
                                        "links" -> readLinks(linkInf, "Submit button")
                                        "btnText" -> text = CommonUtils.stripHtmlImages(ProviderUtils.readString(this, null))
                                        else -> skipValue()
                                    }
                                }
                                endObject()
                            } else skipValue()

                            // "name" gives the button id and "btnText", with HTML images stripped,
                            // gives its label; both must be non-empty.
                            if (id.isNullOrEmpty())
                                throw IllegalArgumentException("Submit button id must not be null or empty")
                            if (text.isNullOrEmpty())
                                throw IllegalArgumentException("Submit button name must not be null or empty")

                            return@run ButtonItem(
                                id!!,
                                text!!,
                                selectedConsentTypes
                            ) to if (link.isNullOrEmpty()) {
                                // A missing or empty "text" field passes through as the header
                                // text, without spans or replacement.
                                link
                            } else {
                                // Every occurrence of "%BUTTON_TEXT%" is found in the raw text
                                // first. The positions still hold after spans are applied, because
                                // applyLinkSpans changes no characters.
                                val stringReplaceIndex = LinkedList<Int>()
                                val replacementString = "%BUTTON_TEXT%"
                                var currentIndex = 0
                                while (true) {
                                    currentIndex = link.indexOf(
                                        replacementString,
                                        currentIndex,
                                        ignoreCase = false
                                    )
                                    if (currentIndex <= -1) break
                                    stringReplaceIndex.add(currentIndex)
                                    // 13 is the length of "%BUTTON_TEXT%", so the search resumes
                                    // just past each match. For "a %BUTTON_TEXT% b" the list is
                                    // [2].
                                    currentIndex += 13
                                }
                                // Links are attached before replacement, so their start and end
                                // refer to positions in the raw text with the placeholder still
                                // present.
                                link = btnName.applyLinkSpans(linkInf)
                                if (stringReplaceIndex.isNotEmpty()) {
                                    // Spanned text is copied into a SpannableStringBuilder so its
                                    // spans survive the replacement; plain text goes through a
                                    // StringBuilder. Each path passes its own ReplaceTextFunction
                                    // to replaceReversed.
                                    if (link is Spannable) {
                                        link = SpannableStringBuilder(link)
                                        replaceReversed(link, stringReplaceIndex, text!!, ReplaceTextFunction(0))
                                    } else {
                                        link = StringBuilder(link!!)
                                        replaceReversed(link, stringReplaceIndex, text!!, ReplaceTextFunction(1))
                                    }
                                }
                                link
                            }
                        }
                    }
                    "checkboxes" -> {
                        // A null "checkboxes" value is skipped and leaves the list empty, which
                        // the checks below accept.
                        if (peek() != JsonToken.NULL) {
                            beginArray()
                            while (hasNext()) {
                                var id: String? = null
                                var text: String? = null
                                var checked = false
                                var required = false
                                var title: String? = null
                                var sortOrder = 0
                                val selectedConsentTypes = ArrayList<String>()
                                val deselectedConsentTypes = ArrayList<String>()

                                val links = ArrayList<LinkInfo>()
                                // A null array element is skipped, but its id stays null, so the
                                // check below throws.
                                if (peek() != JsonToken.NULL) {
                                    beginObject()
                                    while (hasNext()) {
                                        when (nextName()) {
                                            "consentTypes" -> readStringList(selectedConsentTypes)
                                            "required" -> required = ProviderUtils.readBoolean(this, false)
                                            "sortOrder" -> sortOrder = ProviderUtils.readInt(this, 0)
                                            "name" -> id = ProviderUtils.readString(this, null)
                                            "text" -> text = ProviderUtils.readString(this, null)
                                            "links" -> {
                                                readLinks(links, "Checkbox")
                                            }
                                            "title" -> {
                                                // The title is read only when isFeaturePrev is set;
                                                // otherwise it is skipped and stays null.
                                                if (isFeaturePrev)
                                                    title = ProviderUtils.readString(this, null)
                                                else skipValue()
                                            }
                                            "checked" -> checked = ProviderUtils.readBoolean(this, false)
                                            "consentTypesIfNotChecked" -> {
                                                readStringList(deselectedConsentTypes)
                                            }
                                            else -> skipValue()
                                        }
                                    }
                                    endObject()
                                } else skipValue()
                                // Both "name" and "text" are required. The non-null assertion on
                                // the spanned text below holds because applyLinkSpans returns its
                                // input only when that input is null or empty, and both were
                                // rejected here.
                                if (id.isNullOrEmpty())
                                    throw IllegalArgumentException("Checkbox id must not be null or empty")
                                if (text.isNullOrEmpty())
                                    throw IllegalArgumentException("Checkbox text must not be null or empty")

                                allCheckboxes.add(
                                    CheckboxItem(
                                        id!!,
                                        title,
                                        text.applyLinkSpans(links)!!,
                                        selectedConsentTypes,
                                        deselectedConsentTypes,
                                        required,
                                        checked,
                                        sortOrder
                                    )
                                )
                            }
                            endArray()
                        } else skipValue()
                    }
                    else -> skipValue()
                }
            }
            endObject()

            // A missing submit button is reported only after the whole object has been consumed.
            if (submitBtn == null) throw IllegalArgumentException("Submit button is missing")
            // Checkboxes are sorted with ModeComparator only when there are at least two;
            // otherwise they keep their array order.
            if (allCheckboxes.size > 1)
                allCheckboxes.sortWith(ModeComparator(28))
            // The pair's second value, the processed "text" field, becomes the header text.
            return ConsentConfig(
                allCheckboxes,
                submitBtn.first, // Submit button
                submitBtn.second, // Header text
            )
        }

        /**
         * Each LinkInfo becomes a URLSpan from start to end in the returned
         * SpannableStringBuilder. Null or empty text is returned as is, without spans.
         */
        fun String?.applyLinkSpans(
            links: ArrayList<LinkInfo>,
        ): CharSequence? {
            if (this.isNullOrEmpty()) return this
            // Only end is clamped to the text length: in a 10-character text, a link from 5 to 15
            // spans 5..10. Start is passed unchanged, so it must lie within the text.
            val length = this.length
            return SpannableStringBuilder(this).apply {
                // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at a span's start join the span,
                // while text inserted at its end does not.
                links.forEach { linkInfo ->
                    setSpan(
                        URLSpan(linkInfo.url),
                        linkInfo.start,
                        linkInfo.end.coerceAtMost(length),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        @Throws(IOException::class)
        fun JsonReader.readStringList(result: ArrayList<String>) {
            // Entries are appended to result, which is not cleared first; a null array leaves it
            // untouched.
            if (peek() != JsonToken.NULL) {
                beginArray()
                while (hasNext()) {
                    val id = ProviderUtils.readString(this, null)
                    // Null and empty strings are dropped, so ["a", "", null] adds only "a".
                    if (!id.isNullOrEmpty()) {
                        result.add(id)
                    }
                }
                endArray()
            } else {
                skipValue()
            }
        }

        /**
         * Registers the network callback held by [callbacks] for internet-capable networks.
         */
        @JvmStatic
        fun registerNetworkCallback(ctxt: Context, callbacks: InstallerLoaderCallbacks) {
            // The callback comes from callbacks.target cast to NetworkAvailabilityCallback; an
            // object of another type throws ClassCastException.
            val connectivityManager =
                ctxt.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val callback = callbacks.target as NetworkAvailabilityCallback
            val applicationContext = ctxt.applicationContext
            // isConnected is seeded from the current state before registration, so it has a value
            // before the first callback arrives.
            callback.isConnected = NetworkUtils.hasInternetCapability(applicationContext)
            // The request asks only for the internet capability. The Handler on the main looper
            // makes the callbacks run on the main thread.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                callback,
                Handler(Looper.getMainLooper())
            )
        }

        /**
         * Unregisters the network callback held by [callbacks] and clears its listeners.
         */
        @JvmStatic
        fun unregisterNetworkCallback(ctxt: Context, callbacks: InstallerLoaderCallbacks) {
            val connectivityManager =
                ctxt.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The callback is taken from callbacks.target, as in registerNetworkCallback, so the
            // same holder must be passed for the unregister to match.
            val callback = callbacks.target as NetworkAvailabilityCallback
            connectivityManager.unregisterNetworkCallback(callback)
            // activeNetworks is cleared after unregistering, so no entries remain from the ended
            // registration.
            callback.activeNetworks.clear()
        }

        @Throws(IOException::class)
        fun JsonReader.readLinks(
            linkInf: ArrayList<LinkInfo>,
            errorMsg: String,
        ) {
            // A null links value is skipped and adds nothing.
            if (peek() != JsonToken.NULL) {
                beginArray()
                while (hasNext()) {
                    var start = -1
                    var end = -1
                    var destination: String? = null

                    // A null element is also skipped, but start and end then stay -1 and the range
                    // check below throws.
                    if (peek() != JsonToken.NULL) {
                        beginObject()
                        while (hasNext()) {
                            when (nextName()) {
                                "start" -> start = ProviderUtils.readInt(this, -1)
                                "end" -> end = ProviderUtils.readInt(this, -1)
                                "destination" -> destination =
                                    ParcelWebUriUtils.toZenneZoUrl(ProviderUtils.readString(this, null))
                                else -> skipValue()
                            }
                        }
                        endObject()
                    } else skipValue()
                    // A link needs 0 <= start < end and a destination that is non-empty after
                    // conversion. Start 5 with end 5 throws "Invalid link range [5, 5]", with
                    // errorMsg in front.
                    if (start >= 0 && start < end)
                        if (destination.isNullOrEmpty())
                            throw IllegalArgumentException("$errorMsg. Url is missing or invalid")
                        else linkInf.add(LinkInfo(start, end, destination))
                    else throw IllegalArgumentException("$errorMsg. Invalid link range [$start, $end]")
                }
                endArray()
            } else skipValue()
        }

        /**
         * Calls [replace] for every placeholder start in [starts], last one first, so earlier
         * positions stay valid while the text changes.
         */
        fun replaceReversed(
            target: Any,
            starts: LinkedList<Int>,
            replacement: String,
            replace: (Any, Int, Int, String) -> Any?,
        ) {
            // Example with starts [2, 20]: the range 20..33 is replaced first, then 2..15, so a
            // replacement of a different length at 2 does not shift the second placeholder. 13
            // matches the length of "%BUTTON_TEXT%", the placeholder that readConsentForm
            // collects.
            starts.asReversed().forEachIndexed { _, start ->
                replace(target, start, start + 13, replacement)
            }
        }


        /**
         * Shows a dialog with a field for the DAS URL and suspends until a button is used.
         * @param ctx Hosting context of the [AlertDialog]
         */
        suspend fun promptDasUrl(ctx: Context): Any? = suspendCancellableCoroutine<Any?> { cont ->
            val input = EditText(ctx).apply {
                hint = "Enter DAS URL"
                val density = resources.displayMetrics.density
                // 16 dp of padding on every side; at density 2.0 this is 32 pixels, rounded to the
                // nearest pixel.
                val paddingPixel = (density * 16.0f).roundToInt()
                setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel)
            }

            // The positive button and the cancel listener each receive cont, so either can resume
            // the coroutine; no negative button is set.
            val dialog = AlertDialog.Builder(ctx)
                .setTitle("Creative Testing")
                .setView(input)
                .setPositiveButton(
                    "Preview Ad",
                    PreviewClickListener(input, cont)
                )
                .setOnCancelListener(CancelListener(cont))
                .create()

            // Cleanup
            cont.invokeOnCancellation { dialog.dismiss() }

            // Request focus and show keyboard
            dialog.setOnShowListener(
                DasDialogShowListener(input, ctx)
            )

            // The caller stays suspended until one of the listeners resumes cont.
            dialog.show()
        }

        /**
         * Opens the in-app message activity for [message] with the tracking extras of the host screen.
         */
        fun launchInAppActivity(
            message: Message,
            holder: androidx.core.view.e_2,
            inAppMessageActivityClass: Class<*>,
        ) {
            // holder.b is cast to InAppMessageLoaderCallbacks. Its activity supplies both the
            // context that starts the new activity and the tracking state.
            val b = holder.b as InAppMessageLoaderCallbacks
            val ctx: Context = b.activity

            // 5 is only a capacity hint; it matches the five entries put below when a tracking
            // page exists.
            val extras = Bundle(5)
            val trackable = b.activity.fragmentState
            extras.putString(
                "InAppMessageActivity.MESSAGE_ID",
                message.messageId
            )
            // The for-result flag and the page name both come from the activity's fragmentState.
            extras.putBoolean(IntentActions.INTENT_FOR_RESULT, trackable.isDisplayable())
            extras.putString(IntentActions.INTENT_PAGE_NAME, trackable.getSubtitle())
            // The tracking-source bundle is added only when a page is present; its eight string
            // entries match the capacity of 8.
            val page = trackable.getAction2()
            if (page != null) {
                val key = IntentActions.INTENT_TRACKING_SOURCE
                val source = Bundle(8)
                source.putString("internal_subsource", page.subSource)
                source.putString("internal_tactic", page.tactic)
                source.putString("internal_section", page.section)
                source.putString("internal_page_type", page.pageType)
                source.putString("internal_page_id", page.pageId)
                source.putString("internal_form_id", page.formId)
                source.putString("internal_form_page", page.formPage)
                source.putString("internal_content_stage_name", page.contentStage)
                extras.putBundle(key, source)
            }
            // FORCE_DISPLAY is written as false on every launch from this method.
            extras.putBoolean(
                "InAppMessageActivity.FORCE_DISPLAY",
                false
            )

            // The extras are copied into the intent, and the activity is started from the host
            // activity's context.
            val intent =
                Intent(ctx, inAppMessageActivityClass).apply { putExtras(extras) }
            ctx.startActivity(intent)
        }

        /**
         * Builds the due-date reminder dialog.
         */
        @JvmStatic
        fun createDateDialog(
            context: Context,
            dueDate: Long,
        ): BaseDialogFragment {
            // Dialog type 13, the title, the description and both button labels all travel to the
            // fragment as arguments.
            val bundle = Bundle()
            bundle.putInt(
                BaseDialogFragment.DIALOG_TYPE_KEY,
                13
            )
            bundle.putCharSequence(
                BaseDialogFragment.TITLE_KEY,
                context.getString(R.string.reminder_due)
            )

            // The pattern comes from CommonUtils.getDateFormatPattern and is applied with the
            // default locale. format receives the Long directly, which DateFormat treats as
            // milliseconds since the epoch.
            val dateFormat =
                SimpleDateFormat(CommonUtils.getDateFormatPattern(context))
            val date = dateFormat.format(dueDate)
            val descriptionText = context.getString(R.string.reminder_due_desc, date)
            bundle.putCharSequence(
                BaseDialogFragment.DESCRIPTION_KEY, descriptionText
            )
            bundle.putString(
                BaseDialogFragment.LEFT_BUTTON_ACTION_KEY,
                context.getString(R.string.pick_new_date)
            )
            bundle.putString(
                BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                context.getString(R.string.got_it)
            )

            // Right btn: Dismis Due Dialog
            val rightBtnBundle = Bundle(1)
            // Only the right button gets extras, which carry the due date; the left button has
            // just its label.
            rightBtnBundle.putLong(
                IntentActions.EXTRA_DUE_DATE, dueDate
            )
            bundle.putBundle(
                BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY,
                rightBtnBundle
            )

            val fragment =
                BaseDialogFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * creates the [BaseQuestionController] instance based on the given [type]
         *
         * @param type: [Int] survey type number (0 or 1)
         */
        @JvmStatic
        fun createSurveyFragment(type: Int): BaseQuestionController {
            // 0 and 1 are the only accepted types; any other value throws
            // IllegalArgumentException.
            val controller: BaseQuestionController
            when (type) {
                0 -> controller = QuestionUiBuilder2()

                1 -> controller = InstantAnswersUiBuilder2()
                else -> throw IllegalArgumentException("Unsupported type: $type")
            }

            return controller
        }


        // Asks the WebView's support library glue for its provider factory.
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun getSupportLibHandler(
        ): InvocationHandler {
            // The class is loaded through the WebView's own class loader and is not initialized at
            // this point.
            val clazz =
                Class.forName(
                    "org.chromium.support_lib_glue.SupportLibReflectionUtil",
                    false,
                    WebView.getWebViewClassLoader()
                )
            // The method is static, so invoke gets a null receiver. An exception thrown inside it
            // arrives wrapped in InvocationTargetException.
            val m = clazz.getDeclaredMethod("createWebViewProviderFactory")
            val providerFactory = m.invoke(null)
            // A result that is not an InvocationHandler throws ClassCastException.
            return providerFactory as InvocationHandler
        }

        /**
         * Matching is exact and case-sensitive. "Advertisement" wins over "Sponsored" when both
         * are present, and an empty list gives 1.
         */
        @JvmStatic
        fun classifyAdLabel(
            advisoryLabels: List<String>
        ) = when {
            advisoryLabels.contains("Advertisement") -> 3

            advisoryLabels.contains("Sponsored") -> 2

            else -> 1
        }

        fun buildSharePayload(
            ctx: Context, topic: Topic2, msg: Message2,
        ): ShareIntent {
            // The share text is the message text, a newline, then the topic's call-to-action text
            // passed through addShareTracking, which replaces any query it had with the xid
            // parameter.
            val message = "${msg.text}\n${addShareTracking(topic.ctaText)}"
            val builder = ShareIntent.Builder()
            val data = builder.params
            data.mimeType = "text/plain"
            data.subject = ctx.getString(R.string.a11y_shared_topic, topic.title)
            data.text = message
            return builder.buildChooser(0)
        }

        /**
         * Builds the sharing intent of an article
         */
        @JvmStatic
        fun buildShareContent(ctx: Context, article: Article): ShareIntent {
            // The article body, category and tracked summary fill the template in that order; the
            // body is also used as the subject.
            val message = ctx.getString(R.string.bk_share_blog_article_message_template,
                article.body, article.category, addShareTracking(article.summary))
            val builder = ShareIntent.Builder()
            val data = builder.params
            data.subject = article.body
            data.mimeType = "text/plain"
            data.text = message
            return builder.buildChooser(0)
        }


        /**
         * Visibility is decided from this.text read back after assignment. TextView stores null as
         * empty text, so null also hides the view.
         */
        fun TextView.setTextOrHide(text: CharSequence?) {
            this.text = text
            visibility = if (this.text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * GONE removes the view from layout when the action is null or its text is missing or
         * empty.
         */
        fun TextView.bindTextOrGone(action: CallToAction?) {
            text = action?.text
            visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * Works like bindTextOrGone, except INVISIBLE keeps the view's space in the layout.
         */
        fun TextView.bindTextOrInvisible(action: CallToAction?) {
            text = action?.text
            visibility = if (text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }
    }
}
