/*
 * Gathers unrelated static helpers: building an authenticator chain from bit flags, building
 * schedule matcher chains, mapping content templates to integer codes, parsing notification feeds
 * and consent UI properties from JSON, reading a transport stream PCR, binding text to views,
 * choosing preferences for offline-data flags, computing a next run time, clamping, and small view
 * and string utilities. Every function sits in the companion object and is @JvmStatic, so Java
 * code calls them as static methods on ConfigHelpers. The text, label, header and button parsers
 * pick the dark colour when themeMode is 11, and each one hands the font size to
 * parseFontProperty. The two offline-data checks each choose one SharedPreferences file, either a
 * profile file or the default one, and then read a single boolean from it.
 */
package app.helpers

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.JsonReader
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.work.BackoffPolicy

import com.google.android.material.datepicker.MaterialDatePicker
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.zennezo.R
import com.zennezo.ui.fragment.DatePickerClickListener
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.ViewActionListener

import app.attestation.AttestationMechanism
import app.attestation.AttestationRegistry
import app.ad.webbridge.AppHelper
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.BridgeStack
import app.ad.webbridge.CommonUtils
import app.ad.webbridge.MediaSupport
import app.ad.webbridge.WebBridgeHelper
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import com.zennezo.consent.inappconsent.snapshot.SnapshotItem
import app.ads.DebugLog
import app.consent4.ConsentConfig
import app.consent4.ConsentViewState
import app.dialog2.BaseDialogFragment
import app.feed.model.Author
import app.feed.model.Message2
import app.feed.ui.EventViewHolder
import app.hooks.AccountWteAuthenticator
import supplier.AccountSupplier
import app.hooks.CompositeAuthenticator
import app.hooks.Hook
import app.hooks.ImageUploadAuthenticator
import app.hooks.TokenAuthenticator
import app.hooks.XApiKeyAuthenticator
import app.json.JsonMapper
import app.suggest.MediaSource2
import app.notifications.PostRegNotification
import app.stories.BannerDelegate
import app.sync2.ProviderUtils
import app.util2.AppUtils
import androidx.core.content.ContextCompat as ColorResources
import app.error.MappingUtils
import schedule.DateRangeMatcher
import schedule.Matcher2
import schedule.NonNullMatcher
import schedule.ScheduleMatcher
import schedule.TrimesterWeekMatcher

import java.io.IOException
import java.util.LinkedList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject
import okhttp3.Protocol

/**
 * Subclasses supply the two abstract properties; the class itself holds no instance logic, and all
 * behaviour lives in the companion.
 */
abstract class ConfigHelpers {

    /** The place-details fetcher (EmptyAddressFactory, PlacesAddressFactory). */
    abstract val optionsBuilder: app.consent2.CommonUtils?

    /** The address suggestion source that AddressSuggestionFilter queries. */
    abstract val bannerStyle: MediaSource2?

