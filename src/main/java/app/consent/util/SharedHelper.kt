package app.consent.util

import app.ads.HashUtils
import app.async.core.Bound
import app.async.core.Matcher
import app.async.core.Waiter
import app.breastfeeding.ConsentLogEvent
import app.cancel.DispatchLambda
import app.consent2.ArgsBuilder
import app.contract.SharedContract
import app.dialog2.BaseDialogFragment
import app.job.CoroutineFailure
import h9.CoroutineLauncher
import app.notification.UserNotificationAlarm
import app.scope.Continuation2
import app.support.LazyConsentCueHolder
import app.ui.FragmentLauncher
import app.util2.AppUtils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.Property
import android.view.View
import android.widget.ImageView

import androidx.activity.OnBackPressedDispatcherOwner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.utils.CommonUtils

import java.io.IOException
import java.net.ProtocolException
import java.util.Collections
import java.util.TreeSet

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.functions.Function2
import kotlin.reflect.KType

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.internal.http.StatusLine

import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.Options

import org.json.JSONException
import org.json.JSONObject

abstract class SharedHelper(
    @JvmField val kind: Int,
) : androidx.leanback.transition.e_2, SharedContract {

    // ================================
    // 🔁 ABSTRACT METHODS
    // ================================

    abstract fun createInstance(): UserNotificationAlarm
    abstract fun normalize(alarm: UserNotificationAlarm): UserNotificationAlarm
    abstract fun combine(first: Waiter, second: Waiter)
    abstract fun dispatch(waiter: Waiter, thread: Thread)
    abstract fun withFlag(alarm: UserNotificationAlarm, enabled: Boolean): UserNotificationAlarm

    abstract fun accepts(alarm: UserNotificationAlarm): Boolean
    abstract fun matchesBounds(constraint: Matcher?, bound: Bound?, item: Bound?): Boolean

    abstract fun matchesHolder(constraint: Matcher?, state: Waiter?, item: Waiter?): Boolean
    abstract fun matchesValues(constraint: Matcher?, bound: Any?, value: Any?): Boolean
    open fun reset() {}

    override fun b(view: View): Float = view.translationX
    override fun c(): Property<*, *> = View.TRANSLATION_X

    // ================================
    // 🧩 COMMON OBJECT METHODS
    // ================================

    override fun hashCode(): Int {
        // For kind 24 the hash follows the class simple name, matching toString.
        return if (kind == 24) toString().hashCode() else super.hashCode()
    }

    override fun toString(): String {
        return if (kind == 24) this::class.simpleName!! else super.toString()
    }

    // ================================
    // 📦 COMPANION
    // ================================

    companion object {

        const val MODE_DEFAULT: Int = 0
        const val MODE_ALTERNATE: Int = 0

        @JvmField
        var version: Int = 2

        // ---------------------------
        // BASIC KEY GENERATORS
        // ---------------------------

        @JvmStatic
        fun pr2Key(index: Int, id: Long): String {
            // The id comes before the index in the key, for example id 42 and index 3 give
            // "pr2_banner_enabled_42_3".
            return "pr2_banner_enabled_${id}_$index"
        }

        @JvmStatic
        fun contentCheckDateKey(index: Int, id: Long): String {
            return "pr2_content_check_date_${id}_$index"
        }

        // ---------------------------
        // PREFERENCE HELPERS
        // ---------------------------

        @JvmStatic
        fun putString(key: String?, preferences: SharedPreferences, value: String?) {
            // apply writes asynchronously. A null value removes the key.
            preferences.edit()
                .putString(key, value)
                .apply()
        }

        @JvmStatic
        fun readParcelable(parcel: Parcel?, creator: Parcelable.Creator<*>?): Any? {
            // A leading zero int means absent and yields null without using creator.
            return when {
                (parcel as Parcel).readInt() != 0 -> (creator as Parcelable.Creator<*>).createFromParcel(parcel)
                else -> null
            }
        }

        // ---------------------------
        // HASH & URL
        // ---------------------------

        @JvmStatic
        fun computeMd5(url: HttpUrl): String {
            return url.i.encodeUtf8().b("MD5").d()
        }

        @JvmStatic
        fun parseVaryFields(headers: Headers): Set<String> {
            // The set is created only when a Vary header exists; otherwise the shared empty set is
            // returned.
            var result: MutableSet<String>? = null

            for (i in 0 until headers.size) {
                if ("Vary".equals(headers.name(i), ignoreCase = true)) {
                    val value = headers.value(i)

                    if (result == null) {
                        // Case-insensitive order means "Accept-Encoding" and "accept-encoding"
                        // count once. Fields from several Vary headers are merged.
                        result = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                    }

                    for (token in value.split(',')) {
                        result!!.add(token.trim())
                    }
                }
            }

            return result ?: emptySet()
        }

        // ---------------------------
        // PARSING / VALIDATION
        // ---------------------------

        @JvmStatic
        fun parseStatusLine(statusLine: String): StatusLine {
            val protocol: Protocol
            val codeStart: Int

            // For "HTTP/1.x " the minor version is at index 7, a space at index 8, and the code
            // starts at 9. Example: "HTTP/1.1 200 OK" gives HTTP_1_1, 200, "OK". Minor versions
            // other than 0 or 1 are rejected.
            if (statusLine.startsWith("HTTP/1.")) {
                codeStart = 9

                if (statusLine.length < codeStart || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }

                val minorVersion = statusLine[7] - '0'

                protocol = when (minorVersion) {
                    0 -> Protocol.HTTP_1_0
                    1 -> Protocol.HTTP_1_1
                    else -> throw ProtocolException("Unexpected status line: $statusLine")
                }

            } else if (statusLine.startsWith("ICY ")) {
                protocol = Protocol.HTTP_1_0
                codeStart = 4
            } else {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            // The three code characters must exist; a non-numeric code is turned into a
            // ProtocolException.
            if (statusLine.length < codeStart + 3) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            val code: Int = try {
                val codeText = statusLine.substring(codeStart, codeStart + 3)
                Integer.parseInt(codeText)
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            val message: String

            // The message is optional. "HTTP/1.1 200" gives an empty message, but anything after
            // the code must be separated by a space.
            if (statusLine.length > codeStart + 3) {
                if (statusLine[codeStart + 3] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                message = statusLine.substring(codeStart + 4)
            } else {
                message = ""
            }

            return StatusLine(protocol, code, message)
        }

        @JvmStatic
        fun readDecimalInt(source: BufferedSource): Int {
            try {
                // Values outside 0..Int.MAX_VALUE, or any text left in rest, raise IOException. A
                // NumberFormatException is rethrown as IOException with the same message.
                val value = source.i()
                val rest = source.o(Long.MAX_VALUE)

                if (value < 0L || value > Int.MAX_VALUE || rest.length > 0) {
                    throw IOException("expected an int but was \"$value$rest\"")
                }

                return value.toInt()

            } catch (e: NumberFormatException) {
                throw IOException(e.message)
            }
        }

        @JvmStatic
        fun isMediaUri(uri: Uri?): Boolean {
            // A null URI gives false.
            return uri != null &&
                    "content".equals(uri.scheme) &&
                    "media".equals(uri.authority)
        }

        @JvmStatic
        fun uriToIndex(uri: Uri?): Int {
            uri?.let {
                // The query is stripped first, so a URI with parameters matches the same constant.
                // Null or no match gives -1.
                when (it.buildUpon().clearQuery().build()) {
                    IntentActions.CONTENT_URI_0 -> return 0
                    IntentActions.CONTENT_URI_1 -> return 1
                    IntentActions.CONTENT_URI_2 -> return 2
                }
            }

            return -1
        }

        // ---------------------------
        // SERIALIZATION
        // ---------------------------

        @JvmStatic
        fun serializerFor(
            module: LazyConsentCueHolder,
            type: KType,
            failOnMissingTypeArgSerializer: Boolean
        ): KSerializer<*>? {

            val cls = v9.d0_2.f(type)
            val isNullable = type.isMarkedNullable

            // Star projections fail fast with IllegalArgumentException before any lookup.
            val typeArgs = type.arguments.map {
                it.type ?: throw IllegalArgumentException(
                    "Star projections in type arguments are not allowed, but had $type"
                )
            }

            var cached: KSerializer<*>? = null

            if (typeArgs.isEmpty()) {
                cached = if (!isNullable)
                    r9.k.a.n(cls)
                else
                    r9.k.b.n(cls)
            } else {
                val result = if (!isNullable)
                    r9.k.c.l(cls, typeArgs)
                else
                    r9.k.d.l(cls, typeArgs)

                // When failOnMissingTypeArgSerializer is false, a failed lookup returns null at
                // once. When it is true, the failure only yields null here and lookup continues
                // below.
                cached = if (failOnMissingTypeArgSerializer) {
                    result.getOrNull()
                } else {
                    if (result.exceptionOrNull() != null) return null
                    result.getOrNull()
                }
            }

            if (cached != null) return cached

            // With no type arguments the class is registered with the module and null is returned.
            // With type arguments it is registered only when no serializer is found.
            val serializer = if (typeArgs.isEmpty()) {
                module.registerSerializer(cls, emptyList())
                null
            } else {
                val serializers = AppUtils.typeArgumentSerializers(module, typeArgs, failOnMissingTypeArgSerializer)
                    ?: return null

                val found = AppUtils.serializerForClass(cls, serializers, DispatchLambda(typeArgs, 15))

                if (found == null) {
                    module.registerSerializer(cls, serializers)
                }
                found
            }

            @Suppress("UNCHECKED_CAST")
            return when {
                serializer == null -> null
                // Nullable types get the found serializer wrapped with nullable.
                isNullable -> (serializer as KSerializer<Any>).nullable
                else -> serializer
            }
        }

        // ---------------------------
        // COROUTINE
        // ---------------------------

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun startCoroutine(
            coroutine: Continuation2,
            receiver: Continuation2,
            block: Function2<*, *, *>
        ): Any? {
            // A throw from block becomes a CoroutineFailure, so it goes through makeCompleting
            // like a normal result rather than escaping directly.
            val result = try {
                (block as (Continuation2, Continuation2) -> Any?)
                    .invoke(receiver, coroutine)
            } catch (e: Throwable) {
                CoroutineFailure(e, false)
            }

            var outcome: Any? = COROUTINE_SUSPENDED

            // A suspended block, or a completion still waiting for children, returns
            // COROUTINE_SUSPENDED. A failure state rethrows its cause; any other state is unboxed.
            if (result !== COROUTINE_SUSPENDED) {
                val state = coroutine.makeCompleting(result)

                if (state !== CoroutineLauncher.WAITING_CHILDREN) {
                    if (state is CoroutineFailure) throw state.cause
                    outcome = CoroutineLauncher.unbox(state)
                }
            }

            return outcome
        }

        // ---------------------------
        // NOTIFICATION
        // ---------------------------

        @JvmStatic
        @Synchronized
        fun getSymptomNotificationStatus(prefs: SharedPreferences): Int {
            // Int.MIN_VALUE marks "never stored". On the first read the status is derived from
            // "pwknot_status" (0 stays 0, anything else becomes -1) and saved, so later reads skip
            // the old key.
            var status = prefs.getInt("symptnot_status", Int.MIN_VALUE)

            if (status == Int.MIN_VALUE) {
                status = if (prefs.getInt("pwknot_status", -1) == 0) 0 else -1
                prefs.edit().putInt("symptnot_status", status).apply()
            }

            return status
        }

        // Reads the platform emoji consistency set via reflection; any failure or
        // unexpected element type yields an empty set.
        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            try {
                val method = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")

                val result = method.invoke(null)

                val set = result as? Set<*> ?: return Collections.EMPTY_SET

                for (item in set) {
                    if (item !is IntArray) return Collections.EMPTY_SET
                }

                return set
            } catch (t: Throwable) {
                return Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun createDialogBundle(mode: Int, context: Context): ArgsBuilder {

            val titleRes: Int
            val descriptionRes: Int

            // Mode 0 picks one title and description pair; every other mode picks the other.
            if (mode == 0) {
                titleRes = 2132017869
                descriptionRes = 2132017868
            } else {
                titleRes = 2132018115
                descriptionRes = 2132018114
            }

            val builder = ArgsBuilder(33)
            val args = builder.bundle as Bundle

            args.putInt(
                BaseDialogFragment.IMAGE_RES_ID_KEY,
                2131231396
            )

            args.putString(
                BaseDialogFragment.IMAGE_SCALE_TYPE_KEY,
                ImageView.ScaleType.CENTER_INSIDE.name
            )

            args.putCharSequence(
                BaseDialogFragment.TITLE_KEY,
                context.getString(titleRes)
            )

            args.putCharSequence(
                BaseDialogFragment.DESCRIPTION_KEY,
                context.getString(descriptionRes)
            )

            args.putString(
                BaseDialogFragment.LEFT_BUTTON_ACTION_KEY,
                context.getString(android.R.string.cancel)
            )

            args.putString(
                BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                context.getString(android.R.string.ok)
            )

            return builder
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun buildOptions(vararg byteStrings: ByteString): Options {
            // With no options the trie is one select node: zero choices and prefix index -1.
            if (byteStrings.isEmpty()) {
                return Options(arrayOf(), intArrayOf(0, -1))
            }

            // The options are sorted so that options sharing leading bytes sit next to each other.
            // indexes maps each sorted slot back to its position in the caller's argument list.
            val list = byteStrings.toMutableList()
            if (list.size > 1) list.sort()

            val indexes = List(list.size) { -1 }.toMutableList()

            // Equal inputs land on the same sorted slot, so a later one overwrites an earlier
            // one's index.
            byteStrings.forEachIndexed { index, byteString ->
                val sortedIndex = list.binarySearch(byteString)
                indexes[sortedIndex] = index
            }

            // After sorting, an empty option would come first, so checking list[0] is enough.
            if (list[0].size <= 0) {
                throw IllegalArgumentException("the empty byte string is not a supported option")
            }

            // Drop options that are shadowed by an earlier-listed prefix.
            var prefixIndex = 0

            while (prefixIndex < list.size) {
                val prefix = list[prefixIndex]

                var candidateIndex = prefixIndex + 1

                while (candidateIndex < list.size) {
                    val candidate = list[candidateIndex]

                    if (!candidate.h(prefix, prefix.size)) break

                    if (candidate.size == prefix.size) {
                        throw IllegalArgumentException("duplicate option: $candidate")
                    }

                    // A covered option is dropped only when the caller listed it after its prefix.
                    // An option listed earlier is kept, and the inner scan moves past it.
                    if (indexes[candidateIndex] > indexes[prefixIndex]) {
                        list.removeAt(candidateIndex)
                        indexes.removeAt(candidateIndex)
                    } else {
                        candidateIndex++
                    }
                }

                prefixIndex++
            }

            val trieBytes = Buffer()

            writeTrie(0L, trieBytes, 0, list, 0, list.size, indexes)

            // The trie is read back as 4-byte ints, so the buffer size divided by 4 gives the
            // entry count.
            val trieSize = (trieBytes.size / 4).toInt()
            val trie = IntArray(trieSize)

            for (i in 0 until trieSize) {
                trie[i] = trieBytes.readInt()
            }

            // The result keeps the caller's original order. The trie holds indexes into that
            // order, not into the sorted list.
            return Options(byteStrings.copyOf() as Array<ByteString>, trie)
        }

        @JvmStatic
        fun View.setBackPressedOwner(onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
            // The owner is kept as a view tag under a fixed key id.
            return setTag(2131429724, onBackPressedDispatcherOwner)
        }

        // Encodes the sorted options in [fromIndex, toIndex) as a trie of ints into [sink].
        @JvmStatic
        fun writeTrie(
            nodeOffset: Long,
            sink: Buffer,
            byteStringOffset: Int,
            byteStrings: List<ByteString>,
            fromIndex: Int,
            toIndex: Int,
            indexes: List<Int>
        ) {
            // Requires a non-empty range [fromIndex, toIndex) in which every option is at least
            // byteStringOffset long; the loop below enforces the length rule.
            if (fromIndex >= toIndex) {
                throw IllegalArgumentException("Failed requirement.".toString())
            }

            var i = fromIndex
            while (i < toIndex) {
                if (byteStrings[i].size < byteStringOffset) {
                    throw IllegalArgumentException(
                        "Failed requirement.".toString()
                    )
                }
                i++
            }

            var start = fromIndex
            var first = byteStrings[start]
            val last = byteStrings[toIndex - 1]

            var prefixIndex = -1
            // Sorting puts an option that ends exactly at this offset first in its range. Its
            // caller index becomes the node's prefix index, and it is left out of the children.
            // Otherwise the prefix index stays -1.
            if (byteStringOffset == first.size) {
                prefixIndex = indexes[start]
                first = byteStrings[++start]
            }

            // When the first and last options differ at this offset, a select node is written.
            // Because the range is sorted, options sharing a value here form contiguous runs. When
            // they agree, a scan node over the common bytes is written instead.
            if (first.f(byteStringOffset) != last.f(byteStringOffset)) {

                var selectChoiceCount = 1
                for (j in start + 1 until toIndex) {
                    if (byteStrings[j - 1].f(byteStringOffset) != byteStrings[j].f(byteStringOffset)) {
                        selectChoiceCount++
                    }
                }

                // Child nodes are placed right after this node: a 2-int header, one key per run
                // and one target per run. Example: 3 runs, node at offset 0, empty sink gives
                // children starting at 0 + 0 + 2 + 6 = 8.
                val childNodesOffset = sink.size / 4 + nodeOffset + 2 + (selectChoiceCount * 2)

                // A select node starts with its positive run count, then the prefix index. The
                // scan node below stores a negated byte count, which keeps the two node kinds
                // apart.
                sink.Z(selectChoiceCount)
                sink.Z(prefixIndex)

                var k = start
                while (k < toIndex) {
                    val rangeByte = byteStrings[k].f(byteStringOffset)

                    if (k == start || rangeByte != byteStrings[k - 1].f(byteStringOffset)) {
                        sink.Z(rangeByte.toInt() and 0xff)
                    }
                    k++
                }

                val childNodes = Buffer()

                k = start
                while (k < toIndex) {
                    val rangeByte = byteStrings[k].f(byteStringOffset)
                    var rangeEnd = k + 1

                    while (rangeEnd < toIndex && rangeByte == byteStrings[rangeEnd].f(byteStringOffset)) {
                        rangeEnd++
                    }

                    // A run of one option that ends right after this offset becomes a leaf. Its
                    // caller index is stored directly, with no child node.
                    if (rangeEnd == k + 1 &&
                        byteStringOffset + 1 == byteStrings[k].size
                    ) {
                        sink.Z(indexes[k])
                    } else {

                        val childOffset = childNodesOffset + (childNodes.size / 4)
                        // Child targets are stored negated, so a reader can tell a child offset
                        // from a non-negative caller index.
                        sink.Z(-(childOffset).toInt())

                        // The child is written at offset + 1, over the run [k, rangeEnd). Its own
                        // children are laid out relative to childNodesOffset.
                        writeTrie(childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, k, rangeEnd, indexes)
                    }

                    k = rangeEnd
                }

                // Children are appended only after every target of this node, so the offsets
                // computed above stay valid.
                sink.S(childNodes)
                return
            }

            var scanIndex = byteStringOffset
            val minSize = minOf(first.size, last.size)

            var scanByteCount = 0

            // Counts how many positions from byteStringOffset the first and last options share.
            // Because the range is sorted, every option between them shares those positions too.
            while (scanIndex < minSize && first.f(scanIndex) == last.f(scanIndex)) {
                scanByteCount++
                scanIndex++
            }

            // A scan node takes 2 header ints, scanByteCount byte entries and one target. Example:
            // 3 shared bytes at offset 0 in an empty sink put the child at 6.
            val childNodesOffset = nodeOffset + 2 + (sink.size / 4) + scanByteCount + 1

            sink.Z(-scanByteCount)
            sink.Z(prefixIndex)

            val prefixEnd = byteStringOffset + scanByteCount

            for (m in byteStringOffset until prefixEnd) {
                sink.Z(first.f(m).toInt() and 0xff)
            }

            // A single remaining option must end exactly where the scan ends; anything else fails
            // the check.
            if (start + 1 == toIndex) {
                if (prefixEnd != byteStrings[start].size) {
                    throw IllegalStateException("Check failed.".toString())
                }

                sink.Z(indexes[start])
                return
            }

            val childNodes = Buffer()

            // childNodes is still empty here, so this equals childNodesOffset.
            val childOffset = childNodesOffset + (childNodes.size / 4)
            sink.Z(-childOffset.toInt())

            writeTrie(childNodesOffset, childNodes, prefixEnd, byteStrings, start, toIndex, indexes)

            sink.S(childNodes)
        }

        @JvmStatic
        fun buildViewIntent(
            context: Context?,
            tag: String?,
            url: String?,
            secondPart: String?,
            firstPart: String?
        ): Intent {
            // An intent can take one of three forms: a view of url, a view of a URI built from
            // both parts, or a start of StartupActivity. Only the chooser path returns without the
            // tag extra.
            var intent = Intent("android.intent.action.VIEW")

            if (!TextUtils.isEmpty(url)) {
                val uri = Uri.parse(url)
                intent.setData(uri)

                // Supported deep links are kept inside this app's package; other links go to a
                // chooser.
                if (WTEDeepLinkingActivity.isSupportedLink(context as Context, uri)) {
                    intent.setPackage(context.getPackageName())
                } else {
                    intent.removeExtra(IntentActions.EXTRA_TAG)
                    return CommonUtils.wrapWithChooser(context, intent)
                }

            } else if (!TextUtils.isEmpty(secondPart) &&
                !TextUtils.isEmpty(firstPart)
            ) {
                // This branch needs both parts non-empty and a non-null context.
                val uri = AccountUtils.buildUri(firstPart, secondPart, null)
                intent.setPackage(context!!.getPackageName()).setData(uri)

            } else {
                intent = Intent(context, StartupActivity::class.java)
            }

            return intent.putExtra(IntentActions.EXTRA_TAG, tag) as Intent
        }

        @JvmStatic
        fun SwitchCompat.tintSwitch(trackColor: String?, thumbColor: String?) {
            val color: Int

            // A null or empty color falls back to a resource color. A non-empty value must be
            // parseable by Color.parseColor, which throws IllegalArgumentException otherwise.
            if (trackColor == null || trackColor.length == 0) {
                color = ContextCompat.getColor(
                    getContext(),
                    2131100147
                )

                getTrackDrawable()
                    .setTint(color)

            } else {
                color = Color.parseColor(trackColor)

                getTrackDrawable()
                    .setTint(color)
            }

            if (thumbColor == null || thumbColor.length == 0) {
                getThumbDrawable()
                    .setTint(
                        ContextCompat.getColor(
                            getContext(),
                            2131099848
                        )
                    )
            } else {
                getThumbDrawable()
                    .setTint(Color.parseColor(thumbColor))
            }
        }

        @JvmStatic
        fun showPreferenceCenter(
            fragmentActivity: FragmentActivity?,
            eventListener: com.lansano.otpublishers.headless.Internal.Event.a_2?,
            oTConfiguration: OTConfiguration?,
            oTUIDisplayReason: OTUIDisplayReason,
            oTPublishersHeadlessSDK: OTPublishersHeadlessSDK?
        ) {
            // Nothing is shown, logged or reported when this check on "OT_PC" passes.
            if (!com.lansano.otpublishers.headless.Internal.a_2.i(fragmentActivity, "OT_PC")) {

                OTLogger.c(
                    4,
                    "OneTrust",
                    "Showing " + "Preference Center"
                )

                OTLogger.c(
                    4,
                    "OneTrust",
                    oTUIDisplayReason.logReason()
                )

                val event = ConsentLogEvent(5, 2)
                event.displayReason = oTUIDisplayReason

                // A result of 101 takes the TV path; all other results show the mobile preference
                // center.
                if (com.lansano.otpublishers.headless.Internal.Network.f_2(fragmentActivity, 1)
                        .e(fragmentActivity) == 101
                ) {
                    if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                        val tvContainer = com.lansano.otpublishers.headless.cmp.ui.tv.fragments.f_2()

                        val bundle = Bundle()
                        bundle.putString("FRAGMENT_TAG", "OT_TV_CONTAINER")
                        tvContainer.setArguments(bundle)
                        Log.d("TV", "setEventListener: $eventListener")

                        tvContainer.f = eventListener
                        tvContainer.g = 1
                        tvContainer.p = oTConfiguration
                        FragmentLauncher.show(fragmentActivity, tvContainer, "OT_TV_CONTAINER")

                    } else {
                        val consentFragment = com.lansano.otpublishers.headless.UI.TVUI.fragments.i_2()

                        val bundle = Bundle()
                        bundle.putString("FRAGMENT_TAG", "OT_TV_CONTAINER")
                        consentFragment.setArguments(bundle)

                        consentFragment.f = eventListener
                        consentFragment.g = 1
                        consentFragment.o = oTConfiguration

                        FragmentLauncher.show(fragmentActivity, consentFragment, "OT_TV_CONTAINER")
                    }
                } else {
                    val preferenceCenter = com.lansano.otpublishers.headless.UI.fragment.s_2()

                    val bundle = Bundle()
                    bundle.putString("FRAGMENT_TAG", "OT_PC")
                    preferenceCenter.setArguments(bundle)

                    preferenceCenter.Z = eventListener
                    preferenceCenter.a0 = oTConfiguration

                    // The SDK instance is handed over only when the configuration enables the
                    // BYOUI sync option.
                    if (oTConfiguration != null &&
                        oTConfiguration.issSncOTUIWithBYOUIMethodsEnabled()
                    ) {
                        preferenceCenter.V = oTPublishersHeadlessSDK
                    }

                    if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                        val bottomSheet = com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.i_2()

                        val sheetBundle = Bundle()
                        sheetBundle.putString("FRAGMENT_TAG", "OT_PC")
                        bottomSheet.setArguments(sheetBundle)

                        bottomSheet.Z = eventListener
                        bottomSheet.a0 = oTConfiguration

                        FragmentLauncher.show(fragmentActivity, bottomSheet, "OT_PC")
                        // The bottom-sheet path reports the event and updates the counter itself
                        // before returning early, so every shown path does both exactly once.
                        if (eventListener != null) {
                            eventListener.a(event)
                        } else {
                            OTLogger.c(
                                6,
                                "OneTrust",
                                "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                            )
                        }
                        // The stored value is raised to 1 only when it is below 1; higher values
                        // are left unchanged.
                        if (com.lansano.otpublishers.headless.Internal.a_2.a(fragmentActivity) < 1) {
                            com.lansano.otpublishers.headless.Internal.a_2.e(1, fragmentActivity)
                        }
                        return
                    } else {
                        FragmentLauncher.show(fragmentActivity, preferenceCenter, "OT_PC")
                    }
                }
                if (eventListener != null) {
                    eventListener.a(event)
                } else {
                    OTLogger.c(
                        6,
                        "OneTrust",
                        "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                    )
                }
                if (com.lansano.otpublishers.headless.Internal.a_2.a(fragmentActivity) < 1) {
                    com.lansano.otpublishers.headless.Internal.a_2.e(1, fragmentActivity)
                }
            }
        }

        @JvmStatic
        fun newIllustrationFragment(
            otConfiguration: OTConfiguration?, groupJSON: JSONObject,
            pcData: com.lansano.otpublishers.headless.cmp.ui.datamodels.a_2
        ): com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.e_2 {
            val fragment = com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.e_2()

            val args = Bundle()
            args.putString("string", "OT_IAB_ILLUSTRATION_DETAILS_TAG")
            fragment.setArguments(args)

            fragment.p = otConfiguration
            fragment.L = groupJSON
            // pcData is set on the class rather than the instance, so the latest call applies to
            // every instance.
            com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.e_2.N = pcData

            return fragment
        }

        // ---------------------------
        // PARSE HELPERS
        // ---------------------------

        @JvmStatic
        fun getConsentStatus(id: String?, json: JSONObject): Int {

            OTLogger.c(
                4,
                "UCPurposesDataHandler",
                "getConsentStatus: $id : $json"
            )

            // Returns -1 when id is absent, 1 for "ACTIVE" or "OPT_IN" in any case, and 0 for
            // everything else, including a missing status.
            if (!json.has(id)) return -1

            val status = json.optJSONObject(id)
                .optString("userConsentStatus")

            val result = if (
                "ACTIVE".equals(status, ignoreCase = true) ||
                "OPT_IN".equals(status, ignoreCase = true)
            ) 1 else 0

            OTLogger.c(
                4,
                "UCPurposesDataHandler",
                "getConsentStatus: $id : $result"
            )

            return result
        }

        @JvmStatic
        fun parseClientType(json: JSONObject): Int {
            val client = json.optString("client")

            // A missing or empty "client" gives 1.
            return if (TextUtils.isEmpty(client))
                1
            else
                HashUtils.clientType(client)
        }

        @JvmStatic
        fun parseAdPosition(json: JSONObject): Int {

            val adPosition = json.optString("adposition")

            // "adposition" wins over "offset". With both empty, the result is 5 if the
            // "adposition" key exists and 1 if it does not.
            val offset = if (adPosition.isEmpty()) {
                json.optString("offset")
            } else {
                adPosition
            }

            return if (!offset.isEmpty() || json.has("adposition")) {
                if (offset.isEmpty()) 5
                else HashUtils.adPosition(offset)
            } else {
                1
            }
        }

        // ---------------------------
        // UCP PREFERENCES
        // ---------------------------

        @JvmStatic
        fun saveServerData(
            prefStore: com.lansano.otpublishers.headless.Internal.Preferences.c_2,
            purposeJson: JSONObject?,
            topicJson: JSONObject?,
            customPrefJson: JSONObject?
        ) {
            // All three keys go through one editor and one apply. A null JSON object is stored as
            // the text "null".
            val editor = prefStore.e().edit()
            editor.putString(
                "OT_UC_PURPOSES_PURPOSE_SERVER_DATA",
                purposeJson.toString()
            )

            editor.putString(
                "OT_UC_PURPOSES_TOPIC_SERVER_DATA",
                topicJson.toString()
            )

            editor.putString(
                "OT_UC_PURPOSES_CUSTOM_PREF_OPTIONS_SERVER_DATA",
                customPrefJson.toString()
            )

            editor.apply()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun updateConsentStatus(
            id: String,
            json: String?,
            consent: JSONObject,
            isStrict: Boolean
        ): Boolean {

            // The id is matched case-insensitively. On a match, isStrict selects OPT_IN or
            // OPT_OUT; on a mismatch, consent is left untouched and false is returned.
            return if (id.equals(json, ignoreCase = true)) {
                consent.put(
                    "userConsentStatus",
                    if (isStrict) "OPT_IN" else "OPT_OUT"
                )
                true
            } else {
                OTLogger.c(
                    5,
                    "UCPurposesDataHandler",
                    "Invalid ID passed to update UCP Consent values"
                )
                false
            }
        }
    }
}
