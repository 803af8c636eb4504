/*
 * Turns in-app message configuration JSON, read from an Android JsonReader, into Message objects
 * and silently drops entries that fail validation. readMessages walks an array of message objects
 * and reads each field into per-element local defaults. It parses nested Image, Bullets and Rules
 * inline, and handles PrimaryCTA and SecondaryCTA through readCallToAction. A Message is appended
 * only after its whole object has been consumed and checked. Every branch consumes exactly one
 * JSON value, including a JSON null, so the enclosing loop's next nextName() stays aligned.
 * Unknown keys are skipped everywhere except inside Rules, where any unknown key invalidates the
 * whole rule set.
 */
package app.inappmessage

import android.util.JsonReader
import android.util.JsonToken
import app.ad.webbridge.WebBridgeHelper
import app.community.FieldParser
import app.sync2.ProviderUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.io.IOException
import java.text.SimpleDateFormat
import schedule.HealingRule
import schedule.ParentingData
import schedule.PregnancyData
import schedule.ScheduleJsonParser
import schedule.TtcData

/**
 * Stateless: both readers work only on the JsonReader passed in, so one instance serves every
 * caller.
 */
object InAppMessageJsonParser {
    /**
     * Returns null for a JSON null or when Text is missing or empty. Link is optional and goes
     * through toZenneZoUrl only when present.
     */
    @Throws(IOException::class)
    fun readCallToAction(reader: JsonReader): CallToAction? {
        var callToAction: CallToAction? = null
        // Precondition: the reader is positioned at the value of a CTA key. A JSON null is
        // consumed by the else branch, so the caller's loop continues at the next name.
        if (reader.peek() !== JsonToken.NULL) {
            var text: String? = null
            var link: String? = null
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                if ("Text" == key) {
                    text = ProviderUtils.readString(reader, null)
                } else if ("Link" == key) {
                    link = ProviderUtils.readString(reader, null)
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            // A CTA needs visible text. {"Link":"x"} with no Text, or with Text "", yields null
            // and the link is discarded.
            if (!text.isNullOrEmpty()) {
                callToAction = CallToAction(text, if (link != null) ParcelWebUriUtils.toZenneZoUrl(link) else null)
            }
        } else {
            reader.skipValue()
        }
        return callToAction
    }

    /**
     * Reads an array of message objects and returns only those that pass the check at the end of
     * each element. It returns null when the value is JSON null, and an empty list when the array
     * is empty or every element is rejected. dateFormat is handed to the date reader for the
     * StartDate and EndDate of Rules.
     */
    @Throws(IOException::class)
    fun readMessages(
        reader: JsonReader,
        dateFormat: SimpleDateFormat?,
        webBridgeHelper: WebBridgeHelper
    ): ArrayList<Message>? {
        var messages: ArrayList<Message>? = null
        if (reader.peek() !== JsonToken.NULL) {
            messages = ArrayList()
            reader.beginArray()
            while (reader.hasNext()) {
                // Per-element defaults: a key missing from the JSON leaves its default, and a key
                // seen twice overwrites the earlier value.
                var id: String? = null
                var isEnabled = true
                var messageClass = 0
                var template: String? = "fullscreen"
                var priority = 0
                var displayCap = 1
                var headline: String? = null
                var image: Image? = null
                var text: String? = null
                var bullets: ArrayList<Bullet>? = null
                var primaryCTA: CallToAction? = null
                var secondaryCTA: CallToAction? = null
                var rules: Rules? = null
                var messageType: String? = null
                // A null array element is consumed here; id stays null, so the final check rejects
                // it and nothing is added.
                if (reader.peek() !== JsonToken.NULL) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val name = reader.nextName()
                        if (name != null) {
                            when (name) {
                                "Id" -> id = ProviderUtils.readString(reader, null)
                                "IsEnabled" -> isEnabled = ProviderUtils.readBoolean(reader, true)
                                "Level" -> messageClass = ProviderUtils.readInt(reader, 0)
                                "Template" -> template = ProviderUtils.readString(reader, "fullscreen")!!
                                "Priority" -> priority = ProviderUtils.readInt(reader, 0)
                                "DisplayCap" -> {
                                    // Clamped to at least 1, so DisplayCap 0 or -5 becomes 1.
                                    displayCap = ProviderUtils.readInt(reader, 1)
                                    if (displayCap < 1) displayCap = 1
                                }

                                "Headline" -> headline = ProviderUtils.readString(reader, null)
                                "Image" -> if (reader.peek() !== JsonToken.NULL) {
                                    // Used when the Image object lacks Type or ScaleType.
                                    var imageType: String? = "square_small"
                                    var scaleType: String? = "centerCrop"
                                    var imageUrl: String? = null
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        val imageProperty = reader.nextName()
                                        if (imageProperty != null) {
                                            when (imageProperty) {
                                                "Type" -> {
                                                    imageType = ProviderUtils.readString(reader, null)
                                                    // Only the two known sizes pass; any other value,
                                                    // e.g. "wide" or null, falls back to square_small.
                                                    if (!"square_small".equals(imageType) &&
                                                        !"square_big".equals(imageType)
                                                    ) {
                                                        imageType = "square_small"
                                                    }
                                                }
                                                "Url" -> imageUrl = ProviderUtils.readString(reader, null)
                                                "ScaleType" -> {
                                                    scaleType = ProviderUtils.readString(reader, null)
                                                    // Only centerCrop and centerInside are accepted;
                                                    // anything else, including null, becomes centerCrop.
                                                    if ("centerCrop" != scaleType &&
                                                        "centerInside" != scaleType
                                                    ) {
                                                        scaleType = "centerCrop"
                                                    }
                                                }
                                                else -> reader.skipValue()
                                            }
                                        } else {
                                            reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                    // Without a non-empty Url no image is built, so Type and
                                    // ScaleType on their own are discarded. A present URL is
                                    // passed through ParcelWebUriUtils before it is stored.
                                    if (!imageUrl.isNullOrEmpty()) {
                                        image = Image(imageType!!, ParcelWebUriUtils.toAgoraImageUrl(imageUrl), scaleType!!)
                                    } else {
                                        image = null
                                    }
                                } else {
                                    reader.skipValue()
                                    image = null
                                }

                                "Text" -> text = ProviderUtils.readString(reader, null)
                                "Bullets" -> if (reader.peek() !== JsonToken.NULL) {
                                    // A fresh list is made for each Bullets key, so a repeated key
                                    // replaces the earlier list instead of appending to it.
                                    bullets = ArrayList()
                                    reader.beginArray()
                                    while (reader.hasNext()) {
                                        var bullet: Bullet? = null
                                        if (reader.peek() !== JsonToken.NULL) {
                                            reader.beginObject()
                                            var title: String? = null
                                            var bulletText: String? = null
                                            while (reader.hasNext()) {
                                                val bulletProperty = reader.nextName()
                                                if ("Title" == bulletProperty) {
                                                    title = ProviderUtils.readString(reader, null)
                                                } else if ("Text" == bulletProperty) {
                                                    bulletText = ProviderUtils.readString(reader, null)
                                                } else {
                                                    reader.skipValue()
                                                }
                                            }
                                            reader.endObject()
                                            // A bullet is kept when either part is non-empty:
                                            // {"Title":"Sleep"} alone is kept with null text,
                                            // while {} or a null entry adds nothing.
                                            if (!title.isNullOrEmpty() || !bulletText.isNullOrEmpty()) {
                                                bullet = Bullet(title, bulletText)
                                            }
                                        } else {
                                            reader.skipValue()
                                        }
                                        if (bullet != null) bullets.add(bullet)
                                    }
                                    reader.endArray()
                                } else {
                                    reader.skipValue()
                                    bullets = null
                                }

                                "PrimaryCTA" -> primaryCTA = readCallToAction(reader)
                                "SecondaryCTA" -> secondaryCTA = readCallToAction(reader)
                                "MessageType" -> messageType = ProviderUtils.readString(reader, null)
                                "Rules" -> {
                                    // parsedRules turns false on any property this parser does not
                                    // know, which discards the whole Rules block. Long.MIN_VALUE
                                    // marks a date that was not read.
                                    var parsedRules = true
                                    var startDate = Long.MIN_VALUE
                                    var endDate = Long.MIN_VALUE
                                    var allowedCountries: ArrayList<String>? = null
                                    var appVersionRange: AppVersionRange? = null
                                    var pregnancyData: PregnancyData? = null
                                    var parentingData: ParentingData? = null
                                    var ttcData: TtcData? = null
                                    var healingRule: HealingRule? = null
                                    var isPregnancyMonthlyRecapDisplayed: Boolean? = null
                                    // "Rules": null leaves every value at its sentinel, so rules
                                    // ends up null and the message is rejected.
                                    if (reader.peek() !== JsonToken.NULL) {
                                        reader.beginObject()
                                        while (reader.hasNext()) {
                                            val property = reader.nextName()
                                            if (property != null) {
                                                // Each branch must consume exactly one value, so the
                                                // next nextName() reads the following property.
                                                when (property) {
                                                    "IsPregnancyMonthlyRecapDisplayed" ->
                                                        isPregnancyMonthlyRecapDisplayed = ProviderUtils.readNullableBoolean(reader)
                                                    "StartDate" ->
                                                        startDate = ScheduleJsonParser.readDate(reader, "InAppMessageConfigReader", dateFormat)
                                                    "EndDate" ->
                                                        endDate = ScheduleJsonParser.readDate(reader, "InAppMessageConfigReader", dateFormat)
                                                    "AllowedCountryCodes" ->
                                                        allowedCountries = ScheduleJsonParser.readCountries(reader) as ArrayList<String>?
                                                    "Pregnancy" ->
                                                        pregnancyData = ScheduleJsonParser.readPregnancy(reader, FieldParser.DEFAULT_PARSER)
                                                    "Parenting" ->
                                                        parentingData = ScheduleJsonParser.readParenting(reader)
                                                    "TTC" ->
                                                        ttcData = ScheduleJsonParser.readTtc(reader)
                                                    "Healing" ->
                                                        healingRule = ScheduleJsonParser.readHealing(reader)
                                                    "AppVersion" -> if (reader.peek() !== JsonToken.NULL) {
                                                        // Only the last "Android" entry counts
                                                        var androidParsed = true
                                                        // androidParsed is reset for every non-null Android
                                                        // entry. Only the entry that supplies the final
                                                        // range therefore decides whether an unknown
                                                        // property inside it invalidates the rules.
                                                        var androidRange: AppVersionRange? = null
                                                        reader.beginObject()
                                                        while (reader.hasNext()) {
                                                            if ("Android" == reader.nextName()) {
                                                                androidRange = null
                                                                if (reader.peek() !== JsonToken.NULL) {
                                                                    // Missing bounds give an open range: {"From":500}
                                                                    // gives 500..Int.MAX_VALUE, and {} gives
                                                                    // 0..Int.MAX_VALUE.
                                                                    var from = 0
                                                                    var to = Int.MAX_VALUE
                                                                    androidParsed = true

                                                                    reader.beginObject()
                                                                    while (reader.hasNext()) {
                                                                        val versionProperty = reader.nextName()
                                                                        if ("From" == versionProperty) {
                                                                            from = ProviderUtils.readInt(reader, 0)
                                                                        } else if ("To" == versionProperty) {
                                                                            to = ProviderUtils.readInt(reader, Int.MAX_VALUE)
                                                                        } else {
                                                                            reader.skipValue()
                                                                            // An unknown key inside Android marks the range as
                                                                            // unreliable. Keys beside Android, such as other
                                                                            // platforms, are skipped without that effect.
                                                                            androidParsed = false
                                                                        }
                                                                    }
                                                                    reader.endObject()
                                                                    androidRange = AppVersionRange(from, to)
                                                                } else {
                                                                    reader.skipValue()
                                                                }
                                                            } else {
                                                                reader.skipValue()
                                                            }
                                                        }
                                                        reader.endObject()
                                                        // A null or absent Android entry leaves
                                                        // appVersionRange null and cannot fail the rules.
                                                        if (androidRange != null) {
                                                            if (!androidParsed) parsedRules = false
                                                            appVersionRange = androidRange
                                                        }
                                                    } else {
                                                        reader.skipValue()
                                                    }

                                                    else -> {
                                                        // Unlike the message level, an unknown Rules
                                                        // property fails the whole block: {"Foo":1} among
                                                        // otherwise valid fields still yields rules = null.
                                                        parsedRules = false
                                                        reader.skipValue()
                                                    }
                                                }
                                            } else {
                                                parsedRules = false
                                                reader.skipValue()
                                            }
                                        }
                                        reader.endObject()
                                    } else {
                                        reader.skipValue()
                                    }

                                    // Rules are kept only when both dates were read and at least
                                    // one of the four stage data is present. A block with dates
                                    // and only AllowedCountryCodes gives null. AppVersion, the
                                    // country list and the recap flag stay optional.
                                    if (parsedRules &&
                                        startDate != Long.MIN_VALUE &&
                                        endDate != Long.MIN_VALUE &&
                                        (pregnancyData != null || parentingData != null || ttcData != null || healingRule != null)
                                    ) {
                                        rules = Rules(
                                            startDate, endDate, allowedCountries,
                                            appVersionRange, pregnancyData, parentingData, ttcData, healingRule,
                                            isPregnancyMonthlyRecapDisplayed
                                        )
                                    } else {
                                        rules = null
                                    }
                                }

                                else -> reader.skipValue()
                            }
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                } else {
                    reader.skipValue()
                }
                // A message is accepted only with a non-empty Id, Level 0, a Template of
                // fullscreen or bottom_sheet, and valid Rules. For example, Level 2 or Template
                // "banner" drops the message without error. IsEnabled false does not exclude a
                // message here.
                if (!id.isNullOrEmpty() &&
                    messageClass == 0 &&
                    ("fullscreen" == template ||
                            "bottom_sheet" == template) && rules != null
                ) {
                    // A missing or empty MessageType is stored as "unknown".
                    messages.add(
                        Message(
                            id, isEnabled, messageClass,
                            if (messageType.isNullOrEmpty()) "unknown" else messageType,
                            template, priority, displayCap, headline, image,
                            text, bullets, primaryCTA, secondaryCTA,
                            rules
                        )
                    )
                }
            }
            reader.endArray()
        } else {
            // A JSON null in place of the array is consumed and null is returned, which is
            // distinct from an empty list.
            reader.skipValue()
        }
        return messages
    }
}
