/*
 * Builds a pregnancy recap query from the command's parameters, reads the JSON reply into a Recap
 * of cards, and writes the outcome into a result Bundle. createBody picks the query slots from
 * type. processJsonResponse passes the body through parseRecapResponse and parseRecaps, then hands
 * the recap and any error codes to postResult, which chooses the status and stores the recap.
 * handleError only scans the error codes to choose the error status. The parcel constructor and
 * writeToParcel must keep the same field order, after the fields of the super class.
 */
package app.parcel

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import app.adapter.CommandRequest
import app.adapter.Present
import app.bridge.status.ResultStatus
import app.community.AbstractJsonCommand
import app.community.JsonCommand
import app.graphql.operation.PregnancyRecapQuery
import app.helpers.ConfigHelpers
import okhttp3.Response
import okhttp3.ResponseBody
import app.hooks.Hook
import app.sync2.JsonReaders.readString
import app.proxy.reflect.BadgeResolver
import com.zennezo.ui.feeding.ParcelCreator
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.io.IOException
import recap.RecapEntry as BaseEntry
import recap.BasicEntry
import recap.Bullet
import recap.CallToAction
import recap.ImageItem
import recap.ItemData
import recap.Media
import recap.MediaGroup
import recap.Recap
import recap.RecapComparator
import recap.RecapUtils
import recap.SecureImageItem
import recap.SummaryEntry

/**
 * Its fields are read-only once built and feed createBody, the parcel and equals/hashCode; nothing
 * in the response handling changes them.
 */
open class GetPregnancyRecap2Command : AbstractJsonCommand {
    @JvmField
    val type: Int
    /**
     * Sent as the week slot when type is 0 or 1; ignored for other types.
     */
    @JvmField
    val primaryValue: Int
    /**
     * Sent as the trimester slot only when type is 2.
     */
    @JvmField
    val secondaryValue: Int
    /**
     * Sent as the isTwins slot for every supported type.
     */
    @JvmField
    val enabled: Boolean
    /**
     * Sent unchanged as the babySize slot for every supported type; the parcel constructor
     * requires it to be non-null.
     */
    @JvmField
    val babySize: String

    constructor(
        account: Account,
        type: Int,
        primaryValue: Int,
        secondaryValue: Int,
        enabled: Boolean,
        babySize: String
    ) : super(account) {
        this.type = type
        this.primaryValue = primaryValue
        this.secondaryValue = secondaryValue
        this.enabled = enabled
        this.babySize = babySize
    }

    /**
     * Reads the fields in the same order writeToParcel writes them after the super class's data:
     * type, primaryValue, secondaryValue, enabled, babySize.
     */
    constructor(parcel: Parcel) : super(parcel) {
        type = parcel.readInt()
        primaryValue = parcel.readInt()
        secondaryValue = parcel.readInt()
        // The flag travels as an int, so any non-zero value reads back as true.
        enabled = parcel.readInt() != 0
        // A null string in the parcel makes requireNotNull throw IllegalArgumentException instead
        // of building a command with no size.
        babySize = requireNotNull(parcel.readString())
    }

    final override fun getUrlResId(): Int = 2132017301

