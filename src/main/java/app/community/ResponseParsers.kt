/*
 * Converts JSON API responses into app model objects. Most of the work streams through
 * android.util.JsonReader; a small JSONObject round trip handles survey ad-targeting parameters.
 * Most read methods expect the reader to sit on the value they consume and leave it just after
 * that value, which lets them nest: the user reader calls the child and TTC readers, the group
 * reader calls the category and member readers, and the message and topic readers share the
 * author-summary and reaction readers. Unknown keys are either skipped or, when a FieldParser is
 * passed, offered to it first. Most readers return null when required fields are missing, while
 * the survey reader throws InvalidSurveyException instead.
 */
package app.community

import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import app.account.AccountProfile
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.ContentGroup
import app.ads2.MemoryRecord
import app.ads2.NotificationSettings
import app.ads2.Pregnancy
import app.ads2.Reminder
import app.ads2.UserStatus
import androidx.collection.LongSparseArray
import app.error.MappingUtils
import app.feed.model.Attachment
import app.feed.model.Author
import app.feed.model.Group2
import app.feed.model.Message2
import app.feed.model.Metadata2
import app.feed.model.Report
import app.feed.model.Topic2
import app.feed.model.TopicTag
import app.forms.SwitchComparator
import app.log.CrashLog
import app.proxy.reflect.BadgeResolver
import app.sync2.ProviderUtils
import app.sync2.ProviderUtils.readBoolean
import app.sync2.ProviderUtils.readInt
import app.sync2.ProviderUtils.readLong
import app.sync2.ProviderUtils.readNullableBoolean
import app.sync2.ProviderUtils.readString
import com.zennezo.ui.EmptyEventListener
import com.zennezo.ui.survey.InvalidSurveyException
import com.zennezo.ui.survey.Rollups
import com.zennezo.ui.survey.Survey
import com.zennezo.ui.survey.SurveyItem
import com.zennezo.ui.survey.SurveyOption
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.ui.survey.SurveyResult
import com.zennezo.ui.survey.SurveyKey
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.EmptyPregnancyProgress
import com.zennezo.utils.ImageUrlCollector
import com.zennezo.utils.NoOpTagHandler
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import app.helpers.getParcelableCompat
import content.articles.ArticleCategory
import content.articles.ArticleImage
import content.articles.ArticleMeta
import content.articles.ArticleWidgetGroup
import content.articles.SocialLink
import models.Catalog
import models.Item
import models.Section
import models.Tag
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.LinkedList
import java.util.Locale

/**
 * Readers for JSON API responses.
 */
object ResponseParsers {
    @JvmField
    val LOCK = Any()
    /**
     * Comparator that readSurvey uses to sort a parsed survey's questions in place. The sort runs
     * after the questionsById index has been built.
     */
    @JvmField
    val QUESTION_ORDER = SwitchComparator(8)
    /**
     * Comparator that readSurvey uses to sort each question's options in place, right after the
     * questions themselves are sorted.
     */
    @JvmField
    val ANSWER_ORDER = SwitchComparator(9)
    /**
     * Deserializes [SurveyItem]'s from JSON array.
     * @param paramsArray which contains JSON array.
     * @return [List] of targeting parameters.
     */
    @JvmStatic
    fun parseTargetingParams(paramsArray: String?): List<SurveyItem> {
        // TextUtils.isEmpty treats null and "" alike, so both return the immutable
        // Collections.emptyList without touching the JSON parser. Callers must not add to the list
        // returned in this case or on a parse failure.
        if (TextUtils.isEmpty(paramsArray)) {
            return Collections.emptyList()
        }
        val items = ArrayList<SurveyItem>()
        try {
            // Expects the shape serializeTargetingParams writes: an object whose "params" array
            // holds objects with expDate, key and value, e.g.
            // {"params":[{"expDate":5000,"key":"k","value":"v"}]}. A missing "params", a missing
            // field in any entry or a non-object entry throws JSONException. One bad entry
            // therefore discards the whole list, not only itself.
            val paramsObj = JSONObject(paramsArray!!).getJSONArray("params")
            var i = 0
            val n = paramsObj.length()
            while (i < n) {
                val itemObj = paramsObj.getJSONObject(i)
                // getLong also accepts a numeric string and throws when the value cannot be
                // coerced. getString turns non-string values such as numbers into text.
                val item = SurveyItem(itemObj.getLong("expDate"),
                        itemObj.getString("key"),
                        itemObj.getString("value"))
                items.add(item)
                ++i
            }
        } catch (e: JSONException) {
            Log.e("SurveyAdTargetingParams",
                    "cannot deserialize targeting params: $paramsArray")
            return Collections.emptyList()
        }

        return items
    }

    /**
     * Serializes [SurveyItem]'s into JSON array.
     * @param items [List] of targeting parameters.
     * @return JSON array.
     */
    @JvmStatic
    fun serializeTargetingParams(items: List<SurveyItem>): String? {
        // An empty list yields null rather than an empty "params" array. parseTargetingParams
        // treats null input as empty, so the round trip still ends with an empty list.
        if (!items.isEmpty()) {
            try {
                val paramsObj = JSONArray()
                for (item in items) {
                    paramsObj.put(JSONObject()
                            .put("expDate", item.expDate)
                            .put("key", item.key)
                            .put("value", item.value))
                }
                return JSONObject().put("params", paramsObj).toString()
            } catch (e: JSONException) {
                // Any JSONException abandons the whole serialization and returns null, the same
                // value an empty list gives, so callers cannot tell the two cases apart.
                Log.e("SurveyAdTargetingParams",
                        "cannot serialize targeting params: $items")
                return null
            }

        }
        return null
    }
    /**
     * Retrieves previous retrieved user status information
     * @param data result object to retrieve data from
     * @return [UserStatus] object.
     */
    @JvmStatic
    fun getParcelFromBundle(data: Bundle?): UserStatus? {
        // A null bundle short-circuits the safe call and returns null. Otherwise the value stored
        // under UserStatusCommand.DATA_KEY is read as a UserStatus.
        return data?.getParcelableCompat<UserStatus>(UserStatusCommand.DATA_KEY, UserStatus::class.java)
    }
    /**
     * Sanity check for targeting parameter validity, based on predicate
     * and expiration date.
     * @param param to check.
     * @return true if parameter is active, false otherwise.
     */
    @JvmStatic
    fun isActiveTargetingParam(param: SurveyItem?): Boolean {
        // All three conditions must hold: the item is non-null, its expDate is strictly after the
        // current wall-clock time in epoch milliseconds, and its key is non-empty. With now at
        // 1000, expDate 1000 is already inactive, while expDate 1001 with key "k" is active. The
        // value is not checked, so an entry with an empty value can still be active.
        return param != null && param.expDate > System.currentTimeMillis() && !TextUtils.isEmpty(param.key)
    }