    companion object {

        const val noneFlag = 0x00000000
        const val noneMask = 0
        @JvmField
        var mode = 2

        // Builds one authenticator per set bit among the low ten bits of decoders. Bits above 512
        // are ignored, and at least one of the low ten bits must be set or the call throws. For
        // example, decoders = 6 sets bits 2 and 4, which gives XApiKeyAuthenticator(0) then
        // XApiKeyAuthenticator(2) wrapped in a CompositeAuthenticator, and decoders = 1 returns a
        // lone AccountWteAuthenticator built from accountSupplier.
        @JvmStatic
        fun buildDecoderChain(decoders: Int, accountSupplier: AccountSupplier): Hook {
            val list = LinkedList<TokenAuthenticator>()
            // walk the flag bits 1, 2, 4 ... 512
            var mask = 1
            while (mask < 1023) {
                // mask and decoders is either mask itself or 0, and 0 matches no branch, so clear
                // bits add nothing and the list order follows bit order from low to high.
                when (mask and decoders) {
                    1 -> list.add(AccountWteAuthenticator(accountSupplier))
                    2 -> list.add(XApiKeyAuthenticator(0))
                    4 -> list.add(XApiKeyAuthenticator(2))
                    8 -> list.add(XApiKeyAuthenticator(7))
                    16 -> list.add(XApiKeyAuthenticator(4))
                    32 -> list.add(XApiKeyAuthenticator(3))
                    64 -> list.add(XApiKeyAuthenticator(5))
                    128 -> list.add(XApiKeyAuthenticator(6))
                    256 -> list.add(XApiKeyAuthenticator(1))
                    512 -> list.add(ImageUploadAuthenticator(0))
                }
                mask = mask shl 1
            }
            val count = list.size
            // An empty list means decoders had none of bits 1 through 512 set, for example 0 or
            // 1024, and this is reported as IllegalArgumentException with decoders in the message.
            if (count <= 0) {
                throw IllegalArgumentException(MappingUtils.concatIntAndString(decoders, "Not supported type: "))
            }
            // A single authenticator is returned as is, with no composite wrapper around it.
            if (count == 1) {
                return list[0]
            }
            // The composite receives the authenticators in the same low-to-high bit order in which
            // they were added.
            return CompositeAuthenticator(*list.toTypedArray())
        }

        /* Utility method to create base consent dialog */
        @JvmStatic
        fun createConsentDialog(context: Context, message: Message2): BaseDialogFragment =
            BaseDialogFragment().apply {
                // Dialog type 18 goes with the delete title and message, cancel on the left button
                // and delete on the right button.
                setArguments(Bundle().apply {
                    putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 18)
                    putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.community_dialog_title_delete))
                    putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.community_dialog_message_delete))
                    putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(R.string.action_cancel))
                    putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.dialog_delete))
                    // The message is stored as a Parcelable under "MESSAGE" inside the
                    // right-button extras rather than the top-level arguments, so it goes with the
                    // delete action.
                    putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, Bundle(1).apply {
                        putParcelable("MESSAGE", message)
                    })
                })
            }

        // Builds a three-step matcher chain in a fixed order: NonNullMatcher(1), a date-range
        // matcher, then a context-based ScheduleMatcher. The date-range step captures
        // System.currentTimeMillis() when the chain is built, not when it is evaluated, so a chain
        // kept for later still compares against its build time.
        @JvmStatic
        fun buildDefaultChain(context: Context): ScheduleMatcher {
            return ScheduleMatcher(
                arrayOf<Matcher2>(
                    NonNullMatcher(1),
                    DateRangeMatcher(System.currentTimeMillis()),
                    ScheduleMatcher(context)
                )
            )
        }

        // Same chain as buildDefaultChain except that the first step is
        // TrimesterWeekMatcher(limit) instead of NonNullMatcher(1). The current time is again
        // fixed at build time.
        @JvmStatic
        fun buildChainWithLimit(limit: Int, context: Context): ScheduleMatcher {
            return ScheduleMatcher(
                arrayOf<Matcher2>(
                    TrimesterWeekMatcher(limit),
                    DateRangeMatcher(System.currentTimeMillis()),
                    ScheduleMatcher(context)
                )
            )
        }

        // The return value is always WebBridgeHelper(1). The input only matters through
        // exceptions: when "vmap" is present, its string must itself parse as JSON and must
        // contain "breakid" and "timeoffset", otherwise JSONException propagates to the caller.
        // "item", when present, must be readable as an int.
        @JvmStatic
        @Throws(JSONException::class)
        fun parseVmapConfig(vmapConfig: JSONObject): WebBridgeHelper {
            vmapConfig.optString("type", null)
            vmapConfig.optString("offset", null)
            if (vmapConfig.has("vmap")) {
                val vmapString = vmapConfig.getString("vmap")
                val jsonObj = JSONObject(vmapString)
                jsonObj.optString("id", null)
                if (jsonObj.has("item")) {
                    jsonObj.getInt("item")
                }
                jsonObj.getString("breakid")
                jsonObj.getString("timeoffset")
            }
            return WebBridgeHelper(1)
        }

        // Uses the runtime class of the argument, not its declared type, so a subclass instance
        // yields the subclass name.
        @JvmStatic
        fun simpleName(itemView: Any): String = itemView.javaClass.simpleName

        // Matching is exact and case-sensitive on both strings. An empty or null template, an
        // unknown template, or "Week By Week" paired with an unmatched type all end in the error
        // log and a return of 0. For example, ("Article 2.0", "Blog") gives 65538, and ("Article
        // 2.0", null) gives 65537.
        @JvmStatic
        fun mapTemplateToCode(template: String?, type: String?): Int {
            if (!TextUtils.isEmpty(template)) {
                when (template) {
                    "Article 2.0" -> {
                        // For "Article 2.0", an empty or unrecognised type falls back to the plain
                        // article code below rather than to 0.
                        if (!TextUtils.isEmpty(type)) {
                            when (type) {
                                "Blog" -> return 65538
                                "AskExpert" -> return 65540
                                "Article" -> return 65537
                            }
                        }
                        return 65537
                    }
                    "Article Video 2.0" -> return 131073
                    "Slideshow 2.0" -> return 196609
                    "Product Roundup",
                    "Product Roundup 2.0" -> return 327681
                    "Week By Week" -> {
                        // Unlike "Article 2.0", "Week By Week" has no fallback: a null or unknown
                        // type leaves the when and reaches the logged 0. The template uses a
                        // capital B while the matching type "Week by Week" does not.
                        if (!TextUtils.isEmpty(type)) {
                            when (type) {
                                "Week by Week",
                                "Multicontent" -> return 262145
                                "Month by Month" -> return 262146
                            }
                        }
                    }
                    "Sublanding" -> return 393217
                    "Sublanding 2.0" -> return 458753
                }
            }

            // Reached for every combination not returned above, including null values, which
            // appear as "null" inside the angle brackets of the message.
            val message = "Unknown combination of template <$template> and type <$type>"
            Log.e("I9.d", message)
            return 0
        }

        // Expects one top-level JSON object and collects notifications from three known array
        // fields in the order they appear in the stream. A missing array contributes nothing, and
        // an entry that fails validation is dropped without stopping the parse. Malformed JSON
        // surfaces as IOException or IllegalStateException from JsonReader.
        @JvmStatic
        @Throws(IOException::class)
        fun parseNotifications(reader: JsonReader): LinkedList<PostRegNotification> {
            val notifications = LinkedList<PostRegNotification>()

            // Any other field, of any JSON type, is skipped by skipValue, so the reader stays
            // positioned for the next name.
            reader.beginObject()
            while (reader.hasNext()) {
                val nodeName = reader.nextName()!!
                when (nodeName) {
                    "PregnancyNotifications" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // The array field sets the type passed on: Pregnancy gives 1,
                            // Parenting gives 2 and TTC gives 3. parseNotification consumes the
                            // whole entry object even when it returns null, so the array loop
                            // stays aligned.
                            val n = parseNotification(reader, 1)
                            if (n != null) {
                                notifications.add(n)
                            }
                        }
                        reader.endArray()
                    }
                    "ParentingNotifications" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val n = parseNotification(reader, 2)
                            if (n != null) {
                                notifications.add(n)
                            }
                        }
                        reader.endArray()
                    }
                    "TTCNotifications" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val n = parseNotification(reader, 3)
                            if (n != null) {
                                notifications.add(n)
                            }
                        }
                        reader.endArray()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return notifications
        }

        // Reads one notification object to its end and returns null unless Day is at least 1 and
        // Title, Body and TrackingTopic are all non-empty. ContentLink is optional and passes
        // through ParcelWebUriUtils.normalizeContentLink. For example, {"Day":0,...} or an object
        // without Title gives null, and a Day value that is not numeric makes nextInt throw.
        @JvmStatic
        @Throws(IOException::class)
        fun parseNotification(reader: JsonReader, type: Int): PostRegNotification? {
            reader.beginObject()
            var trackingTopic: String? = null
            // -1 marks Day as missing, so an object without a Day field fails the day < 1 check.
            var day = -1
            var title: String? = null
            var body: String? = null
            var contentLink: String? = null
            while (reader.hasNext()) {
                val nodeName = reader.nextName()!!
                when (nodeName) {
                    "TrackingTopic" -> trackingTopic = ProviderUtils.readString(reader, null)
                    "Day" -> day = reader.nextInt()
                    "Title" -> title = ProviderUtils.readString(reader, null)
                    "Body" -> body = ProviderUtils.readString(reader, null)
                    "ContentLink" -> contentLink = ParcelWebUriUtils.normalizeContentLink(ProviderUtils.readString(reader, null))
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // The !! assertions hold because TextUtils.isEmpty is true for null, so reaching the
            // else branch proves all three strings are non-null.
            return if (day < 1 || TextUtils.isEmpty(title) || TextUtils.isEmpty(body) || TextUtils.isEmpty(trackingTopic)) {
                null
            } else PostRegNotification(type, day, trackingTopic!!, title!!, body!!, contentLink)
        }

        /*
        * Reads the PCR base of the transport stream packet at the given position.
        * Returns -9223372036854775807 (unset) if the packet has another PID or carries no PCR.
        * */
        @JvmStatic
        fun readPesTimestamp(pic: androidx.media3.common.util.ParsableByteArray, index: Int, pid: Int): Long {
            // This value equals Long.MIN_VALUE + 1 and is the result for every rejection path
            // below.
            val TIME_UNSET = -9223372036854775807L

            pic.setPosition(index)
            // Three header bytes plus at least the adaptation length byte and one more are needed
            // before any field is read. index must point at the byte after the sync byte, because
            // the 24-bit read starts there.
            if (pic.bytesLeft() < 5) {
                return TIME_UNSET
            }

            // The 24 bits hold, from the top, the error bit, two more flag bits, the 13-bit PID,
            // and the low byte with the adaptation and continuity fields.
            val packetHeaderFlags = pic.readUnsignedInt24()
            if ((packetHeaderFlags and 0x800000) != 0x0) { // transport_error_indicator
                return TIME_UNSET
            }

            // For example, header 0x401100 masked with 0x1fff00 and shifted right by 8 gives PID
            // 0x011, which is 17.
            val receivedPid = (packetHeaderFlags and 0x1fff00) shr 8
            if (receivedPid != pid) {
                return TIME_UNSET
            }

            if ((packetHeaderFlags and 0x20) != 0x0) { // adaptation_field_exists
                val adaptationFieldLength: Int = pic.readUnsignedByte()
                // Seven bytes are the adaptation flags byte plus the six PCR bytes. A shorter
                // adaptation field, or a buffer ending early, returns unset instead of reading
                // past the data.
                if (adaptationFieldLength >= 7 && pic.bytesLeft() >= 7) {
                    val adaptationFieldFlags: Int = pic.readUnsignedByte()
                    if ((adaptationFieldFlags and 0x10) == 0x10) { // pcr_flag
                        val pcrBytes = ByteArray(6)
                        pic.readBytes(pcrBytes, 0, pcrBytes.size)
                        // Joins the 33-bit PCR base from the first four bytes and the top bit of
                        // the fifth, dropping the extension bits. For example, bytes 00 00 00 01
                        // 80 give (1 shl 1) or (0x80 shr 7) = 3. Each byte is masked with 0xff
                        // first so sign extension cannot leak into higher bits.
                        return (pcrBytes[0].toLong() and 0xffL shl 25) or
                                (pcrBytes[1].toLong() and 0xffL shl 17) or
                                (pcrBytes[2].toLong() and 0xffL shl 9) or
                                (pcrBytes[3].toLong() and 0xffL shl 1) or
                                (pcrBytes[4].toLong() and 0xffL shr 7)
                    }
                }
            }

            return TIME_UNSET
        }

        // Accepts only these exact lowercase identifiers. Any other string, including different
        // capitalisation such as "HTTP/1.1", raises IOException naming the string.
        @JvmStatic
        @Throws(IOException::class)
        fun parseProtocol(protocol: String): Protocol = when (protocol) {
            "http/1.0" -> Protocol.HTTP_1_0
            "http/1.1" -> Protocol.HTTP_1_1
            "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
            "h2" -> Protocol.HTTP_2
            "spdy/3.1" -> Protocol.SPDY_3
            "quic" -> Protocol.QUIC
            else -> throw IOException("Unexpected protocol: $protocol")
        }

        // Only a fragment found under fragmentTag that is a MaterialDatePicker gets the listener.
        // A missing fragment or one of another type is ignored.
        @JvmStatic
        fun attachDatePickerListener(fm: FragmentManager, fragmentTag: String?) {
            val prevFragment: Fragment? = fm.findFragmentByTag(fragmentTag)

            if (prevFragment is MaterialDatePicker<*>) {
                attachPositiveClickListener(prevFragment)
            }
        }

        // Each call adds a newly created DatePickerClickListener rather than replacing one, so
        // calling it twice on the same picker registers two listeners.
        @JvmStatic
        fun attachPositiveClickListener(materialDatePicker: MaterialDatePicker<*>) {
            materialDatePicker.addOnPositiveButtonClickListener(DatePickerClickListener(materialDatePicker, 0))
        }

        // Alpha becomes a fraction with three decimals while the colour channels stay 0 to 255.
        // For example, 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128/255, printed as
        // "rgba(255,0,0,0.502)".
        @JvmStatic
        fun colorToRgba(color: Int): String =  String.format(Locale.US, "rgba(%d,%d,%d,%.3f)",
            Color.red(color),
            Color.green(color),
            Color.blue(color),
            Color.alpha(color)/255.0 // Must be US to be dot-separated
        )

        // Builds the linked text from item.text and item.replyTo. clearText decides two things:
        // whether the spanned text lands in the hint or in the text, and whether the link colour
        // comes from the view's current hint colour or from hintTextColor.
        @JvmStatic
        fun setLinkedText(v: TextView, item: Message2, actionListener: ViewActionListener?,
                          hintTextColor: Int, clearText: Boolean) {
            val author: Author? = item.replyTo
            // With clearText true, the colour is read from the view before the hint is replaced
            // below, so it reflects the hint colour the view already had.
            val spannedString = EventViewHolder.buildLinkText(v.resources, item.text, author,
                if (clearText) v.currentHintTextColor
                else hintTextColor)

            val linkified = EventViewHolder.bindSpanOwner(spannedString, actionListener)
            // LinkMovementMethod is needed for clickable spans to react to touches. It is
            // installed only when bindSpanOwner reports true, and an earlier movement method is
            // left in place otherwise.
            if (linkified) {
                v.movementMethod = LinkMovementMethod.getInstance()
            }

            // Exactly one of hint and text carries the content, and the other is cleared so a
            // reused view shows no leftover value.
            if (clearText) {
                v.hint = spannedString
                v.text = null
            } else {
                v.hint = null
                v.text = spannedString
            }
        }

        // Both branches dereference item.author with !!, so a Message2 without an author throws
        // NullPointerException here whatever clearText is.
        @JvmStatic
        fun setTemplateText(v: TextView, item: Message2, clearText: Boolean) {
            if (clearText) {
                val context: Context = v.context
                val notVerified = SpannableString(context.getString(R.string.not_verified))
                // Flag 0x11 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The error colour spans the whole
                // "not verified" string, from 0 to its length.
                notVerified.setSpan(ForegroundColorSpan(ColorResources.getColor(context, R.color.error)), 0, notVerified.length, 0x11)
                // expandTemplate fills the ^1 and ^2 placeholders of the poster template with the
                // author name and the coloured span, keeping the span's colour in the result.
                v.text = TextUtils.expandTemplate(context.getString(R.string.poster_not_verified), item.author!!.name, notVerified)
            } else {
                v.text = item.author!!.name
            }
        }

        @JvmStatic
        fun createDefaultSettings(): app.json.MediaSourceJson {
            BridgeStack(10)
            MediaSupport(10)
            AppUiHelper(9)
            AppHelper(9)
            return app.json.MediaSourceJson()
        }

        // Returns an empty TextProperty when headerJSONObject has no propertyName key. Otherwise
        // it sets only the text colour and the font property from that nested object. A
        // propertyName value that is not a JSON object makes getJSONObject throw JSONException.
        @JvmStatic
        @Throws(JSONException::class)
        fun parseHeaderProperty(
            themeMode: Int,
            propertyName: String?,
            headerJSONObject: JSONObject
        ): com.lansano.otpublishers.headless.UI.UIProperty.TextProperty {
            val propertyJSONObject = com.lansano.otpublishers.headless.UI.UIProperty.TextProperty()
            if (headerJSONObject.has(propertyName)) {
                val commonPropertiesJSON = headerJSONObject.getJSONObject(propertyName)
                val copyLinksTextColor = commonPropertiesJSON.optString("textColor")
                val copyLinksTextColorDark = commonPropertiesJSON.optString("textColorDark")
                // theme mode 11 selects the dark colours
                val textColor = if (themeMode == 11) {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(copyLinksTextColorDark)) {
                        copyLinksTextColorDark
                    } else
                        ""
                } else {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(copyLinksTextColor)) copyLinksTextColor else ""
                }
                // In dark mode, a textColorDark rejected by a_2.p gives an empty string and never
                // falls back to the light textColor. The reverse holds in light mode.
                propertyJSONObject.textColor = textColor
                propertyJSONObject.fontProperty = parseFontProperty(commonPropertiesJSON)
            }
            return propertyJSONObject
        }

        // Fills a TextProperty from a flat JSON object. Text is copied only when includeText is
        // true, and it is formatted through AppUtils.formatVendorCount when a Context is supplied.
        // Colour and font are always set, as empty values if absent. getString on a present key
        // throws JSONException only when the value cannot be read as a string.
        @JvmStatic
        @Throws(JSONException::class)
        fun parseTextProperty(
            propertyJSONObject: JSONObject,
            themeMode: Int,
            includeText: Boolean,
            vlCount: Context?
        ): com.lansano.otpublishers.headless.UI.UIProperty.TextProperty {
            val textProperty = com.lansano.otpublishers.headless.UI.UIProperty.TextProperty()
            if (propertyJSONObject.has("text") && includeText) {
                if(vlCount == null)
                    textProperty.text = propertyJSONObject.getString("text")
                else
                    textProperty.text = AppUtils.formatVendorCount(vlCount, propertyJSONObject.getString("text"))
            }
            if (propertyJSONObject.has("textAlign")) {
                textProperty.textAlignment = CommonUtils.parseTextAlign(propertyJSONObject.getString("textAlign"))
            }
            // show keeps the raw string, and visibility is VISIBLE only for a case-insensitive
            // "true". "TRUE" shows, while "yes" or "1" hide. Without a "show" key, both fields
            // keep their defaults.
            if (propertyJSONObject.has("show")) {
                val show = propertyJSONObject.getString("show")
                textProperty.show = show
                val visibility = if (show.equals("true", ignoreCase = true)) View.VISIBLE else View.GONE
                textProperty.visibility = visibility
            }

            val textPropertyTextColor = propertyJSONObject.optString("textColor")
            val textPropertyTextColorDark = propertyJSONObject.optString("textColorDark")
            // Colour choice follows the same rule as parseHeaderProperty: themeMode 11 reads
            // textColorDark, anything else reads textColor, with an empty string when a_2.p
            // rejects the value.
            val textColor = if (themeMode == 11) {
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(textPropertyTextColorDark)) textPropertyTextColorDark else ""
            } else {
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(textPropertyTextColor)) textPropertyTextColor else ""
            }
            textProperty.textColor = textColor
            textProperty.fontProperty = parseFontProperty(propertyJSONObject)

            return textProperty
        }

        // JSONException is caught, so the fields assigned before the failing key stay set, later
        // ones keep their defaults, and a partly filled property is still returned. For example, a
        // non-numeric "position" keeps borderRadius, text and show but leaves both colours and the
        // font unset.
        @JvmStatic
        fun parseButtonProperty(btnObj: JSONObject, themeMode: Int): com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty {
            val buttonProperty = com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty()
            try {
                if (btnObj.has("borderRadius")) {
                    buttonProperty.borderRadius = btnObj.getString("borderRadius")
                }

                if (btnObj.has("text")) {
                    buttonProperty.text = btnObj.getString("text")
                }

                if (btnObj.has("show")) {
                    buttonProperty.show = btnObj.getString("show")
                }

                // Later keys override earlier ones: position, then positionBeforePurpose, then a
                // non-zero positionAfterPurpose plus 10. For example, position 2 with
                // positionAfterPurpose 3 ends at 13, while positionAfterPurpose 0 leaves 2.
                if (btnObj.has("position")) {
                    buttonProperty.position = btnObj.getInt("position")
                }

                if (btnObj.has("positionBeforePurpose")) {
                    buttonProperty.position = btnObj.getInt("positionBeforePurpose")
                }

                if (btnObj.has("positionAfterPurpose")) {
                    val positionAfterPurpose = btnObj.getInt("positionAfterPurpose")
                    if (positionAfterPurpose != 0) {
                        buttonProperty.position = positionAfterPurpose + 10
                    }
                }

                val acceptLinksColor = btnObj.optString("color")
                val acceptLinksColorDark = btnObj.optString("colorDark")
                // The background reads color or colorDark and the text reads textColor or
                // textColorDark, each chosen by themeMode 11 with an empty-string fallback.
                buttonProperty.backgroundColor = if (themeMode == 11) {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksColorDark)) acceptLinksColorDark else ""
                } else {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksColor)) acceptLinksColor else ""
                }

                val acceptLinksTextColor = btnObj.optString("textColor")
                val acceptLinksTextColorDark = btnObj.optString("textColorDark")
                buttonProperty.textColor = if (themeMode == 11) {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksTextColorDark)) acceptLinksTextColorDark else ""
                } else {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksTextColor)) acceptLinksTextColor else ""
                }
                buttonProperty.fontProperty = parseFontProperty(btnObj)
            } catch (e: JSONException) {
                // The failure is logged and swallowed here, so callers never see JSONException
                // from this method.
                com.valtator.google.c_2.w("Error in parsing button property :", e, 6, "OneTrust")
            }
            return buttonProperty
        }

        // Only fontSize is read, copied as a string into value. A FilterProperty(1) without
        // fontSize keeps its default value, and every text, label and button parser above shares
        // this result shape.
        @JvmStatic
        @Throws(JSONException::class)
        fun parseFontProperty(fontJSONObject: JSONObject): com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty {
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty(1)
            if (fontJSONObject.has("fontSize")) {
                fontProperty.value = fontJSONObject.getString("fontSize")
            }
            return fontProperty
        }

        /**
         * Logs [key] followed by the flag value under the given tag
         */
        @JvmStatic
        fun logMessage(responseCode: Int, key: String?, url: String?, groups: Boolean) {
            // The message is key with the boolean appended as "true" or "false". For example, key
            // "enabled=" and groups true give "enabled=true". responseCode and url go to
            // OTLogger.c as its first two arguments.
            OTLogger.c(responseCode, url, StringBuilder(key).append(groups).toString())
        }

        // Does nothing unless context is non-null and attestationMechanism has a character above a
        // space. It then also needs the named mechanism to exist and be enabled, and f_2.t to
        // return a client. Any exception thrown along the way is logged with the mechanism name
        // and not rethrown, so callers cannot tell success from failure.
        @JvmStatic
        fun verifyAttestation(context: Context?, attestationMechanism: String?, delegate: BannerDelegate?) {
            try {
                if (context != null && attestationMechanism != null && !attestationMechanism.trim { it <= ' ' }.isEmpty()) {
                    AttestationRegistry.getInstance(context)
                    val mechanism = AttestationRegistry.mechanisms[attestationMechanism]
                    // A mechanism missing from the registry map gives null, and ?: false turns
                    // that into a skip instead of an exception.
                    if (mechanism?.isEnabled() ?: false) {
                        val client = com.lansano.otpublishers.headless.Internal.Helper.f_2.t(context, attestationMechanism)
                        if (client != null) {
                            client.attest(delegate)
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("OMIDLIB", "Error during attestation with mechanism: " + attestationMechanism, e)
            }
        }

        // When a_2.p accepts bodyText, both views receive their strings, and titleText may be
        // null. Otherwise only the container visibility changes and the text views keep whatever
        // they held.
        @JvmStatic
        fun bindTitleAndBody(titleView: TextView, titleText: String?, bodyView: TextView, bodyText: String?, container: LinearLayout) {
            // Show title and body only when the body text is not empty
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(bodyText)) {
                titleView.text = titleText
                bodyView.text = bodyText
            } else {
                // Hide the container if the body text is empty
                container.visibility = View.GONE
            }
        }

        // Only logs. The value is neither changed nor thrown on, so the caller must still deal
        // with the null.
        @JvmStatic
        fun logNullValue(value: Any?, name: String) {
            if (value == null) {
                OTLogger.h("SafeUnWrapUtil", "Null value detected: $name")
            }
        }

        // Returns the OTT_LOAD_OFFLINE_DATA flag, false by default, from a chosen preferences
        // file. When d_2.a is set, the answer comes only from CmpDataHelper and nothing below
        // runs. Otherwise, when b_2.z reports OT_ENABLE_MULTI_PROFILE for the default-user
        // preferences, the flag is read from the active profile's file, and if not, from the
        // default-user file itself.
        @JvmStatic
        fun isLoadOfflineDataEnabled(context: Context): Boolean {
            if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                return com.lansano.otpublishers.headless.cmp.CmpDataHelper.isOfflineDataEnabled(context)
            }
            // No separator is added, so the file name is
            // "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER". Adding a dot would
            // make this read a different preferences file.
            val otSharedPreference: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", Context.MODE_PRIVATE
            )

            // sdk profile
            var cmpProfiler: SharedPreferences? = null
            // These locals record which profile file, if any, was resolved. isProfileEnabled
            // decides at the end whether the default-user file is replaced.
            var sdkProfiler: SharedPreferences? = null
            var isProfileEnabled = false
            var isCmpProfileResolved = false
            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
            // Reached only with d_2.a false because of the early return above, so this block's
            // condition is false on this path.
            if (useCmpDefaultUser) {
                val cmpPreferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context, ".OT_CMP_DEFAULT_USER", 0
                ).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, cmpPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                    cmpProfiler = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, otSharedPreference, activeProfileId, 0
                    )
                    isProfileEnabled = true
                    isCmpProfileResolved = true
                }
            }
            // With the CMP block skipped, this decides the profile case. The active profile id
            // comes from the default-user file, and a_2 is called with 1 to obtain that profile's
            // preferences.
            if (!isCmpProfileResolved) {
                val otSDKprofiles = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                }).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, otSDKprofiles, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                    sdkProfiler = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, otSharedPreference, activeProfileId, 1
                    )
                    isProfileEnabled = true
                }
            }

            // app profile
            val otCustomSharedPreferenceApp: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
            )
            var isAppProfileResolved = false
            val useCmpDefaultUserForApp = com.lansano.otpublishers.headless.cmp.d_2.a
            if (useCmpDefaultUserForApp) {
                val cmpPreferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context, ".OT_CMP_DEFAULT_USER", 0
                ).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, cmpPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otCustomSharedPreferenceApp.getString("OT_ACTIVE_PROFILE_ID", "")
                    val sb = com.lansano.otpublishers.headless.Internal.Helper.b_2.r(
                        "activeprofileId = ", activeProfileId, "OTCMP",
                        "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3
                    )
                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                    val profileName = profileResolver.p(activeProfileId)
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(
                        sb, profileName ?: profileResolver.o(), context, 0, otCustomSharedPreferenceApp
                    )
                    isAppProfileResolved = true
                }
            }
            if (!isAppProfileResolved) {
                val otSharedPreferenceAppProfile = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                }).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, otSharedPreferenceAppProfile, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otCustomSharedPreferenceApp.getString("OT_ACTIVE_PROFILE_ID", "")
                    val sb = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                    val profileName = profileResolver.p(activeProfileId)
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(
                        sb, profileName ?: profileResolver.o(), context, 0, otCustomSharedPreferenceApp
                    )
                }
            }

            // Selection order: the default-user file unless a profile was enabled, then
            // cmpProfiler when d_2.a is also set, otherwise sdkProfiler. The !! throws
            // NullPointerException if the chosen profile lookup returned null.
            var loadOfflineDataFlag: SharedPreferences? = otSharedPreference
            if (com.lansano.otpublishers.headless.cmp.d_2.a && isProfileEnabled) {
                loadOfflineDataFlag = cmpProfiler
            } else if (isProfileEnabled) {
                loadOfflineDataFlag = sdkProfiler
            }
            return loadOfflineDataFlag!!.getBoolean("OTT_LOAD_OFFLINE_DATA", false)
        }

        // Same parsing and error handling as parseButtonProperty, except that no "show" key is
        // read. show becomes "true" only when a "text" key exists and a_2.p accepts its value, and
        // otherwise keeps its default.
        @JvmStatic
        fun parseButtonPropertyWithText(btnObj: JSONObject, themeMode: Int): com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty {
            val buttonProperty = com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty()
            try {
                if (btnObj.has("borderRadius")) {
                    buttonProperty.borderRadius = btnObj.getString("borderRadius")
                }

                if (btnObj.has("text")) {
                    // optString with "" as fallback avoids a JSONException for this key, so a JSON
                    // null or odd value cannot abort the rest of the parse.
                    buttonProperty.text = btnObj.optString("text", "")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(buttonProperty.text)) {
                        buttonProperty.show = "true"
                    }
                }

                if (btnObj.has("position")) {
                    buttonProperty.position = btnObj.getInt("position")
                }

                if (btnObj.has("positionBeforePurpose")) {
                    buttonProperty.position = btnObj.getInt("positionBeforePurpose")
                }

                if (btnObj.has("positionAfterPurpose")) {
                    val positionAfterPurpose = btnObj.getInt("positionAfterPurpose")
                    if (positionAfterPurpose != 0) {
                        buttonProperty.position = positionAfterPurpose + 10
                    }
                }

                val acceptLinksColor = btnObj.optString("color")
                val acceptLinksColorDark = btnObj.optString("colorDark")
                buttonProperty.backgroundColor = if (themeMode == 11) {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksColorDark)) acceptLinksColorDark else ""
                } else {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksColor)) acceptLinksColor else ""
                }

                val acceptLinksTextColor = btnObj.optString("textColor")
                val acceptLinksTextColorDark = btnObj.optString("textColorDark")
                buttonProperty.textColor = if (themeMode == 11) {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksTextColorDark)) acceptLinksTextColorDark else ""
                } else {
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(acceptLinksTextColor)) acceptLinksTextColor else ""
                }
                buttonProperty.fontProperty = parseFontProperty(btnObj)
            } catch (e: JSONException) {
                com.valtator.google.c_2.w("Error in parsing button property :", e, 6, "OneTrust")
            }
            return buttonProperty
        }

        // Two separate paths, chosen by d_2.a. With it set, the flag read is
        // OT_CMP_OFFLINE_DATA_FLAG, based on the CMP default-user file. Without it, the flag read
        // is OTT_OFFLINE_DATA_SET_FLAG, based on the default-user file with no separator. Both
        // paths swap in a profile's preferences when b_2.z reports multi-profile, and both default
        // to false.
        @JvmStatic
        fun hasOfflineData(context: Context): Boolean {
            if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                val otCmpSharedPreference: SharedPreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
                )
                var cmpProfiler: SharedPreferences? = null
                var sdkProfiler: SharedPreferences? = null
                var isProfileEnabled = false
                var isCmpProfileResolved = false
                val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
                if (useCmpDefaultUser) {
                    val cmpPreferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                        context, ".OT_CMP_DEFAULT_USER", 0
                    ).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, cmpPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                        val activeProfileId = otCmpSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                        cmpProfiler = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, otCmpSharedPreference, activeProfileId, 0
                        )
                        isProfileEnabled = true
                        isCmpProfileResolved = true
                    }
                }
                if (!isCmpProfileResolved) {
                    val otSDKprofiles = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                    }).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, otSDKprofiles, "OT_ENABLE_MULTI_PROFILE")) {
                        val activeProfileId = otCmpSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        sdkProfiler = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, otCmpSharedPreference, activeProfileId, 1
                        )
                        isProfileEnabled = true
                    }
                }
                // As in isLoadOfflineDataEnabled, a resolved profile replaces the CMP default
                // file, and a null profile lookup reaches the !! below as NullPointerException.
                var offlineDataPreferences: SharedPreferences? = otCmpSharedPreference
                if (com.lansano.otpublishers.headless.cmp.d_2.a && isProfileEnabled) {
                    offlineDataPreferences = cmpProfiler
                } else if (isProfileEnabled) {
                    offlineDataPreferences = sdkProfiler
                }
                return offlineDataPreferences!!.getBoolean("OT_CMP_OFFLINE_DATA_FLAG", false)
            }

            // Only reached when d_2.a is false, so the CMP-specific blocks in the rest of this
            // method are skipped and only the default-user profile check applies.
            val otSharedPreferenceSDK: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", Context.MODE_PRIVATE
            )

            // sdk profile
            var cmpProfiler: SharedPreferences? = null
            var sdkProfiler: SharedPreferences? = null
            var isProfileSDK = false
            var isCmpProfileResolved = false
            val useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a
            if (useCmpDefaultUser) {
                val cmpPreferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context, ".OT_CMP_DEFAULT_USER", 0
                ).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, cmpPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otSharedPreferenceSDK.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                    cmpProfiler = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, otSharedPreferenceSDK, activeProfileId, 0
                    )
                    isProfileSDK = true
                    isCmpProfileResolved = true
                }
            }
            if (!isCmpProfileResolved) {
                val otSharedPreferenceSDKProfile = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                }).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, otSharedPreferenceSDKProfile, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otSharedPreferenceSDK.getString("OT_ACTIVE_PROFILE_ID", "")
                    sdkProfiler = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, otSharedPreferenceSDK, activeProfileId, 1
                    )
                    isProfileSDK = true
                }
            }

            // app profile
            val otCustomSharedPreferenceApp: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
            )
            var isAppProfileResolved = false
            val useCmpDefaultUserForApp = com.lansano.otpublishers.headless.cmp.d_2.a
            if (useCmpDefaultUserForApp) {
                val cmpPreferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context, ".OT_CMP_DEFAULT_USER", 0
                ).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, cmpPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otCustomSharedPreferenceApp.getString("OT_ACTIVE_PROFILE_ID", "")
                    val sb = com.lansano.otpublishers.headless.Internal.Helper.b_2.r(
                        "activeprofileId = ", activeProfileId, "OTCMP",
                        "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3
                    )
                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                    val profileName = profileResolver.p(activeProfileId)
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(
                        sb, profileName ?: profileResolver.o(), context, 0, otCustomSharedPreferenceApp
                    )
                    isAppProfileResolved = true
                }
            }
            if (!isAppProfileResolved) {
                val otSharedPreferenceAppProfile = (if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                }).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, otSharedPreferenceAppProfile, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = otCustomSharedPreferenceApp.getString("OT_ACTIVE_PROFILE_ID", "")
                    val sb = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                    val profileResolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                    val profileName = profileResolver.p(activeProfileId)
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.y(
                        sb, profileName ?: profileResolver.o(), context, 0, otCustomSharedPreferenceApp
                    )
                }
            }

            // isProfileSDK true means the active profile's preferences replace the default-user
            // file before the flag is read.
            var offlineDataPreferences: SharedPreferences? = otSharedPreferenceSDK
            if (com.lansano.otpublishers.headless.cmp.d_2.a && isProfileSDK) {
                offlineDataPreferences = cmpProfiler
            } else if (isProfileSDK) {
                offlineDataPreferences = sdkProfiler
            }
            return offlineDataPreferences!!.getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false)
        }

        // Produces one snapshot item per checkbox, in config order, followed by exactly one submit
        // item. A config with two checkboxes yields three items, the last being the submit. A
        // viewState without a submit button throws IllegalStateException before any item is built.
        @JvmStatic
        fun buildConsentButtons(config: ConsentConfig, viewState: ConsentViewState): ConsentSnapshot {
            val result = ConsentSnapshot()
            val submitButton = viewState.submitButton
                ?: throw IllegalStateException("Submit button state is required")

            for (checkbox in config.checkboxes) {
                // The stored checked state wins, and checkbox.isChecked is only the default. That
                // state selects which of the two consent type sets is recorded.
                val checked = viewState.getChecked(checkbox.id, checkbox.isChecked)
                val consentTypes = if (checked) checkbox.consentTypesChecked else checkbox.consentTypesNotChecked
                val title = checkbox.title

                // Checkbox items use kind 0. Their text list holds the title before the text when
                // the title is non-empty, and the text alone otherwise.
                result.add(
                    SnapshotItem(
                        0,
                        consentTypes,
                        if (!title.isNullOrEmpty()) listOf(title, checkbox.text) else listOf(checkbox.text)
                    )
                )
            }

            val legalText = config.legalText
            // The submit item uses kind 1 and lists the button text, followed by the config's
            // legal text only when that text is non-empty.
            result.add(
                SnapshotItem(
                    1,
                    submitButton.consentTypes,
                    if (!legalText.isNullOrEmpty()) listOf(submitButton.text, legalText) else listOf(submitButton.text)
                )
            )

            return result
        }

        // show and visibility come from whether a_2.p accepts the text, not from any "show" key.
        // Without a "text" key, both keep their defaults. Alignment, theme colour and font follow
        // the same rules as parseTextProperty.
        @JvmStatic
        @Throws(JSONException::class)
        fun parseLabelProperty(labelObject: JSONObject, themeMode: Int): com.lansano.otpublishers.headless.UI.UIProperty.TextProperty {
            val labelProperty = com.lansano.otpublishers.headless.UI.UIProperty.TextProperty()
            if (labelObject.has("text")) {
                val text = labelObject.optString("text")
                labelProperty.text = text
                val show = if (com.lansano.otpublishers.headless.Internal.a_2.p(text)) "false" else "true"
                labelProperty.show = show
                val visibility =
                    if (show.equals("true", ignoreCase = true)) View.VISIBLE else View.GONE
                labelProperty.visibility = visibility
            }
            if (labelObject.has("textAlign")) {
                labelProperty.textAlignment = CommonUtils.parseTextAlign(labelObject.getString("textAlign"))
            }
            val textColor = labelObject.optString("textColor")
            val textColorDark = labelObject.optString("textColorDark")
            val themeTextColor = if (themeMode == 11) {
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColorDark)) textColorDark else ""
            } else {
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) textColor else ""
            }
            labelProperty.textColor = themeTextColor
            labelProperty.fontProperty = parseFontProperty(labelObject)
            return labelProperty
        }

        // Returns an absolute time in milliseconds, checking four cases in order: an explicit
        // scheduledTime with isFlexible, then backoff, then flexible periods, then the plain
        // interval.
        @JvmStatic
        fun computeBackoffDelay(
            useBackoff: Boolean,
            attempt: Int,
            backoffPolicy: BackoffPolicy,
            backoffDelay: Long,
            lastRunTime: Long,
            runAttempts: Int,
            isFlexible: Boolean,
            flexInterval: Long,
            periodStart: Long,
            periodEnd: Long,
            scheduledTime: Long
        ): Long {
            // An explicit schedule time wins; after the first run it is kept
            // at least 15 minutes after the last run.
            if (scheduledTime != Long.MAX_VALUE && isFlexible) {
                // For example, lastRunTime 1,000,000, scheduledTime 1,500,000 and runAttempts 1
                // give 1,900,000. With runAttempts 0, scheduledTime is returned even if it is
                // earlier.
                if (runAttempts != 0 &&
                    scheduledTime < lastRunTime + 900000L) {
                    return lastRunTime + 900000L
                }
                return scheduledTime
            }
            // For a delay of 30,000, attempt 3 gives 90,000 when linear and 30,000 × 2² = 120,000
            // when exponential. Exponential attempt 0 halves the delay. A huge attempt makes scalb
            // reach Infinity, toLong turns that into Long.MAX_VALUE, and the clamp below brings it
            // down to 18,000,000.
            if (useBackoff) {
                // Linear or exponential backoff.
                val backoff = if (backoffPolicy == BackoffPolicy.LINEAR) backoffDelay * attempt else
                    Math.scalb(backoffDelay.toFloat(), attempt -1).toLong()

                // Clamp backoffs to five hours.
                val clampedBackoff =
                    if (backoff > 18000000L) 18000000L else backoff

                // The clamped backoff is added to lastRunTime, so the result can still overflow if
                // lastRunTime is itself near Long.MAX_VALUE.
                return lastRunTime + clampedBackoff
            }
            // Here scheduledTime is Long.MAX_VALUE or isFlexible is false, and the second case
            // already returned. A first run starts at lastRunTime + flexInterval, and later runs
            // at lastRunTime + periodEnd.
            if (isFlexible) {
                val firstRunTime =
                    if (runAttempts == 0) lastRunTime + flexInterval
                    else lastRunTime + periodEnd
                // For example, lastRunTime 0, flexInterval 600,000, periodStart 300,000, periodEnd
                // 900,000 and runAttempts 0 give 600,000 + 600,000 = 1,200,000. With runAttempts
                // 2, the result is 900,000.
                if (periodStart != periodEnd && runAttempts == 0) {
                    return firstRunTime + (periodEnd - periodStart)
                }
                return firstRunTime
            }
            // -1 marks no last run, which pushes the time to the far future instead of computing
            // from a negative base.
            if (lastRunTime == -1L) {
                // Return the biggest time possible representable in milliseconds.
                return Long.MAX_VALUE
            }
            return lastRunTime + flexInterval
        }

        // min is tested before max, so when min > max any value below min returns min. NaN fails
        // both comparisons and is returned unchanged.
        @JvmStatic
        fun clampFloat(
            value: Float,
            min: Float,
            max: Float,
        ): Float {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        // Same order as clampFloat: a value below min returns min before max is considered. For
        // example, value 7 with range 0 to 5 gives 5, and value 3 with min 5 and max 1 gives 5.
        @JvmStatic
        fun clampInt(
            value: Int,
            min: Int,
            max: Int,
        ): Int = if (value >= min) {
            if (value <= max) {
                value
            } else {
                max
            }
        } else {
            min
        }

        // The log tag is the runtime simple class name of the receiver. From Java, the receiver is
        // passed as the first argument.
        @JvmStatic
        fun Any.logForObject(message: String) {
            DebugLog.debug(simpleName(this), message)
        }

        // Returns true when the strings are equal, or when this is one balanced pair of
        // parentheses around the whole text whose trimmed inside equals other. For example, "( abc
        // )" matches "abc", "((a))" matches "(a)" but not "a", "(a)(b)" never matches a different
        // string, and a null other is matched only by equality.
        @JvmStatic
        fun String.isWrappedEqual(other: String?): Boolean {
            if (this == other) return true
            val length = this.length
            // An empty receiver can only have matched through the equality test above.
            if (length == 0) return false
            // The text must start with '(' whose match is the very last character
            var brackets = 0
            for (count in 0 until length) {
                val ch = this[count]
                // Because the first character must be '(' and the depth reaching zero early
                // returns false, the depth never goes negative.
                if (count == 0 && ch != '(') return false
                if (ch == '(') {
                    brackets++
                } else if (ch == ')') {
                    brackets--
                    if (brackets == 0 && count != length - 1) return false
                }
            }

            // A leftover positive depth, such as for "((a)", means the outer bracket never closed
            // and the result is false. For "()", the inside is empty and matches only "".
            if (brackets == 0) {
                return this.substring(1, length - 1).trim() == other
            }

            return false
        }

        // Renders the view at its current size into a new ARGB_8888 bitmap. Calling it before
        // layout throws IllegalStateException, and a laid-out view of zero width or height makes
        // Bitmap.createBitmap throw.
        @JvmStatic
        fun drawToBitmap2(view: View) = if (view.isLaidOut) {
            val r = view.width
            val b = view.height
            val bitmap = Bitmap.createBitmap(r, b, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Shifting by minus the scroll offsets puts the visible scrolled region at the bitmap
            // origin instead of the content's top-left corner.
            canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            view.draw(canvas)
            bitmap
        } else {
            throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
        }

        // Behaves exactly like logForObject, tagging with the receiver's runtime simple class
        // name.
        @JvmStatic
        fun Any.logForObjectCopy(message: String) {
            DebugLog.debug(simpleName(this), message)
        }

        // Searches only the container's descendants: the container itself is never matched, and a
        // null or non-ViewGroup container gives null. Children are tried in index order, and the
        // first hit is returned.
        @JvmStatic
        fun findViewByIdRecursive(viewId: Int, container: View?): View? {
            if (container is ViewGroup) {
                for (i in 0 until container.childCount) {
                    // findViewById on each child checks that child and, for a ViewGroup, its whole
                    // subtree, which gives the recursion.
                    val found = container.getChildAt(i).findViewById<View>(viewId)
                    if (found != null) return found
                }
            }
            return null
        }
    }
}