    /**
     * Only the top-level "errors" array is read and every other key is skipped; the status written
     * depends on which error codes it holds.
     */
    final override fun handleError(
        status: Int,
        response: Response, entity: ResponseBody, out: Bundle
    ) {
        var newStatus = status
        val errors = ArrayList<String>()
        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(entity)
            reader.beginObject()
            while (reader.hasNext()) {
                val k = reader.nextName()
                if (k == "errors") {
                    RecapUtils.readErrorCodes(reader, errors)
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        } catch (e: Exception) {
            ResultStatus.ERROR.writeToBundle(status, out)
            return
        } finally {
            CommonUtils.closeQuietly(reader)
        }
        // A CONTENT_NOT_AVAILABLE code turns any incoming status into 404, for example 400 becomes
        // 404; without it the incoming status is kept.
        if (errors.contains("CONTENT_NOT_AVAILABLE")) {
            newStatus = 404
        }
        ResultStatus.ERROR.writeToBundle(newStatus, out)
    }

    /**
     * The success path: the parsed recap and error codes go to postResult, which sets the status
     * and stores the recap.
     */
    final override fun processJsonResponse(
        status: Int,
        response: Response,
        entity: ResponseBody,
        bundle: Bundle
    ) {
        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(entity)
            postResult(parseRecapResponse(reader), status, bundle)
        } catch (e: IllegalStateException) {
            logFailure("Unable to parse Pregnancy Recap response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } catch (e: AssertionError) {
            logFailure("Unable to parse Pregnancy Recap response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } finally {
            // The reader is closed on every path, including after a parse failure.
            CommonUtils.closeQuietly(reader)
        }
    }

    final override fun createHandler(): Hook =
        ConfigHelpers.buildDecoderChain(
            257,
            LinearDuration(this, 29)
        )

    /**
     * Maps type to the query: 0 or 1 asks for a week, 2 for a trimester, 3 for the whole
     * pregnancy. Any other type throws before a request is built.
     */
    override fun createBody(): CommandRequest {
        val babySize = this.babySize
        return when (type) {
            // The slots are week, entirePregnancy, trimester, isTwins (enabled) and babySize; an
            // unsent slot keeps the query's absent default.
            0, 1 -> PregnancyRecapQuery(
                week = Present(primaryValue),
                isTwins = Present(enabled),
                babySize = Present(babySize)
            )
            // For type 2 the week slot stays absent and only secondaryValue is sent, as the
            // trimester.
            2 -> PregnancyRecapQuery(
                trimester = Present(secondaryValue),
                isTwins = Present(enabled),
                babySize = Present(babySize)
            )
            // entirePregnancy is always sent as true here; primaryValue and secondaryValue are not
            // used.
            3 -> PregnancyRecapQuery(
                entirePregnancy = Present(true),
                isTwins = Present(enabled),
                babySize = Present(babySize)
            )
            else -> throw UnsupportedOperationException("Not supported uri with type=$type")
        }
    }

    /**
     * Expects the shape {"data": {"recaps": {"recaps": [...]}}, "errors": [...]}. A null data or
     * outer recaps value is skipped, so recap stays null, and any other key at each level is
     * skipped.
     */
    fun parseRecapResponse(reader: JsonReader): Pair<Recap?, List<String>> {
        var recap: Recap? = null
        val errors = ArrayList<String>()
        reader.beginObject()
        while (reader.hasNext()) {
            val k = reader.nextName()
            if (k == "data") {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // The outer "recaps" must be an object; a null value falls through to
                        // skipValue like an unknown key.
                        if (reader.nextName() == "recaps" && reader.peek() != JsonToken.NULL) {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                // If the inner object repeats the "recaps" key, the last parsed
                                // value replaces the earlier ones.
                                if (reader.nextName() == "recaps") {
                                    recap = parseRecaps(reader)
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
                } else {
                    reader.skipValue()
                }
            } else if (k == "errors") {
                RecapUtils.readErrorCodes(reader, errors)
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        // Both parts can be filled at once: a partial reply may carry a recap and error codes, and
        // postResult then looks only at the recap.
        return Pair(recap, errors)
    }

    @Throws(IOException::class)
    open fun parseRecaps(reader: JsonReader): Recap? {
        // A null array yields a null Recap, which postResult treats as a failure, while an empty
        // array yields a Recap with no entries, which postResult reports as 404 with SUCCESS.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        val entries = ArrayList<BaseEntry>()
        reader.beginArray()
        while (reader.hasNext()) {
            var entry: BaseEntry? = null
            // A null element in the card array is skipped and adds no entry.
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject()
                var cardId: String? = null
                // sortOrder stays 0 and template stays 0 when the card omits them; template 0
                // later drops the card.
                var sortOrder = 0
                var template = 0
                var headline: String? = null
                var subHeadline: String? = null
                var stat: String? = null
                var deck: String? = null
                var bullets: MutableList<Bullet>? = null
                var trackingTopic: String? = null
                var primaryCta: CallToAction? = null
                var secondaryCta: CallToAction? = null
                var media: MediaGroup? = null
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Each key is consumed exactly once. Unknown keys go to skipValue so the
                    // reader stays aligned with the next name.
                    when (name) {
                        "cardId" -> cardId = readString(reader, null)
                        "sortOrder" -> sortOrder = reader.nextInt()
                        "template" -> when (readString(reader, null)) {
                            "INTRO" -> template = 2
                            "STANDARD" -> template = 3
                            "SUMMARY" -> template = 4
                            else -> template = 0
                        }
                        "headline" -> headline = readString(reader, null)
                        "subHeadline" -> subHeadline = readString(reader, null)
                        "stat" -> stat = readString(reader, null)
                        "deck" -> deck = readString(reader, null)
                        "trackingTopic" -> trackingTopic = readString(reader, null)
                        "primaryCta" -> primaryCta = RecapUtils.readCallToAction(reader)
                        "secondaryCta" -> secondaryCta = RecapUtils.readCallToAction(reader)
                        "media" -> if (reader.peek() != JsonToken.NULL) {
                            val items = ArrayList<Media>()
                            reader.beginObject()
                            // Stays 0 when layoutType is missing or holds a value other than
                            // SINGLE (1) or USER_PHOTOS (2).
                            var layoutType = 0
                            while (reader.hasNext()) {
                                val mediaKey = reader.nextName()
                                if (mediaKey == "layoutType") {
                                    layoutType = when (readString(reader, null)) {
                                        "SINGLE" -> 1
                                        "USER_PHOTOS" -> 2
                                        else -> 0
                                    }
                                } else if (mediaKey == "items") {
                                    // A null items array gives a media group with no items,
                                    // provided the layout is known.
                                    if (reader.peek() != JsonToken.NULL) {
                                        reader.beginArray()
                                        while (reader.hasNext()) {
                                            var item: Media? = null
                                            if (reader.peek() != JsonToken.NULL) {
                                                reader.beginObject()
                                                var itemType: String? = null
                                                var secureImageId: String? = null
                                                var provider: String? = null
                                                var scaleType = 0
                                                var url: String? = null
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()) {
                                                        "scaleType" -> {
                                                            val scale = readString(reader, null)
                                                            // Only "FIT_CENTER" gives 1; "CENTER_CROP", a
                                                            // missing value or any other string gives 0.
                                                            scaleType = if (scale == "CENTER_CROP" || scale != "FIT_CENTER") 0 else 1
                                                        }
                                                        "provider" -> provider = readString(reader, null)
                                                        "url" -> url = readString(reader, null)
                                                        "type" -> itemType = readString(reader, null)
                                                        "secureImageId" -> secureImageId = readString(reader, null)
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                                // An IMAGE item needs a non-empty url, which is
                                                // passed through fixImageUrl first. A SECURE_IMAGE
                                                // item needs a non-empty secureImageId and the
                                                // provider SECURE_IMAGE_BC. Items that fail these
                                                // checks, or have any other type, are dropped.
                                                if (itemType == "IMAGE") {
                                                    if (!url.isNullOrEmpty()) {
                                                        item = ImageItem(ParcelWebUriUtils.fixImageUrl(url), scaleType)
                                                    }
                                                } else if (itemType == "SECURE_IMAGE" &&
                                                    !secureImageId.isNullOrEmpty() &&
                                                    provider == "SECURE_IMAGE_BC"
                                                ) {
                                                    // provider cannot be null here, since the condition
                                                    // above required it to equal SECURE_IMAGE_BC.
                                                    item = SecureImageItem(secureImageId, provider!!, scaleType)
                                                }
                                            } else {
                                                reader.skipValue()
                                            }
                                            if (item != null) {
                                                items.add(item)
                                            }
                                        }
                                        reader.endArray()
                                    } else {
                                        reader.skipValue()
                                    }
                                } else {
                                    reader.skipValue()
                                }
                            }
                            // The items gathered above are kept only together with a known layout.
                            reader.endObject()
                            // Media without a known layout is dropped
                            media = if (layoutType != 0) MediaGroup(layoutType, items) else null
                        } else {
                            // A null media value clears any media set by an earlier "media" key in
                            // the same card.
                            reader.skipValue()
                            media = null
                        }
                        "bullets" -> if (reader.peek() != JsonToken.NULL) {
                            val items = ArrayList<Bullet>()
                            reader.beginArray()
                            while (reader.hasNext()) {
                                var bullet: Bullet? = null
                                if (reader.peek() != JsonToken.NULL) {
                                    reader.beginObject()
                                    var text: String? = null
                                    while (reader.hasNext()) {
                                        if (reader.nextName() == "text") {
                                            text = readString(reader, null)
                                        } else {
                                            reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                    // A bullet whose text is missing or empty is dropped, so the
                                    // list holds only bullets with text.
                                    if (!text.isNullOrEmpty()) {
                                        bullet = Bullet(text)
                                    }
                                } else {
                                    reader.skipValue()
                                }
                                if (bullet != null) {
                                    items.add(bullet)
                                }
                            }
                            reader.endArray()
                            // A later "bullets" key in the same card replaces this list; a null
                            // value clears it.
                            bullets = items
                        } else {
                            reader.skipValue()
                            bullets = null
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // A card is kept only when its template is INTRO, STANDARD or SUMMARY and it has a
                // non-empty cardId. Otherwise everything read for it is discarded.
                if (template != 0 && !cardId.isNullOrEmpty()) {
                    // stat is parsed as HTML into the badge; a missing stat leaves the badge null.
                    val badge: CharSequence? = stat?.let { CommonUtils.fromHtml(it) }
                    // Newlines in the deck become <br> before images are stripped, so line breaks
                    // survive as HTML; for example "a\nb" becomes "a<br>b".
                    deck = CommonUtils.stripHtmlImages(deck?.replace("\n", "<br>"))
                    // INTRO builds a BasicEntry, STANDARD an ItemData with template 3, and SUMMARY
                    // a SummaryEntry.
                    when (template) {
                        2 -> entry = BasicEntry(
                            cardId, sortOrder, trackingTopic, headline,
                            subHeadline, badge, deck, secondaryCta, primaryCta, media
                        )
                        3 -> entry = ItemData(
                            cardId, sortOrder, 3, trackingTopic, headline,
                            subHeadline, badge, deck, secondaryCta,
                            primaryCta, media
                        )
                        // The summary card takes bullets instead of subHeadline and deck; a card
                        // without bullets gets an empty list.
                        4 -> entry = SummaryEntry(
                            cardId, sortOrder, trackingTopic, headline, badge,
                            bullets ?: emptyList(), secondaryCta, primaryCta, media
                        )
                        else -> throw UnsupportedOperationException(
                            "No entry for template=$template"
                        )
                    }
                }
            } else {
                reader.skipValue()
            }
            if (entry != null) {
                entries.add(entry)
            }
        }
        reader.endArray()
        // Entries are kept in array order unless there are at least two, in which case
        // RecapComparator decides the order.
        if (entries.size > 1) {
            entries.sortWith(RecapComparator())
        }
        return Recap(entries)
    }

    final override fun describeContents(): Int = 0

    /**
     * Two commands are equal only if they have the same runtime class, the super class's equality
     * holds, and all five fields match. hashCode combines the same fields, so the two stay
     * consistent.
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as GetPregnancyRecap2Command
        if (type != other.type) return false
        if (primaryValue != other.primaryValue) return false
        if (secondaryValue != other.secondaryValue) return false
        if (enabled != other.enabled) return false
        if (babySize != other.babySize) return false
        return true
    }

    final override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + type
        result = 31 * result + primaryValue
        result = 31 * result + secondaryValue
        result = 31 * result + enabled.hashCode()
        result = 31 * result + babySize.hashCode()
        return result
    }

    /**
     * The write order must match the parcel constructor's reads; reordering these calls would give
     * the rebuilt command mixed-up fields.
     */
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(type)
        dest.writeInt(primaryValue)
        dest.writeInt(secondaryValue)
        // writeBoolean stores the flag as an int, which the constructor reads back with readInt.
        dest.writeBoolean(enabled)
        dest.writeString(babySize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetPregnancyRecap2Command> = ParcelCreator(29)

        /**
         * Decides the result from the recap first. If there is a recap with cards, it is stored
         * under GetPregnancyRecap2Command.RECAP with SUCCESS and the incoming status. An empty
         * recap gives SUCCESS with 404. No recap gives ERROR, with 404 for CONTENT_NOT_AVAILABLE
         * and 500 otherwise.
         */
        @JvmStatic
        fun postResult(
            recapDataWithErrors: Pair<Recap?, List<String>>,
            status: Int, out: Bundle
        ) {
            val recap = recapDataWithErrors.first
            val errors = recapDataWithErrors.second
            if (recap != null) {
                if (recap.entries.isNotEmpty()) {
                    out.putParcelable("GetPregnancyRecap2Command.RECAP", recap)
                    ResultStatus.SUCCESS.writeToBundle(status, out)
                } else {
                    // An empty recap stores nothing under the RECAP key, so readers of the bundle
                    // must check the status before reading it.
                    ResultStatus.SUCCESS.writeToBundle(404, out)
                }
            } else {
                // Error codes matter only when the recap is null; for example
                // ["CONTENT_NOT_AVAILABLE"] gives 404, while ["OTHER"] or no codes give 500.
                val finalStatus = if (errors.contains("CONTENT_NOT_AVAILABLE")) {
                    404
                } else {
                    500
                }
                ResultStatus.ERROR.writeToBundle(finalStatus, out)
            }
        }
    }
}