    /**
     * Reads one child or pregnancy object into a Child. readUserV2 calls it for each pregnancy and
     * then tests the resulting birthday against Long.MIN_VALUE to decide whether to keep that
     * pregnancy.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readChildV2(reader: JsonReader, ads2: FieldParser): Child {
        var pregnancyId: String? = null
        var name: String? = null
        var serverUid: String? = null
        var skinToneId: String? = null
        // The sentinels are Long.MIN_VALUE for dates that were not sent, -1 for an unsent legacy
        // id, and "unknown" or 0 for the coded fields. Every field of the returned Child is
        // therefore set, even for an empty object.
        var gender = "unknown"
        var serverId = -1L
        var dueDate = Long.MIN_VALUE
        // Defaults to true, so a child whose IsLoss key is absent ends up with isLive true.
        var isDateOfLoss = true
        var dateOfLoss = Long.MIN_VALUE
        var relationship = 0
        var experience = 0
        var isIdReported = false
        var isFirstPregnancy = false
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (key) {
                "RelationshipToChild" -> {
                    val relation = readString(reader, null)

                    // Unrecognized relationship strings are logged through CrashLog and mapped to
                    // 0, the same code a missing or empty value gets, so a new server value never
                    // stops parsing. Example: "Grandparent" gives 3, while "Aunt" gives 0 plus a
                    // log entry.
                    when {
                        TextUtils.isEmpty(relation) -> {
                            relationship = 0
                        }
                        "Dad" == relation -> {
                            relationship = 2
                        }
                        "Mom" == relation -> {
                            relationship = 1
                        }
                        "Other" == relation -> {
                            relationship = 4
                        }
                        "Grandparent" == relation -> {
                            relationship = 3
                        }
                        else -> {
                            CrashLog.logError("ChildV2Reader",
                                    "Unsupported relationship: $relation")
                            relationship = 0
                        }
                    }
                }
                "IsLoss" -> {
                    // IsLoss is inverted on read: true from the server stores false here and ends
                    // up as isLive false.
                    isDateOfLoss = !readBoolean(reader, false)
                }
                "ChildId" -> {
                    serverUid = readString(reader, null)
                }
                "ExpectedDueDate" -> {
                    dueDate = readLong(reader, Long.MIN_VALUE)
                }
                "FirstPregnancy" -> {
                    isFirstPregnancy = readBoolean(reader, false)
                }
                "Name" -> name = readString(reader, null)
                "PregnancyId" -> pregnancyId = readString(reader, null)
                "SkinToneId" -> {
                    skinToneId = readString(reader, null)
                }
                "SelfReportedBirth" -> {
                    isIdReported = readBoolean(reader, false)
                }
                "ActualBirthDate" -> {
                    // Any ActualBirthDate other than Long.MIN_VALUE sets both birthday and
                    // hasReportedBirth below.
                    dateOfLoss = readLong(reader, Long.MIN_VALUE)
                }
                "LegacyID" -> {
                    serverId = readLong(reader, -1L)
                }
                "BirthExperience" -> {
                    val value = readString(reader, null)
                    // BirthExperience maps to codes 1 to 6. Empty and unrecognized values both
                    // become 0, and unrecognized ones are also logged.
                    experience = when {
                        TextUtils.isEmpty(value) -> 0
                        "VaginalBirth" == value -> 1
                        "PartnerGaveBirth" == value -> 4
                        "UsedSurrogate" == value -> 6
                        "VBAC" == value -> 3
                        "CSection" == value -> 2
                        "Adopted" == value -> 5
                        else -> {
                            CrashLog.logError("ChildV2Reader",
                                    "Unsupported birth experience: $value")
                            0
                        }
                    }
                }
                "Gender" -> {
                    val value = readString(reader, null)
                    // Gender becomes "m", "f" or "unknown". "Undefined", "Unknown", empty and
                    // unrecognized values all collapse to "unknown", and only the unrecognized
                    // ones are logged.
                    gender = when {
                        TextUtils.isEmpty(value) -> "unknown"
                        "Male" == value -> "m"
                        "Female" == value -> "f"
                        "Undefined" == value || "Unknown" == value -> "unknown"
                        else -> {
                            CrashLog.logError("ChildV2Reader", "Unsupported gender: $value")
                            "unknown"
                        }
                    }
                }
                else -> if (!ads2.parseField(reader, key)) {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: ExpectedDueDate 500 with ActualBirthDate 700 gives birthday 700,
        // expectedBirthday 500 and hasReportedBirth true. Without ActualBirthDate, birthday is 500
        // and hasReportedBirth is false. With neither, birthday stays Long.MIN_VALUE.
        val hasDateOfLoss = dateOfLoss != Long.MIN_VALUE
        val child = Child()

        child.serverId = serverId
        // A missing or empty ChildId falls back to PregnancyId. When both are absent, serverUid is
        // null.
        child.serverUid = if (TextUtils.isEmpty(serverUid)) pregnancyId else serverUid
        child.pregnancyId = pregnancyId
        child.birthday = if (hasDateOfLoss) dateOfLoss else dueDate
        child.expectedBirthday = dueDate
        child.isLive = isDateOfLoss
        child.hasReportedBirth = hasDateOfLoss
        // fall back to the default baby label
        child.name = ProviderUtils.firstNonEmpty(name, AccountProfile.babyLabel(hasDateOfLoss))
        child.gender = gender
        child.relationship = relationship
        child.birthExperience = experience
        child.isUserReportedBirth = isIdReported
        child.isFirstPregnancy = isFirstPregnancy
        child.fetalSkinToneId = skinToneId
        return child
    }

    /**
     * Reads one memory object. A JSON null is consumed with skipValue so the caller's reader stays
     * aligned, and since memoryId is then still null the method returns null. A real object also
     * yields null when MemoryId is missing or empty.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readMemory(reader: JsonReader): MemoryRecord? {
        var name: String? = null
        var memoryId: String? = null
        var childId: String? = null
        var updatedAt = Long.MIN_VALUE
        var dateCreated = Long.MIN_VALUE
        var reminderDate = Long.MIN_VALUE
        // Defaults to true. The server's Disabled flag is inverted into it, so Disabled true
        // stores false.
        var isMemoryEnabled = true

        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "MemoryId" -> memoryId = readString(reader, null)
                    "ChildId" -> childId = readString(reader, null)
                    "DateModified" -> updatedAt = readLong(reader, Long.MIN_VALUE)
                    "Name" -> name = readString(reader, null)
                    "DateToRemember" -> reminderDate = readLong(reader, Long.MIN_VALUE)
                    "DateCreated" -> dateCreated = readLong(reader, Long.MIN_VALUE)
                    "Disabled" -> isMemoryEnabled = !readBoolean(reader, false)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
        // check if this object is valid
        if (!TextUtils.isEmpty(memoryId)) {
            val memory = MemoryRecord()

            memory.serverUid = memoryId
            memory.serverChildUid = childId
            memory.name = name
            memory.dateToRemember = reminderDate
            memory.dateCreated = dateCreated
            memory.dateModified = updatedAt
            memory.memoryEnabled = isMemoryEnabled
            // Marks records built from a memory object the server sent. The artificial records
            // readUserV2 creates for lost children leave this flag unset.
            memory.userMemoryReported = true

            return memory
        }
        return null
    }

    @JvmStatic
    fun readUserV2(reader: JsonReader, ads2: FieldParser,
                   out: LinkedHashMap<String, String?>): Pregnancy? {
        val user = Pregnancy()
        val memories = LinkedList<MemoryRecord>()
        reader.beginObject()
        var primaryMemory: String? = null
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (key) {
                "DateModified" -> {
                    // The value is stored as decimal text, so when readLong falls back to
                    // Long.MIN_VALUE, that number's text is stored rather than the key being left
                    // out.
                    out["up_date_modified"] = readLong(reader, Long.MIN_VALUE).toString()
                }
                "UserId" -> user.name = readString(reader, null)
                "Identifiers" -> if (reader.peek() != JsonToken.NULL) {
                    // index switches to 1 after the first email identifier with a non-empty value,
                    // and every later identifier is then skipped whole. Identifiers of other types
                    // that come before it are read and ignored. For entries {phone, email a, email
                    // b}, pregnancyId becomes a.
                    var index = 0
                    reader.beginObject()
                    while (reader.hasNext()) {
                        reader.nextName()// skip identifier object key

                        if (index == 0) {
                            var type: String? = null
                            var value: String? = null
                            reader.beginObject()
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "IdentifierType" -> type = readString(reader, null)
                                    "Identifier" -> value = readString(reader, null)
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            // only the first email identifier is taken
                            if ("email".equals(type, true) && !TextUtils.isEmpty(value)) {
                                user.pregnancyId = value
                                index = 1
                            }
                        } else {
                            // skip identifier
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                } else {
                    reader.skipValue()
                }
                "AllowThirdPartyMarketing" -> {
                    // The result is stored as "true", "false" or null. A null still creates the
                    // key in out, with a null value, which the String? value type allows.
                    out["up_ads_optin"] = readNullableBoolean(reader)?.toString()
                }
                "DateCreated" -> {
                    user.expectedBirthday = readLong(reader, Long.MIN_VALUE)
                }
                "TTC" -> readTtc(reader, user)
                "Pregnancies" -> if (reader.peek() != JsonToken.NULL) {
                    // Collects the children of every accepted pregnancy and replaces user.children
                    // after the loop. A JSON null Pregnancies goes to the else branch and leaves
                    // user.children untouched.
                    val children = LinkedList<Child>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // Each key of the Pregnancies object is a pregnancy id, and its value is a
                        // pregnancy object read by readChildV2.
                        val pregnancyId = reader.nextName()
                        val pregnancyChildren = LinkedList<Child>()
                        val pregnancyMemories = LinkedList<MemoryRecord>()
                        // The window starts with every time at Long.MIN_VALUE and complete set to
                        // true. These values reach the memories below unless the
                        // PregnancyFieldParser changes them while readChildV2 hands it unknown
                        // keys; the same parser receives the two per-pregnancy lists.
                        val healing = TimeWindow()
                        healing.startTime = Long.MIN_VALUE
                        healing.endTime = Long.MIN_VALUE
                        healing.lastModified = Long.MIN_VALUE
                        healing.complete = true

                        // read pregnancy
                        val child = readChildV2(reader, PregnancyFieldParser(pregnancyMemories, pregnancyChildren, healing))

                        // The Child returned by readChildV2 describes the pregnancy itself and is
                        // never added to children. Its ids are forced to the object key,
                        // overriding any ChildId or PregnancyId inside, and its fields are then
                        // copied onto the pregnancy's own children below.
                        child.serverUid = pregnancyId
                        child.pregnancyId = pregnancyId

                        val dueDate = child.birthday

                        // A pregnancy with no date at all, or with an empty key, is dropped whole
                        // together with its children and memories. Here birthday is
                        // ActualBirthDate when present and ExpectedDueDate otherwise.
                        if (dueDate != Long.MIN_VALUE && !TextUtils.isEmpty(pregnancyId)) {
                            val expectedDate = child.expectedBirthday
                            val isIdReported = child.hasReportedBirth
                            val isUserIdReported = child.isUserReportedBirth
                            val isDateOfLoss = child.isLive
                            val isFirstPregnancy = child.isFirstPregnancy
                            // index child by uid
                            val indexByUid = HashMap<String?, Long>()
                            // sync with pregnancy children
                            for (pregnancyChild in pregnancyChildren) {
                                // Children keep their own dates when they have them and otherwise
                                // inherit the pregnancy's. Example: with a pregnancy birthday of
                                // 900, a child at Long.MIN_VALUE gets 900, while a child at 950
                                // keeps 950. The two reported-birth flags and the first-pregnancy
                                // flag are always overwritten from the pregnancy.
                                pregnancyChild.pregnancyId = pregnancyId
                                // sync due date if child has own one
                                if (pregnancyChild.birthday == Long.MIN_VALUE) {
                                    pregnancyChild.birthday = dueDate
                                }
                                if (pregnancyChild.expectedBirthday == Long.MIN_VALUE) {
                                    pregnancyChild.expectedBirthday = expectedDate
                                }
                                pregnancyChild.hasReportedBirth = isIdReported
                                pregnancyChild.isUserReportedBirth = isUserIdReported
                                pregnancyChild.isFirstPregnancy = isFirstPregnancy
                                // A loss on the pregnancy marks every child as not live, but a
                                // live pregnancy never turns a lost child back to live.
                                if (!isDateOfLoss) {
                                    pregnancyChild.isLive = false
                                }

                                children.add(pregnancyChild)
                                // Records each child's final birthday after inheritance; a
                                // duplicate uid overwrites the earlier entry. The map is read
                                // below to compute timeOfLoss for each memory.
                                indexByUid[pregnancyChild.serverUid] = pregnancyChild.birthday
                            }

                            // Every child that is not live ends up with at least one memory. The
                            // labelled continue moves to the next child as soon as an existing
                            // memory points at its uid. Otherwise an empty MemoryRecord carrying
                            // only the child uid is added. Live children get no artificial memory.
                            childLoop@ for (pregnancyChild in pregnancyChildren) {
                                if (!pregnancyChild.isLive) {
                                    for (memory in pregnancyMemories) {
                                        if (pregnancyChild.serverUid == memory.serverChildUid) {
                                            continue@childLoop
                                        }
                                    }
                                    // if not found - create artificial memory
                                    val replacement = MemoryRecord()

                                    replacement.serverChildUid = pregnancyChild.serverUid
                                    pregnancyMemories.add(replacement)
                                }
                            }
                            // When the window has a start time, that value becomes timeOfLoss for
                            // every memory of the pregnancy, and the per-child calculation below
                            // is skipped.
                            val isTimeWindowSet = healing.startTime != Long.MIN_VALUE
                            for (memory in pregnancyMemories) {
                                var timeOfLoss = healing.startTime
                                if (!isTimeWindowSet) {
                                    // A memory whose child uid is not in the map, including one
                                    // that names no child, finds no birthday. It takes the
                                    // fallback: 1 when the birth was reported, Long.MIN_VALUE
                                    // otherwise.
                                    val timestamp: Long = indexByUid[memory.serverChildUid] ?: Long.MIN_VALUE

                                    if (timestamp != Long.MIN_VALUE) {
                                        var time = healing.endTime
                                        if (time != Long.MIN_VALUE) {
                                            // With a reported birth, timeOfLoss is the window end
                                            // minus the child's birthday. Example: birthday 1000
                                            // and end 1500 give 500. An end at or before the
                                            // birthday, say 900, is logged and pushed to 1001,
                                            // giving 1, so the result is always at least 1.
                                            if (isIdReported) {
                                                // sanity check
                                                if (time <= timestamp) {
                                                    time = timestamp + 1L
                                                    CrashLog.logError("HealingUtils", "Child birth date in the future")
                                                }
                                                timeOfLoss = time - timestamp
                                            } else {
                                                // Without a reported birth, the timeline from the
                                                // child's birthday to the window end is passed to
                                                // MappingUtils.getPageCount with 7. The count is
                                                // then offset and scaled to give timeOfLoss.
                                                val expectedWeek = MappingUtils.getPageCount(
                                                        if (timestamp != Long.MIN_VALUE) PregnancyTimeline(timestamp, time)
                                                        else EmptyPregnancyProgress.INSTANCE, 7)
                                                timeOfLoss = (expectedWeek - 42) * 604800000L
                                            }
                                        } else {
                                            timeOfLoss = if (isIdReported) 1L else Long.MIN_VALUE
                                        }
                                    } else {
                                        timeOfLoss = if (isIdReported) 1L else Long.MIN_VALUE
                                    }
                                }
                                // sync with pregnancy data
                                memory.serverPregnancyUid = pregnancyId
                                // Every memory of the pregnancy, server-sent or artificial, gets
                                // the pregnancy uid, the computed timeOfLoss and the window flags.
                                // userHealingReported is true only when the window has a start
                                // time.
                                memory.timeOfLoss = timeOfLoss
                                memory.userHealingReported = isTimeWindowSet
                                memory.healingActive = healing.complete

                                // Dates missing on the memory fall back to the window: dateCreated
                                // takes its end time and dateModified its lastModified. Either may
                                // still be Long.MIN_VALUE.
                                if (memory.dateCreated == Long.MIN_VALUE) {
                                    memory.dateCreated = healing.endTime
                                }
                                if (memory.dateModified == Long.MIN_VALUE) {
                                    memory.dateModified = healing.lastModified
                                }
                            }

                            // Only memories of accepted pregnancies are kept; they become
                            // user.pregnancies once the user passes the final check.
                            memories.addAll(pregnancyMemories)
                        }
                    }
                    reader.endObject()
                    user.children = children.toTypedArray()
                } else {
                    reader.skipValue()
                }
                "WteId" -> {
                    // Uses nextLong directly, so a JSON null or a non-numeric string throws
                    // instead of falling back. user.localId must differ from -1 at the end for the
                    // user to be returned.
                    user.localId = reader.nextLong()
                }
                "AllowThirdPartyDataSharing" -> {
                    out["up_leadgen_optin"] = readNullableBoolean(reader)?.toString()
                }
                "UserProfile" -> if (reader.peek() != JsonToken.NULL) {
                    // Address parts go into user.settings and the rest onto user fields. birthType
                    // is derived from three of the address parts once the whole profile object has
                    // been read.
                    val settings = user.settings
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "MailingState" -> settings.state = readString(reader, null)
                            "LastName" -> user.locale = readString(reader, null)
                            "CountryOfOrigin" -> user.thumbnailUrl = readString(reader, null)
                            "StateOfResidence" -> user.imageUrl = readString(reader, null)
                            "DisplayName" -> user.uid = readString(reader, null)
                            "MailingPostalCode" -> settings.postalCode = readString(reader, null)
                            "SkinToneId" -> user.fetalSkinToneId = readString(reader, null)
                            "MailingAddress1" -> settings.line1 = readString(reader, null)
                            "MailingAddress2" -> settings.line2 = readString(reader, null)
                            "BirthDate" -> user.birthday = readLong(reader, Long.MIN_VALUE)
                            "LastLostPregnancyId" -> primaryMemory = readString(reader, null)
                            "MailingZip" -> settings.zip = readString(reader, null)
                            "AgeGroup" -> out["up_age_group"] = readString(reader, null)
                            "MailingCity" -> settings.city = readString(reader, null)
                            "IsTryingToConcieve" -> {
                                // Shares the lazily created ConceptionAttempt with readTtc.
                                // Whichever of TTC and this key comes first creates user.owner and
                                // the other reuses it, so key order does not matter.
                                val conception = user.owner ?: ConceptionAttempt().also { user.owner = it }
                                conception.active = readBoolean(reader, false)
                            }
                            "Gender" -> {
                                val gender = readString(reader, null)
                                // status stays null for empty or unrecognized genders, which are
                                // also logged. user.status is assigned even then, replacing any
                                // earlier value with null.
                                var status: String? = null
                                when {
                                    TextUtils.isEmpty(gender) -> {
                                        CrashLog.logError("UserV2Reader", "Unsupported gender: $gender")
                                    }
                                    "Male" == gender -> status = "m"
                                    "Female" == gender -> status = "f"
                                    gender == "Undefined" -> status = "f"
                                    else -> {
                                        CrashLog.logError("UserV2Reader", "Unsupported gender: $gender")
                                    }
                                }

                                user.status = status
                            }
                            "FirstName" -> user.region = readString(reader, null)
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()

                    // Computed only when UserProfile is a non-null object, and only after all its
                    // keys are read, so the address parts are final whatever their order.
                    user.birthType = ProviderUtils.allNonEmpty(
                            settings.line1, settings.city, settings.state)
                } else {
                    reader.skipValue()
                }
                else -> if (!ads2.parseField(reader, key)) {
                    reader.skipValue()
                }
            }

        }
        reader.endObject()
        // The user is accepted only with a localId other than -1, a non-empty UserId and an email
        // identifier. Otherwise null is returned, while the entries already written to out stay
        // there.
        if (user.localId != -1L && !TextUtils.isEmpty(user.name)
                && !TextUtils.isEmpty(user.pregnancyId)) {
            user.pregnancies = memories.toTypedArray()
            // determine primary memory
            if (!TextUtils.isEmpty(primaryMemory)) {
                // The first memory whose pregnancy uid equals LastLostPregnancyId becomes primary.
                // With no match, or no id, primary is left unset by this method. Both return paths
                // give back the same user object.
                for (memory in user.pregnancies) {
                    if (primaryMemory == memory.serverPregnancyUid) {
                        user.primary = memory
                        return user
                    }
                }
            }
            return user
        }
        return null
    }

    /**
     * All three flags default to 1, so a missing or null Settings object, or an absent key, keeps
     * 1. Each flag that is read stores 1 when the boolean is false and 0 when it is true; for
     * example, IsOnReplyEnabled true gives reply 0. nextBoolean throws on a null value inside
     * Settings.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readSettings(reader: JsonReader): NotificationSettings {
        val settings = NotificationSettings()
        settings.reply = 1
        settings.comment = 1
        settings.bookmarks = 1

        reader.beginObject()
        while (reader.hasNext()) {
            // Only "Settings" is read, and every other top-level key is skipped. nextName has
            // already consumed the key either way. The && means peek runs only after the name
            // matched, and a null Settings falls to skipValue.
            if ("Settings" == reader.nextName() && reader.peek() != JsonToken.NULL) {
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    when (key) {
                        "IsOnReplyEnabled" -> settings.reply = if (!reader.nextBoolean()) 1 else 0
                        "IsOnDiscussionCommentEnabled" -> settings.comment = if (!reader.nextBoolean()) 1 else 0
                        "IsOnBookmarkedDiscussionCommentEnabled" -> settings.bookmarks = if (!reader.nextBoolean()) 1 else 0
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return settings
    }

    /**
     * Reads an author object into ArticleCategory and returns null unless FirstName, LastName and
     * ImageUrl are all non-empty. It does not check for a JSON null first, and beginObject throws
     * IllegalStateException on one.
     */
    @JvmStatic
    fun readAuthor(reader: JsonReader): ArticleCategory? {
        var socialLinks = ArrayList<SocialLink>()
        reader.beginObject()
        var uid: String? = null
        var modifiedAt: String? = null
        var prefix: String? = null
        var suffix: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var middleName: String? = null
        var title: String? = null
        var mail: String? = null
        var about: String? = null
        var site: String? = null
        var imageUrl: String? = null
        var isReviewer = false
        var isEnabled = false
        var credentials: String? = null
        var specialty: String? = null
        var organization: String? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "DateModified" -> modifiedAt = readString(reader, null)
                "Prefix" -> prefix = readString(reader, null)
                "Suffix" -> suffix = readString(reader, null)
                "SocialProfiles" -> {
                    // clear current social links
                    socialLinks = ArrayList()
                    // A second SocialProfiles key replaces the earlier list rather than adding to
                    // it. beginArray throws on a null value, so the key must hold an array.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.beginObject()

                        val linkBuilder = SocialLink()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "Url" -> linkBuilder.url = readString(reader, null)
                                "Name" -> linkBuilder.name = readString(reader, null)
                                else -> reader.skipValue()
                            }
                        }
                        val link = linkBuilder
                        // add if link is properly populated
                        if (!TextUtils.isEmpty(link.name) && !TextUtils.isEmpty(link.url)) {
                            // Links missing either Name or Url are dropped. endObject still runs
                            // right after, so the reader stays aligned either way.
                            socialLinks.add(link)
                        }
                        reader.endObject()
                    }
                    reader.endArray()
                }
                "LastName" -> lastName = readString(reader, null)
                "ImageUrl" -> imageUrl = readString(reader, null)
                "isAuthorBioPageActive" -> isEnabled = readBoolean(reader, false)
                "ProfessionalTitle" -> title = readString(reader, null)
                "Id" -> uid = readString(reader, null)
                "Email" -> mail = readString(reader, null)
                "ProfileUrl" -> site = readString(reader, null)
                "IsReviewer" -> isReviewer = readBoolean(reader, false)
                "MiddleName" -> middleName = readString(reader, null)
                "Biography" -> about = readString(reader, null)
                "FirstName" -> firstName = readString(reader, null)
                "Credentials" -> credentials = readString(reader, null)
                "Specialty" -> specialty = readString(reader, null)
                "Organization" -> organization = readString(reader, null)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // create new author
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(imageUrl)) {
            // A missing or empty Id becomes the string "-1", and middle name and suffix become ""
            // instead of null. The other optional fields may stay null on the returned category.
            val actualUid = if (TextUtils.isEmpty(uid)) (-1L).toString() else uid!!
            val actualMidName = if (TextUtils.isEmpty(middleName)) "" else middleName
            val actualSuffix = if (TextUtils.isEmpty(suffix)) "" else suffix

            val category = ArticleCategory(actualUid)
            category.firstName = firstName
            category.lastName = lastName
            category.middleName = actualMidName
            category.email = mail
            category.biography = about
            // Both urls pass through the ParcelWebUriUtils converters before storing; the raw
            // server values are not kept.
            category.profileUrl = ParcelWebUriUtils.toZenneZoUrl(site)
            category.imageUrl = ParcelWebUriUtils.toAgoraImageUrl(imageUrl)
            category.prefix = prefix
            category.suffix = actualSuffix
            category.professionalTitle = title
            category.dateModified = modifiedAt
            category.isReviewer = isReviewer
            category.isAuthorBioPageActive = isEnabled
            category.socialProfiles = socialLinks
            category.credentials = credentials
            category.specialty = specialty
            category.organization = organization

            return category
        }
        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readImage(reader: JsonReader): ArticleImage? {
        reader.beginObject()
        // MediaTagName maps "Primary" to 0, "Secondary" to 1, and anything else, including empty,
        // to 2. A missing MediaTagName key keeps this initial 0, so such an image is typed like
        // "Primary".
        var type = 0
        var uid: String? = null
        var imageUrl: String? = null
        var imageLinkUrl: String? = null
        var imageCredit: String? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "MediaTagName" -> {
                    val tag = readString(reader, null)
                    when {
                        TextUtils.isEmpty(tag) -> type = 2
                        "Secondary" == tag -> type = 1
                        "Primary" == tag -> type = 0
                        else -> type = 2
                    }
                }
                "UID" -> uid = readString(reader, null)
                "Url" -> imageUrl = readString(reader, null)
                "ImageLink" -> imageLinkUrl = readString(reader, null)
                "Credit" -> imageCredit = readString(reader, null)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // create image by parsed parameters
        if (TextUtils.isEmpty(imageUrl)) {
            // An image without Url is discarded, even when its other fields were read.
            return null
        }
        val image = ArticleImage()
        image.credit = imageCredit
        image.url = ParcelWebUriUtils.toAgoraImageUrl(imageUrl)
        image.link = ParcelWebUriUtils.toZenneZoUrl(imageLinkUrl)
        image.mediaUid = uid
        image.imageType = type
        return image
    }

    /**
     * Creates article widget group from specified JSON object
     * @param reader The reader
     * @param active Flag indicating whether group is active or not
     * @return widget group or `null` if unable to initialize group
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readLinkList(reader: JsonReader, active: Boolean): ArticleWidgetGroup? {
        var uid: String? = null
        var widgetName: String? = null
        var widgetTitle: String? = null
        val links = ArrayList<ArticleMeta>()

        // Header, id, name and links can come in any order. Links are validated one at a time, and
        // the group is rejected only when none of them survive.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "Header" -> widgetTitle = readString(reader, null)
                "LinkListID" -> uid = readString(reader, null)
                "Name" -> widgetName = readString(reader, null)
                "Links" -> {
                    // start reading links
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.beginObject()
                        var linkTitle: String? = null
                        var linkUrl: String? = null
                        var linkNote: String? = null
                        var linkCategory: String? = null
                        while (reader.hasNext()) {
                            val name = reader.nextName()
                            when (name) {
                                "ImageUrl" -> {
                                    // A null or empty ImageUrl passes the check and is handed to
                                    // toAgoraImageUrl; only a value beginning with "#" leaves
                                    // linkCategory null.
                                    val imageType = readString(reader, null)
                                    // values starting with '#' are not image urls
                                    if (TextUtils.isEmpty(imageType) || !imageType!!.startsWith("#")) {
                                        linkCategory = ParcelWebUriUtils.toAgoraImageUrl(imageType)
                                    }
                                }
                                "Description" -> linkNote = CommonUtils.stripHtmlImages(readString(reader, null))
                                "Url" -> linkUrl = readString(reader, null)?.trim { it <= ' ' }
                                "Title" -> linkTitle = readString(reader, null)
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        // check if link is defined
                        if (!(TextUtils.isEmpty(linkTitle) || TextUtils.isEmpty(linkUrl))) {
                            // linkUrl was already trimmed of leading and trailing characters up to
                            // ' ', so an all-blank Url counts as empty, and index 0 exists here.
                            // Urls starting with '#' are kept as they are, except a bare "#",
                            // which becomes an empty string. Example: "#top" stays "#top". All
                            // other urls go through toZenneZoUrl.
                            val url: String
                            // prepare url
                            if (linkUrl!![0] != '#') {
                                url = ParcelWebUriUtils.toZenneZoUrl(linkUrl)
                            } else if (linkUrl.length == 1) {
                                url = ""
                            } else {
                                url = linkUrl
                            }
                            // Each kept link takes the group's active flag as enabled, so all
                            // links of one group share it.
                            val meta = ArticleMeta()
                            meta.name = linkTitle
                            meta.note = linkNote
                            meta.value = url
                            meta.category = linkCategory
                            meta.enabled = active

                            links.add(meta)
                        }
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // create widget group
        if (links.isEmpty()) {
            // A group with no valid links is dropped even when it has an id and a title. On a
            // returned group, the id, name and title may still be null.
            return null
        }
        val group = ArticleWidgetGroup()
        group.id = uid
        group.name = widgetName
        group.title = widgetTitle
        group.items.addAll(links)
        return group
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readUserSummary(reader: JsonReader): Author? {
        var role = 0
        var id: String? = null
        var name: String? = null
        var avatarUrl: String? = null
        // A JSON null is consumed and yields null, as does an object lacking Id or Name.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "RoleId" -> {
                        // RoleId 2, 4 and 5 map to 1, 2 and 4. Any other value, including an
                        // absent RoleId, gives 0. Example: RoleId 5 gives 4.
                        role = when (readInt(reader, 0)) {
                            2 -> 1
                            4 -> 2
                            5 -> 4
                            else -> 0
                        }
                    }
                    "Id" -> id = readString(reader, null)
                    "Name" -> name = readString(reader, null)
                    "AvatarUrl" -> avatarUrl = ParcelWebUriUtils.toAgoraImageUrl(readString(reader, null))
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return null
        }
        val author = Author()
        author.name = name
        author.role = id
        author.avatarUrl = avatarUrl
        author.rank = role
        return author
    }

    /**
     * Returns null unless Id and Name are non-empty. Id is read with nextString, which accepts a
     * number as well as a string but throws IllegalStateException on JSON null, aborting the
     * enclosing group read.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readGroupCategory(reader: JsonReader): Attachment? {
        var bundleUrl: String? = null
        var mimeType: String? = null
        var bundleId: String? = null
        var caption: String? = null
        var thumbnailUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (name) {
                "ImageUrl" -> thumbnailUrl = ParcelWebUriUtils.toAgoraImageUrl(readString(reader, null))
                "Description" -> caption = readString(reader, null)
                "Id" -> bundleId = reader.nextString()
                "Name" -> mimeType = readString(reader, null)
                "ParentId" -> bundleUrl = readString(reader, null)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        if (TextUtils.isEmpty(bundleId) || TextUtils.isEmpty(mimeType)) {
            return null
        }
        return Attachment().apply {
            this.name = bundleId
            this.url = bundleUrl
            this.mimeType = mimeType
            this.thumbnailUrl = caption
            this.caption = thumbnailUrl
        }
    }

    /**
     * Reads a group and returns null unless Id, Title and WebUrl are non-empty. WebUrl, Id,
     * IsPublic, LastPostDate, MessagesCount and MembersCount use JsonReader's direct getters,
     * which throw on JSON null instead of falling back.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readGroup(reader: JsonReader, dateFormat: SimpleDateFormat, position: Int,
                  bundleId: String?): Group2? {
        var webUrl: String? = null
        var icon: String? = null
        var groupId: String? = null
        var groupTitle: String? = null
        var groupOwner: Reminder? = null
        var groupDescription: String? = null
        var isPublic = false
        var groupType = 3
        var updatedAt = Long.MIN_VALUE
        var messagesCount = 0
        var membersCount = 0
        // default values
        var result: List<Reminder> = Collections.emptyList()
        // Only categories matching bundleId are collected, so the same group read with different
        // bundle ids carries different attachments.
        val attachments = LinkedList<Attachment>()

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (name) {
                "WebUrl" -> webUrl = ParcelWebUriUtils.toZenneZoUrl(reader.nextString())
                "Categories" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val category = readGroupCategory(reader)
                        // accept category matching the requested id or parent id
                        if (category != null) {

                            // A category matches when its Id (stored in name) or its ParentId
                            // (stored in url) equals bundleId. Example: bundleId "7" keeps the
                            // category with Id "7" and its children with ParentId "7".
                            // TextUtils.equals treats two nulls as equal, so a null bundleId keeps
                            // every category that lacks a ParentId.
                            if (TextUtils.equals(category.name, bundleId)
                                    || TextUtils.equals(category.url, bundleId)) {
                                attachments.add(category)
                            }
                        }
                    }
                    reader.endArray()
                }
                "IconUrl" -> icon = ParcelWebUriUtils.toAgoraImageUrl(readString(reader, null))
                "LastPostDate" -> updatedAt = CommonUtils.parseIsoDate("GroupReader",
                        dateFormat, reader.nextString())
                "IsPublic" -> isPublic = reader.nextBoolean()
                "GroupLeaders" -> {
                    // leaders
                    val leaders = ArrayList<Reminder>()
                    // The new list replaces the empty default at once, and null entries from
                    // readMember are left out. A later GroupLeaders key would replace the list
                    // again.
                    result = leaders
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val member = readMember(reader)

                        if (member != null) {
                            leaders.add(member)
                        }
                    }
                    reader.endArray()
                }
                "Description" -> groupDescription = readString(reader, null)
                "Id" -> groupId = reader.nextString()
                "Type" -> groupType = app.consent2.CommonUtils.groupTypeOf(readString(reader, null))
                "Owner" -> groupOwner = readMember(reader)
                "Title" -> {
                    // Images are stripped only from non-empty titles. If stripping leaves an empty
                    // string, the check after the loop rejects the group.
                    groupTitle = readString(reader, null)
                    if (!TextUtils.isEmpty(groupTitle)) {
                        groupTitle = CommonUtils.stripHtmlImages(groupTitle.toString())
                    }
                }
                "MessagesCount" -> messagesCount = reader.nextInt()
                "MembersCount" -> membersCount = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupTitle)
                || TextUtils.isEmpty(webUrl)) {
            return null
        }
        // groupType comes from the Type key through groupTypeOf and stays 3 when Type is absent.
        // position is not read from JSON; it is the index the caller passed in.
        return Group2(groupType).apply {
            title = groupTitle
            subtitle = groupDescription
            // time of last update
            this.updatedAt = updatedAt
            pinned = isPublic
            this.groupId = groupId
            // target link
            this.iconUrl = webUrl
            link = icon
            // represent message counter
            count = messagesCount
            // represent member counter
            replyCount = membersCount
            // transient position inside the list
            this.position = position
            owner = groupOwner
            members = result
            // categories
            this.attachments = attachments.toTypedArray()
        }
    }

    /**
     * Reads a message and turns its HTML text into a Spannable with images removed and links
     * rebound. Returns null without an Id or an Author. readUserSummary already returns null for
     * an author missing Id or Name, so such messages are dropped too.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readMessage(reader: JsonReader,
                    dateFormat: SimpleDateFormat, ads2: FieldParser): Message2? {
        var rootId: String? = null
        var messageId: String? = null
        var quote: Author? = null
        var author: Author? = null
        var linkUrl: String? = null
        // Starts as "", so a message with no MessageText key still produces empty text rather than
        // failing at the !! below.
        var messageText: String? = ""
        var groupType = 3
        var metadata: Metadata2? = null

        var createdAt = Long.MIN_VALUE
        var updatedAt = Long.MIN_VALUE
        var messageReplies = 0
        var isHidden = false

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (name) {
                "RootId" -> {
                    rootId = readString(reader, null)
                    // all messages with root 0 are root
                    if ("0" == rootId) {
                        rootId = null
                    }
                }
                "PublishedDate" -> createdAt = CommonUtils.parseIsoDate("MessageReader",
                        dateFormat, reader.nextString())
                "IsHidden" -> isHidden = reader.nextBoolean()
                "RepliesCount" -> messageReplies = reader.nextInt()
                "Id" -> messageId = readString(reader, null)
                "PreviewUrls" -> {
                    // Each PreviewUrls key resets linkUrl first. Within the array, the last
                    // non-empty entry accepted by hasScheme for "https" or "http" wins: if entries
                    // 1 and 3 pass, entry 3 is kept. A null array leaves linkUrl null.
                    linkUrl = null
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val link = readString(reader, null)
                            if (!TextUtils.isEmpty(link)) {
                                val uri = Uri.parse(link)
                                if (ParcelWebUriUtils.hasScheme(uri, "https", "http")) {
                                    linkUrl = link
                                }
                            }
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                "GroupType" -> groupType = app.consent2.CommonUtils.groupTypeOf(readString(reader, null))
                "MessageText" -> messageText = readString(reader, "")
                "ReplyToAuthor" -> quote = readUserSummary(reader)
                "UpdatedDate" -> updatedAt = CommonUtils.parseIsoDate("MessageReader",
                        dateFormat, reader.nextString())
                "ReactionsSummary" -> metadata = readReactionsSummary(reader)
                "Author" -> author = readUserSummary(reader)
                else -> if (!ads2.parseField(reader, name)) {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // validate message
        if (TextUtils.isEmpty(messageId) || author == null) {
            return null
        }
        val attachmentUrls = LinkedList<String>()

        // Newlines are removed before parsing, so only HTML elements such as <br> and <p> shape
        // line breaks in the result.
        val rawContent = messageText!!.replace("\n", "")
        // attachmentUrls is handed to ImageUrlCollector, the image getter fromHtml calls for each
        // <img> source, which is why the list is created first. Flag 0 selects fromHtml's legacy
        // mode.
        val message = CommonUtils.trimSpanned(
                Html.fromHtml(rawContent, 0, ImageUrlCollector(attachmentUrls), NoOpTagHandler()))
        val builder = SpannableStringBuilder.valueOf(message)
        // clear original images
        val spans = builder.getSpans(0, builder.length, ImageSpan::class.java)
        // Each ImageSpan is removed together with the text it covers. Start and end are read fresh
        // for each span after earlier deletions have shifted the text, so every span is cut at its
        // current position.
        for (span in spans) {
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            builder.removeSpan(span)
            builder.delete(start, end)
        }
        // clear whitespaces
        CommonUtils.trimInPlace(builder)
        // Runs after image removal and trimming so that link detection sees the final text; the
        // value 3 is passed through to applyLinkify.
        CommonUtils.applyLinkify(builder, 3)
        // re-attach paragraph spans as inclusive-exclusive spans
        for (span in builder.getSpans(0, builder.length, Any::class.java)) {
            // Only spans whose flags equal SPAN_PARAGRAPH exactly are moved.
            // SpannableStringBuilder throws when a paragraph span does not sit on paragraph
            // boundaries, which the deletions and trimming above can break. Reattaching such spans
            // as SPAN_INCLUSIVE_EXCLUSIVE keeps the same range without that rule.
            if (builder.getSpanFlags(span) == Spanned.SPAN_PARAGRAPH) {
                val start = builder.getSpanStart(span)
                val end = builder.getSpanEnd(span)
                builder.removeSpan(span)
                builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            }
        }

        // valueOf returns the same instance when given a SpannableStringBuilder, so resultBuilder
        // is builder itself and the url spans are replaced in place.
        val resultBuilder = SpannableStringBuilder.valueOf(builder)
        // The screens that show the message rebind its links to their own listener.
        CommonUtils.replaceUrlSpans(resultBuilder, EmptyEventListener())
        // ensure thread id
        val threadId = if (messageId == rootId) null else rootId
        // threadId is null for a root message, meaning RootId "0" or absent, and for a message
        // whose RootId equals its own Id; otherwise it names the root. Example: Id "12" with
        // RootId "12" gives null, while RootId "5" gives "5".
        return Message2(groupType).apply {
            this.messageId = messageId
            this.threadId = threadId
            // content
            text = resultBuilder
            kudos = messageReplies

            this.updatedAt = updatedAt
            this.createdAt = createdAt
            // actors
            this.author = author
            replyTo = quote
            // media attached to message
            this.attachmentUrls = attachmentUrls.toTypedArray()
            edited = isHidden
            this.linkUrl = linkUrl
            this.media = metadata
        }
    }

    /**
     * A JSON null is consumed and yields null, as does an object without GroupId or GroupTitle.
     * IsSubscribed uses nextBoolean, which throws on null, and the type stays 3 when GroupType is
     * absent.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readGroupSubscription(reader: JsonReader): Report? {
        var isBookmark = false
        var title: String? = null
        var globalId: String? = null
        var type = 3
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                when (name) {
                    "GroupTitle" -> title = readString(reader, null)
                    "GroupType" -> type = app.consent2.CommonUtils.groupTypeOf(readString(reader, null))
                    "IsSubscribed" -> isBookmark = reader.nextBoolean()
                    "GroupId" -> globalId = readString(reader, null)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
        if (TextUtils.isEmpty(globalId) || TextUtils.isEmpty(title)) {
            return null
        }
        return Report(type).apply {
            label = globalId
            note = title
            enabled = isBookmark
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readReactionsSummary(reader: JsonReader): Metadata2? {
        // Each key is a reaction name resolved to an id. Keys resolving to 0 are skipped; the
        // others add an (id, count) pair in JSON order, so a repeated id adds a second pair.
        // nextInt throws on a null count. A JSON null summary yields null, while an empty object
        // yields a Metadata2 with no reactions.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            val metadata = Metadata2()
            while (reader.hasNext()) {
                val id = BadgeResolver.resolveId(reader.nextName())
                if (id != 0) {
                    metadata.reactions.add(Pair(id, reader.nextInt()))
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            return metadata
        }
        reader.skipValue()
        return null
    }

    /**
     * Returns null unless Id, GroupId, Title, WebUrl and Creator are present, and a Creator
     * without Id or Name counts as absent. WebUrl, Id, GroupId, Title, IsHidden, IsPinned,
     * PostCount and LastUpdated use JsonReader's direct getters, which throw on JSON null.
     * Unlisted keys go to ads2 before being skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readTopic(reader: JsonReader,
                  dateFormat: SimpleDateFormat, ads2: FieldParser): Topic2? {
        val tags = ArrayList<TopicTag>()
        reader.beginObject()

        var title: String? = null
        var webUrl: String? = null
        var groupName: String? = null
        var groupId: String? = null
        var author: Author? = null
        var context: String? = null
        var groupType = 3
        var entryId: String? = null
        var entryUid: String? = null
        var position = 0
        var isPinned = false
        var isArchived = false
        var isHidden = false
        var updatedAt = Long.MIN_VALUE
        var metadata: Metadata2? = null

        while (reader.hasNext()) {
            val name = reader.nextName()
            when (name) {
                "WebUrl" -> webUrl = reader.nextString()
                "Creator" -> author = readUserSummary(reader)
                "LastUpdated" -> updatedAt = CommonUtils.parseIsoDate("TopicReader",
                        dateFormat, reader.nextString())
                "ContentPreview" -> context = readString(reader, null)
                "IsArchived" -> isArchived = readBoolean(reader, false)
                "IsHidden" -> isHidden = reader.nextBoolean()
                "PostCount" -> position = reader.nextInt()
                "IsPinned" -> isPinned = reader.nextBoolean()
                "Id" -> entryId = reader.nextString()
                "Uid" -> entryUid = readString(reader, null)
                "Tags" -> {
                    // Tags are gathered in a separate list and appended to tags afterwards, so a
                    // second Tags key adds to the first rather than replacing it.
                    val result = ArrayList<TopicTag>()

                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            reader.beginObject()
                            var tagValue: String? = null
                            // A tag without Id keeps 0, and a tag without Name is dropped. The
                            // earlier tagValue is passed as readString's fallback.
                            var tagId = 0
                            while (reader.hasNext()) {
                                val localName = reader.nextName()
                                when (localName) {
                                    "Id" -> tagId = reader.nextInt()
                                    "Name" -> tagValue = readString(reader, tagValue)
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()

                            if (tagValue != null) {
                                val tag = TopicTag(tagId, tagValue)
                                result.add(tag)
                            }
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                    // add parsed values
                    tags.addAll(result)
                }
                "Title" -> title = CommonUtils.stripHtmlImages(reader.nextString())
                "GroupName" -> groupName = CommonUtils.stripHtmlImages(readString(reader, ""))
                "GroupType" -> groupType = app.consent2.CommonUtils.groupTypeOf(readString(reader, null))
                "ReactionsSummary" -> metadata = readReactionsSummary(reader)
                "GroupId" -> groupId = reader.nextString()
                else -> if (!ads2.parseField(reader, name)) {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (TextUtils.isEmpty(entryId)
                || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(webUrl) || author == null) {
            return null
        }
        return Topic2(groupType).apply {
            // topic title
            this.title = title
            // top category
            this.category = groupName
            this.updatedAt = updatedAt
            // Topic2 keeps the pinned flag in featured, the archived flag in pinned and the hidden
            // flag in visible, as TopicsCursorHelper stores them.
            featured = isPinned
            this.subtitle = entryId
            this.shortTitle = entryUid
            this.slug = groupId
            // link of the topic
            this.ctaText = webUrl
            this.position = position
            // author
            this.content = author
            pinned = isArchived
            this.statusLabel = context
            this.tags.clear()
            this.tags.addAll(tags)
            visible = isHidden
            // topic meta
            this.metadata = metadata
        }
    }

    /**
     * Builds a Catalog from three arrays. Sponsorers become Tag qualifiers keyed by Type.
     * PregnancyTracker becomes one Section per valid week, with items from readCategories.
     * CategoriesStatus gives per-Type enable flags and sunset dates. The arrays may come in any
     * order, because linking happens only after the whole object is read: sponsored items are
     * pruned, unused qualifiers are dropped, then statuses are applied.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readSponsorsAndTracker(reader: JsonReader): Catalog {
        // Passed to CommonUtils.parseIsoDate for every SunsetDate. The pattern has minute
        // precision and an RFC 822 zone such as -0800.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US)
        val sections = ArrayList<Section>(42)
        val qualifiers = HashMap<String?, Tag>()
        val statuses = HashMap<String?, SyncState>()

        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (key) {
                "Sponsorers" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val tag = Tag()
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val tagKey = reader.nextName()
                            when (tagKey) {
                                "AttributionText" -> tag.hint = readString(reader, null)
                                "IsEnabled" -> tag.enabled = readBoolean(reader, true)
                                "Name" -> tag.value = readString(reader, null)
                                "Type" -> tag.label = readString(reader, null)
                                "LogoUrl" -> tag.icon = ParcelWebUriUtils.toAgoraImageUrl(readString(reader, null))
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        // A sponsor needs both Type and Name, and a later sponsor with the same
                        // Type replaces the earlier one. IsEnabled is read with true as its
                        // fallback.
                        if (!TextUtils.isEmpty(tag.label) && !TextUtils.isEmpty(tag.value)) {
                            qualifiers[tag.label] = tag
                        }
                    }
                    reader.endArray()
                }
                "PregnancyTracker" -> if (reader.peek() != JsonToken.NULL) {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val section = Section()
                        // Twin sizes are held aside because the twin items may not have been read
                        // yet when these keys arrive. They are applied once the week object is
                        // complete.
                        var twinWeightImp: String? = null
                        var twinWeightMet: String? = null
                        var twinLengthImp: String? = null
                        var twinLengthMet: String? = null

                        reader.beginObject()
                        while (reader.hasNext()) {
                            val sectionKey = reader.nextName()
                            when (sectionKey) {
                                "BabySize" -> {
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        val itemKey = reader.nextName()
                                        // The category arrays are tagged by readCategories' third
                                        // argument: 0 for Categories, 1 for SponsoredCategories
                                        // and 2 for InformationalCategories. All three land in the
                                        // same section.items.
                                        when (itemKey) {
                                            "TwinLengthMetric" -> twinLengthMet = readString(reader, null)
                                            "LengthMetric" -> section.description = readString(reader, null)
                                            "Categories" -> readCategories(reader, section, 0)
                                            "TwinWeightMetric" -> twinWeightMet = readString(reader, null)
                                            "WeightMetric" -> section.label = readString(reader, null)
                                            "SponsoredCategories" -> readCategories(reader, section, 1)
                                            "LengthImperial" -> section.code = readString(reader, null)
                                            "InformationalCategories" -> readCategories(reader, section, 2)
                                            "WeightImperial" -> section.name = readString(reader, null)
                                            "TwinLengthImperial" -> twinLengthImp = readString(reader, null)
                                            "TwinWeightImperial" -> twinWeightImp = readString(reader, null)
                                            else -> reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                }
                                "Week" -> section.type = reader.nextInt()
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()

                        // Sections whose Week fails PregnancyWeek.isValidWeek are dropped along
                        // with their items. Twin values go only to items whose id starts with
                        // "twin"; readCategories adds only items with a non-empty id, so
                        // startsWith never sees null.
                        if (PregnancyWeek.isValidWeek(section.type)) {
                            for (item in section.items) {
                                if (item.id.startsWith("twin")) {
                                    item.price = twinWeightImp
                                    item.currency = twinWeightMet
                                    item.sku = twinLengthImp
                                    item.summary = twinLengthMet
                                }
                            }
                            sections.add(section)
                        }
                    }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
                "CategoriesStatus" -> if (reader.peek() != JsonToken.NULL) {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Defaults before reading: timestamp is Long.MIN_VALUE and articlesOnly is
                        // true. Both are kept when the matching keys are absent, and the timestamp
                        // is also kept when SunsetDate is empty.
                        val sync = SyncState()
                        sync.timestamp = Long.MIN_VALUE
                        sync.articlesOnly = true

                        var type: String? = null
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "IsEnabled" -> sync.articlesOnly = readBoolean(reader, true)
                                "Type" -> type = readString(reader, null)
                                "SunsetDate" -> {
                                    val sunsetDate = readString(reader, null)
                                    if (!TextUtils.isEmpty(sunsetDate)) {
                                        sync.timestamp = CommonUtils.parseIsoDate("BabySizesReader",
                                                dateFormat, sunsetDate)
                                    }
                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()

                        if (!TextUtils.isEmpty(type)) {
                            // Statuses are keyed by Type and later matched to items by id. A
                            // repeated Type keeps the last entry, and entries without a Type are
                            // dropped.
                            statuses[type] = sync
                        }
                    }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // drop sponsored items without a known sponsor
        val keep = HashSet<String?>((qualifiers.size / 0.75f + 1.0f).toInt())
        // keep is sized so it can hold every qualifier without rehashing at HashSet's default load
        // factor of 0.75; for example, 6 qualifiers give 6 / 0.75 + 1 = 9. Items for which
        // isHidden() is true stay only when a qualifier is keyed by their id, and that id is
        // recorded in keep. Other items are never removed here.
        for (section in sections) {
            val iterator = section.items.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.isHidden()) {
                    val id = item.id
                    if (qualifiers[id] == null) {
                        // Removing through the iterator is what allows section.items to shrink
                        // during the loop without a ConcurrentModificationException.
                        iterator.remove()
                        continue
                    }
                    keep.add(id)
                }
            }
        }
        // clear unused qualifiers
        for (id in HashSet(qualifiers.keys)) {
            // Loops over a copy of the key set, because removing from qualifiers while iterating
            // its live key view would throw ConcurrentModificationException. A qualifier survives
            // only when at least one kept hidden item names it.
            if (!keep.contains(id)) {
                qualifiers.remove(id)
            }
        }
        // apply category statuses
        for (section in sections) {
            // Statuses are applied after pruning, so removed items are not touched. An item with
            // no matching Type keeps the enabled and timestamp values it already had.
            for (item in section.items) {
                val sync = statuses[item.id]
                if (sync != null) {
                    item.enabled = sync.articlesOnly
                    item.timestamp = sync.timestamp
                }
            }
        }
        // The qualifiers are copied into a new list in HashMap iteration order, which is
        // unspecified.
        return Catalog(sections, ArrayList(qualifiers.values))
    }

    /**
     * Appends the category objects of one array to section.items, so several category arrays of
     * the same week accumulate in a single list.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readCategories(reader: JsonReader, section: Section, categoryType: Int) {
        reader.beginArray()
        var position = 0
        while (reader.hasNext()) {
            val item = Item()
            // Flags as BabySizeCursorHelper stores them: 1 = sponsored, 2 = informational.
            item.flags = categoryType
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "RegistrationPrefixText" -> item.slug = readString(reader, null)
                    "ObjectName" -> item.color = readString(reader, null)
                    "ImageUrl" -> item.size = ParcelWebUriUtils.toAgoraImageUrl(readString(reader, null))
                    "Description" -> item.url = readString(reader, null)
                    "Type" -> item.id = readString(reader, null)
                    "CategoryName" -> item.title = readString(reader, null)
                    "PrefixText" -> item.category = readString(reader, null)
                    "AltText" -> item.imageUrl = readString(reader, null)
                    "CreditLink" -> item.code = ParcelWebUriUtils.toZenneZoUrl(readString(reader, null))
                    "Credit" -> item.iconUrl = readString(reader, null)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // position counts every entry, including those dropped for an empty Type, so ranks can
            // skip numbers: entries A, one without Type, then B get ranks 0 and 2. Ranks restart
            // at 0 on each call, so items from different category arrays of a week can share a
            // rank.
            item.rank = position++
            if (!TextUtils.isEmpty(item.id)) {
                section.items.add(item)
            }
        }
        reader.endArray()
    }

    /**
     * Builds a ContentGroup whose header starts as code and may be replaced by DeepLink. All three
     * item arrays feed group.items in JSON order, with no record of which list an item came from.
     * An item is added even when all its fields are missing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readSection(reader: JsonReader, code: String?): ContentGroup {
        val group = ContentGroup()
        group.header = code
        reader.beginObject()
        while (reader.hasNext()) {
            val field = reader.nextName()
            when (field) {
                "SectionOverview" -> group.footer = readString(reader, null)
                "DeepLink" -> {
                    // deep link
                    var url = readString(reader, group.header)
                    // One leading "#" is removed, so "#week-5" becomes "week-5" and "##x" becomes
                    // "#x". The current header is passed as readString's fallback.
                    if (!TextUtils.isEmpty(url) && url!!.startsWith("#")) {
                        url = url.substring(1)
                    }
                    // update header of the group
                    group.header = url
                }
                "SectionTitle" -> group.title = readString(reader, null)
                "AskYourDoctorList", "CommonSymptoms", "RecommendedArticles" -> {
                    // start iterating the group
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // create item
                        val item = app.ads2.Item()
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val label = reader.nextName()
                            when (label) {
                                "Headline", "Title" -> item.title = readString(reader, null)
                                "Description" -> item.description = readString(reader, null)
                                "Link" -> item.linkUrl = ParcelWebUriUtils.toZenneZoUrl(readString(reader, null))
                                "LinkTitle" -> item.linkTitle = readString(reader, null)
                                "ImageName" -> item.imageUrl = ParcelWebUriUtils.toAgoraImageUrl(readString(reader, null))

                                "SortOrder" -> item.sortOrder = reader.nextInt()

                                "SymptomId" -> {
                                    // Integer.parseInt throws NumberFormatException for null,
                                    // empty or non-numeric text, which the catch turns into 0. A
                                    // SymptomId of "17" gives 17.
                                    try {
                                        item.symptomId = Integer.parseInt(readString(reader, null))
                                    } catch (ignore: Exception) {
                                        item.symptomId = 0
                                    }

                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        group.items.add(item)
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return group
    }

    /**
     * Parses a survey response into a SurveyResult. It throws InvalidSurveyException when the
     * survey, or any tag, question or answer, lacks an id, when a question type is unknown, when a
     * question has no answers, or when the survey has no questions. Rollups are optional and fall
     * back to Rollups.DUMMY. Questions and answers are sorted only after everything is read, so
     * their JSON order does not matter.
     */
    @JvmStatic
    @Throws(InvalidSurveyException::class, IOException::class)
    fun readSurvey(reader: JsonReader): SurveyResult {
        var survey: Survey? = null
        var cache: Rollups? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "Survey" -> {
                    val questions = ArrayList<SurveyQuestion>()
                    reader.beginObject()

                    // -1 marks an unset survey id and displayCap. isExposure stays -1 when no Tags
                    // key appears. It becomes 1 when some tag has both Name and Value equal to
                    // "exposure-registry", and 0 otherwise, including for a null Tags.
                    var surveyId = -1L
                    var displayCap = -1
                    var disqualificationUrl: String? = null
                    var completionUrl: String? = null
                    var isExposure = -1

                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "Id" -> surveyId = readLong(reader, surveyId)
                            "Tags" -> {
                                val tags = ArrayList<SurveyKey>()
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue()
                                } else {
                                    reader.beginArray()
                                    while (reader.hasNext()) {
                                        reader.beginObject()
                                        var tagId = -1L
                                        var value: String? = null
                                        var name: String? = null
                                        while (reader.hasNext()) {
                                            when (reader.nextName()) {
                                                "Id" -> tagId = readLong(reader, tagId)
                                                "Name" -> name = readString(reader, name)
                                                "Value" -> value = readString(reader, value)
                                                else -> reader.skipValue()
                                            }
                                        }
                                        reader.endObject()

                                        // A tag without an Id aborts the whole survey; Name and
                                        // Value may be missing.
                                        if (tagId == -1L) {
                                            throw InvalidSurveyException("Survey tag without id")
                                        }
                                        tags.add(SurveyKey(tagId).apply {
                                            this.value = value
                                            this.label = name
                                        })
                                    }
                                    reader.endArray()
                                }
                                isExposure = if (tags.any { "exposure-registry" == it.value && "exposure-registry" == it.label }) 1 else 0
                            }
                            "Questions" -> {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    val options = ArrayList<SurveyOption>()

                                    var questionId = -1L
                                    var required = false
                                    var text: String? = null
                                    var state = 0
                                    var questionTypeName: String? = null
                                    var type = -1

                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        when (reader.nextName()) {
                                            "QuestionType" -> {
                                                // Only "MultipleChoice" (1) and "SingleChoice" (0)
                                                // are accepted. Anything else leaves type at -1, and
                                                // the question then fails validation once its object
                                                // is closed.
                                                questionTypeName = readString(reader, questionTypeName)
                                                // deserialize question type
                                                type = when (questionTypeName) {
                                                    "MultipleChoice" -> 1
                                                    "SingleChoice" -> 0
                                                    else -> -1
                                                }
                                            }
                                            "Id" -> questionId = readLong(reader, questionId)
                                            "Order" -> state = readInt(reader, state)
                                            "Title" -> text = readString(reader, text)
                                            "IsRequired" -> required = readBoolean(reader, required)
                                            "Answers" -> {
                                                reader.beginArray()
                                                while (reader.hasNext()) {
                                                    reader.beginObject()
                                                    var answerId = -1L
                                                    var nextQuestionId = -1L
                                                    var adTargetingValue: String? = null
                                                    var answerDisqualificationUrl: String? = null
                                                    var isAnswerDisqualified = false
                                                    var answerCompletionUrl: String? = null
                                                    var isAnswerCompleted = false
                                                    var adTargetingKey: String? = null
                                                    var order = 0
                                                    var answerText: String? = null

                                                    while (reader.hasNext()) {
                                                        when (reader.nextName()) {
                                                            "AdTargetingKey" -> adTargetingKey = readString(reader, adTargetingKey)
                                                            "NextQuestionId" -> nextQuestionId = readLong(reader, nextQuestionId)
                                                            "DisplayText" -> answerText = readString(reader, null)
                                                            "AdTargetingValue" -> adTargetingValue = readString(reader, adTargetingValue)
                                                            "IsSurveyCompleted" -> isAnswerCompleted = readBoolean(reader, isAnswerCompleted)
                                                            "Id" -> answerId = readLong(reader, answerId)
                                                            "Order" -> order = readInt(reader, order)
                                                            "IsDisqualified" -> isAnswerDisqualified = readBoolean(reader, isAnswerDisqualified)
                                                            "CompletionUrl" -> answerCompletionUrl = ParcelWebUriUtils.toZenneZoUrl(
                                                                    readString(reader, answerCompletionUrl))
                                                            "DisqualificationUrl" -> answerDisqualificationUrl = ParcelWebUriUtils.toZenneZoUrl(
                                                                    readString(reader, answerDisqualificationUrl))
                                                            else -> reader.skipValue()
                                                        }
                                                    }
                                                    reader.endObject()
                                                    // deserialize survey option
                                                    if (answerId == -1L) {
                                                        // An answer without an Id throws immediately,
                                                        // leaving the rest of the stream unread.
                                                        throw InvalidSurveyException("Answer without id")
                                                    }
                                                    // nextQuestionId stays -1 when absent. The completed
                                                    // and disqualified flags default to false, and their
                                                    // urls to null.
                                                    val option = SurveyOption(answerId).apply {
                                                        this.text = answerText
                                                        this.nextQuestionId = nextQuestionId
                                                        this.order = order
                                                        this.completed = isAnswerCompleted
                                                        this.completionUrl = answerCompletionUrl
                                                        this.disqualified = isAnswerDisqualified
                                                        this.disqualificationUrl = answerDisqualificationUrl
                                                        this.adTargetingKey = adTargetingKey
                                                        this.adTargetingValue = adTargetingValue
                                                    }
                                                    options.add(option)
                                                }
                                                reader.endArray()
                                            }
                                            else -> reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                    // Checks run in the order id, type, answers, so a question
                                    // failing several of them reports only the first. The
                                    // no-answers message is built from the question id by
                                    // MappingUtils.concatLongAndString.
                                    if (questionId == -1L) {
                                        throw InvalidSurveyException("Survey question without id")
                                    }
                                    if (type == -1) {
                                        throw InvalidSurveyException(
                                                "Unsupported question type: $questionTypeName")
                                    }
                                    if (options.isEmpty()) {
                                        throw InvalidSurveyException(
                                                MappingUtils.concatLongAndString(questionId, "No answers for question: "))
                                    }
                                    val question = SurveyQuestion(questionId).apply {
                                        this.state = state
                                        this.type = type
                                        this.text = text
                                        this.required = required
                                        this.options = options
                                    }
                                    questions.add(question)
                                }
                                reader.endArray()
                            }
                            "DisplayCap" -> displayCap = readInt(reader, displayCap)
                            "CompletionUrl" -> completionUrl = ParcelWebUriUtils.toZenneZoUrl(readString(reader, completionUrl))
                            "DisqualificationUrl" -> disqualificationUrl = ParcelWebUriUtils.toZenneZoUrl(
                                    readString(reader, disqualificationUrl))
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    if (surveyId == -1L) {
                        throw InvalidSurveyException("Survey without id")
                    }
                    if (questions.isEmpty()) {
                        throw InvalidSurveyException("Survey without questions")
                    }
                    // create index map
                    val questionsById = HashMap<Long, SurveyQuestion>()

                    // Built before sorting. With a duplicate question id the map keeps the last
                    // question, while the list keeps both.
                    for (question in questions) {
                        questionsById[question.questionId] = question
                    }
                    survey = Survey(surveyId).apply {
                        this.displayCap = displayCap
                        // url set if disqualified
                        this.disqualificationUrl = disqualificationUrl
                        // url set if completed
                        this.completionUrl = completionUrl
                        this.questions = questions
                        this.questionsById = questionsById
                        exposureRegistry = isExposure
                    }
                }
                "Rollups" -> {
                    // Maps each question id to its stats. Counts entries without a QuestionId are
                    // dropped, as are responses without an AnswerId, and a repeated AnswerId
                    // overwrites the earlier count.
                    val rollups = LongSparseArray<Rollups.Stats>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "Counts" -> {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    // init single answer counter
                                    val counts = LongSparseArray<Int>()
                                    reader.beginObject()
                                    var questionId = -1L
                                    var respondents = 0
                                    while (reader.hasNext()) {
                                        when (reader.nextName()) {
                                            "QuestionId" -> questionId = readLong(reader, questionId)
                                            "Respondents" -> respondents = readInt(reader, respondents)
                                            "Responses" -> {
                                                reader.beginArray()
                                                while (reader.hasNext()) {
                                                    reader.beginObject()
                                                    var answerId = -1L
                                                    var count = 0
                                                    while (reader.hasNext()) {
                                                        when (reader.nextName()) {
                                                            "AnswerId" -> answerId = readLong(reader, answerId)
                                                            "Count" -> count = readInt(reader, count)
                                                            else -> reader.skipValue()
                                                        }
                                                    }
                                                    reader.endObject()
                                                    if (answerId != -1L) {
                                                        counts.put(answerId, count)
                                                    }
                                                }
                                                reader.endArray()
                                            }
                                            else -> reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                    if (questionId != -1L) {
                                        val progressStats = Rollups.Stats(counts)
                                        // The total comes from Respondents, not from the sum of
                                        // the Counts, so the two can differ: counts 3 and 4 with
                                        // Respondents 5 keep 5.
                                        progressStats.totalResponsesCount = respondents
                                        rollups.put(questionId, progressStats)
                                    }
                                }
                                reader.endArray()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // store counter
                    cache = Rollups(rollups)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // A missing Survey key is an error even when Rollups were read, whereas a missing Rollups
        // is not.
        val result = survey ?: throw InvalidSurveyException("Survey object is not present in API response")
        // when there is no rollups
        val progress = cache ?: Rollups.DUMMY
        // order questions and answers
        Collections.sort(result.questions, QUESTION_ORDER)
        // The questions are iterated through a cast to List<SurveyQuestion>. Each question's
        // options are sorted in place after the question order has been fixed.
        @Suppress("UNCHECKED_CAST")
        for (question in result.questions as List<SurveyQuestion>) {
            Collections.sort(question.options, ANSWER_ORDER)
        }
        return SurveyResult(result, progress)
    }

    /**
     * Scans each Surveys array for the first entry whose Status is "incomplete" in any letter case
     * and whose Id is not -1. Keys other than Surveys are skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readIncompleteSurveyId(reader: JsonReader): Long {
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() != "Surveys") {
                reader.skipValue()
                continue
            }
            // start reading surveys
            reader.beginArray()
            var isUncompleted = false
            var surveyId = -1L
            while (reader.hasNext()) {
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Status" -> isUncompleted = "incomplete".equals(readString(reader, null), ignoreCase = true)
                        "Id" -> surveyId = readLong(reader, surveyId)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // return the first incomplete survey
                if (isUncompleted && surveyId != -1L) {
                    // Returning here leaves the rest of the array and the enclosing object unread
                    // on the reader.
                    return surveyId
                }
            }
            reader.endArray()
        }
        reader.endObject()
        // Also returned when there is no Surveys key or no entry qualifies.
        return -1L
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readSurveyList(reader: JsonReader): ArrayList<Survey> {
        val list = ArrayList<Survey>()
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() != "Surveys") {
                reader.skipValue()
                continue
            }
            // start reading surveys
            reader.beginArray()
            var uncompletedSurveyCap = 0
            var isUncompletedSurvey = false
            var uncompletedSurveyId = -1L
            while (reader.hasNext()) {
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Status" -> isUncompletedSurvey = "incomplete".equals(readString(reader, null), ignoreCase = true)
                        "Id" -> uncompletedSurveyId = readLong(reader, uncompletedSurveyId)
                        "DisplayCap" -> uncompletedSurveyCap = readInt(reader, uncompletedSurveyCap)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // keep only incomplete surveys
                if (uncompletedSurveyId != -1L && uncompletedSurveyCap >= 0 && isUncompletedSurvey) {
                    val survey = Survey(uncompletedSurveyId)
                    survey.displayCap = uncompletedSurveyCap
                    list.add(survey)
                }
            }
            reader.endArray()
        }
        reader.endObject()
        return list
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readTtc(reader: JsonReader, user: Pregnancy) {
        // A JSON null is consumed and leaves user unchanged.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            // conception type
            var type = 0
            var timestamp = Long.MIN_VALUE
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "PlannedConceptionMethod" -> {
                        val ttc = readString(reader, null)

                        // PlannedConceptionMethod maps Natural to 1, IVF to 2, IUI to 3, Surrogate
                        // to 4, Egg to 5 and Other to 6; empty and unrecognized values give 0.
                        when {
                            TextUtils.isEmpty(ttc) -> type = 0
                            "Natural" == ttc -> type = 1
                            "Surrogate" == ttc -> type = 4
                            "Egg" == ttc -> type = 5
                            "IUI" == ttc -> type = 3
                            "IVF" == ttc -> type = 2
                            "Other" == ttc -> type = 6
                            else -> type = 0
                        }
                    }
                    "StartDate" -> timestamp = readLong(reader, Long.MIN_VALUE)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // populate data
            if (timestamp == Long.MIN_VALUE && type == 0) {
                // With neither a method nor a StartDate, nothing is written and no
                // ConceptionAttempt is created. If either is present, both fields are set, the
                // missing one as 0 or Long.MIN_VALUE. Example: StartDate 300 alone gives startDate
                // 300 and conceptionType 0.
                return
            }
            // Reuses the attempt created by the IsTryingToConcieve profile key, or creates it, so
            // the active flag set there is kept.
            val conception = user.owner ?: ConceptionAttempt().also { user.owner = it }
            // update conception start date
            conception.startDate = timestamp
            conception.conceptionType = type
        } else {
            reader.skipValue()
        }
    }

    @JvmStatic
    fun readMember(reader: JsonReader): Reminder? {
        // Returns null for a JSON null after consuming it. Otherwise it always returns a Reminder,
        // even for an empty object, so readGroup drops only null leaders. Id falls back to -1.
        if (reader.peek() != JsonToken.NULL) {
            val author = Reminder()

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "Id" -> author.timestamp = readLong(reader, -1L)
                    "Name" -> author.description = readString(reader, null)
                    "Role" -> author.thumbnail = readString(reader, null)
                    "Email" -> author.title = readString(reader, null)
                    "IsBannedUser" -> author.isSent = readBoolean(reader, false)
                    "AvatarUrl" -> author.url = readString(reader, null).run {
                        // Turns an empty string into null, so url is either null or non-empty.
                        if (TextUtils.isEmpty(this)) null else this
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return author
        }
        reader.skipValue()
        return null
    }
}
