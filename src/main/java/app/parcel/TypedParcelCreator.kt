/*
 * Rebuilds objects of many parcelable classes from a Parcel, with the class chosen by an integer
 * fixed when each CREATOR is made. The public createFromParcel hands off to a private when over
 * that integer. Each branch either calls the class's own Parcel constructor, sets fields one by
 * one from the parcel, or parses a JSON string. newArray maps the same integers to typed arrays.
 * Any integer other than 0 to 28 falls to RestoredRecord in both places. Each branch must read
 * fields in the exact order and with the exact widths the matching writer used, or later fields
 * shift.
 */
package app.parcel

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import app.ad.webbridge.AppUiHelper
import app.adconfig.ListAdConfig
import app.ads2.Address
import app.ads2.AdSection
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.ContentEntry
import app.ads2.ContentGroup
import app.ads2.ContentSource
import app.ads2.ContentWrapper
import app.ads2.KeyValue
import app.ads2.KeywordArray
import app.ads2.LabelArray
import app.ads2.MemoryRecord
import app.ads2.Pregnancy
import app.ads2.Profile
import app.ads2.SkinToneImage
import app.ads2.StringPair
import app.ads2.UserStatus
import app.ads2.VideoEntry
import app.ads2.ItemList
import app.consent4.ButtonItem
import app.consent4.CheckboxItem
import app.consent4.ConsentConfig
import app.consent4.GetConsentStatusCommand
import app.helpers.ConfigHelpers
import app.support.LazyConsentCueHolder
import app.ima.settings.ImaSettingsParcel
import app.registry.RegistryBuilderSummaryCommand
import app.linkpreview.model.LinkPreviewRequest
import app.sync2.ParcelableConfig
import app.sync2.ParcelableStrings
import app.feed.model.Group2
import app.feed.model.Topic2
import content.articles.ArticleImage
import com.zennezo.utils.ParcelWebUriUtils
import org.json.JSONException
import org.json.JSONObject
import payload.BytesParcelable
import payload.ParsedJsonResult
import savedstate.RestoredRecord
import savedstate.RestoredState

/**
 * Each class's CREATOR passes its own number, and that number must select the same class in both
 * whens below.
 */
class TypedParcelCreator<T>(@JvmField val type: Int) : Parcelable.Creator<T> {
    /** The instance of the class that type names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T = createFromParcel(type, source) as T

    /**
     * The cast to Array<T?> is unchecked, so the number must name the same class as the caller's
     * T. The else branch takes every other value, including negatives, as RestoredRecord.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> =
        when (type) {
            0 -> arrayOfNulls<PregnancyRecap2AvailabilityFlagCommand>(size)
            1 -> arrayOfNulls<RegistryBuilderSummaryCommand>(size)
            2 -> arrayOfNulls<LinkPreviewRequest>(size)
            3 -> arrayOfNulls<BytesParcelable>(size)
            4 -> arrayOfNulls<ParsedJsonResult>(size)
            5 -> arrayOfNulls<ListAdConfig>(size)
            6 -> arrayOfNulls<ButtonItem>(size)
            7 -> arrayOfNulls<ConsentConfig>(size)
            8 -> arrayOfNulls<GetConsentStatusCommand>(size)
            9 -> arrayOfNulls<ImaSettingsParcel>(size)
            10 -> arrayOfNulls<ParcelableConfig>(size)
            11 -> arrayOfNulls<Address>(size)
            12 -> arrayOfNulls<LabelArray>(size)
            13 -> arrayOfNulls<Child>(size)
            14 -> arrayOfNulls<KeywordArray>(size)
            15 -> arrayOfNulls<Profile>(size)
            16 -> arrayOfNulls<ItemList>(size)
            17 -> arrayOfNulls<ContentSource>(size)
            18 -> arrayOfNulls<ContentEntry>(size)
            19 -> arrayOfNulls<VideoEntry>(size)
            20 -> arrayOfNulls<AdSection>(size)
            21 -> arrayOfNulls<ContentGroup>(size)
            22 -> arrayOfNulls<ContentWrapper>(size)
            23 -> arrayOfNulls<SkinToneImage>(size)
            24 -> arrayOfNulls<KeyValue>(size)
            25 -> arrayOfNulls<Pregnancy>(size)
            26 -> arrayOfNulls<UserStatus>(size)
            27 -> arrayOfNulls<StringPair>(size)
            28 -> arrayOfNulls<RestoredState>(size)
            else -> arrayOfNulls<RestoredRecord>(size)
        } as Array<T?>

    private companion object {
        // Returns Any? because the JSON-based cases 5 and 9 return null when parsing fails.
        fun createFromParcel(type: Int, source: Parcel): Any? =
            when (type) {
                // The non-null assertion makes a parcel whose account was written as null throw
                // here.
                0 -> PregnancyRecap2AvailabilityFlagCommand(
                    ParcelWebUriUtils.readNullableParcelable(
                        source,
                        Account::class.java.classLoader,
                        Account::class.java,
                    )!!,
                )
                // The class's Parcel constructor consumes its fields first, and pregnancyId is the
                // trailing string after them.
                1 -> RegistryBuilderSummaryCommand(source).apply {
                    pregnancyId = source.readString()!!
                }
                // As with type 1, baseUrl is the last value and is read after the constructor has
                // consumed its part.
                2 -> LinkPreviewRequest(source).apply { baseUrl = source.readString()!! }
                3 -> {
                    // The byte array is length-prefixed. With a written count of 4, buf has size 4
                    // and readByteArray must find exactly 4 bytes, or Android's Parcel throws. A
                    // negative count fails when the array is allocated.
                    val buf = ByteArray(source.readInt())
                    source.readByteArray(buf)
                    BytesParcelable().apply {
                        // key comes after the bytes in the stream, though it is assigned first
                        // here.
                        key = source.readString()
                        data = buf
                    }
                }
                4 -> {
                    val json = source.readString()
                    // Falls back to an empty result when the JSON cannot be parsed
                    var result = ParsedJsonResult(LazyConsentCueHolder(13))
                    try {
                        // Only JSONException is caught, and any other failure from building the
                        // JSONObject propagates.
                        result = AppUiHelper.parsePlaylistItem(null, JSONObject(json))
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
                    result
                }
                5 -> {
                    // A JSONException is logged and yields null, so this type can come out of the
                    // parcel as null.
                    val mapper = ConfigHelpers.createDefaultSettings()
                    val json = source.readString()

                    try {
                        mapper.fromJsonString(json) as ListAdConfig?
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        null
                    }
                }
                // The CharSequence goes through TextUtils.CHAR_SEQUENCE_CREATOR, which carries
                // spans, and sits between the required string and the required string list.
                6 ->
                    ButtonItem(
                        source.readString()!!,
                        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                        source.createStringArrayList()!!,
                    )
                // The order is the checkbox list, then a nested ButtonItem that must be present,
                // then a CharSequence.
                7 ->
                    ConsentConfig(
                        source.createTypedArrayList(CheckboxItem.CREATOR)!!,
                        ParcelWebUriUtils.readNullableParcelable(
                            source,
                            ButtonItem::class.java.classLoader,
                            ButtonItem::class.java,
                        )!!,
                        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                    )
                8 -> GetConsentStatusCommand(source)
                9 -> {
                    // This works the same as type 5 but casts to ImaSettingsParcel, and a
                    // JSONException again gives null.
                    val mapper = ConfigHelpers.createDefaultSettings()
                    val json = source.readString()

                    try {
                        mapper.fromJsonString(json) as ImaSettingsParcel?
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        null
                    }
                }
                10 ->
                    ParcelableConfig().apply {
                        enabled = true
                        // Eight strings are read in this order, and any of them may come back
                        // null.
                        title = source.readString()
                        subtitle = source.readString()
                        description = source.readString()
                        url = source.readString()
                        imageUrl = source.readString()
                        category = source.readString()
                        this.type = source.readString()
                        identifier = source.readString()
                        items = source.createTypedArray(ArticleImage.CREATOR)
                        attachments = source.createTypedArray(ParcelableStrings.CREATOR)

                        val mAttachments = attachments

                        // A null array written by the sender becomes an empty array, so users of
                        // items and attachments never see null.
                        if (items == null) {
                            items = arrayOfNulls<ArticleImage>(0)
                        }

                        if (mAttachments == null) {
                            attachments = arrayOfNulls<ParcelableStrings>(0)
                        }

                        // The flag is the last int in the stream, and any nonzero value means
                        // true.
                        enabled = source.readInt() != 0
                    }
                11 ->
                    Address().apply {
                        line1 = source.readString()
                        line2 = source.readString()
                        city = source.readString()
                        state = source.readString()
                        zip = source.readString()
                        country = source.readString()
                        phone = source.readString()
                    }
                12 -> LabelArray(source)
                13 ->
                    Child(0).apply {
                        // Long.MIN_VALUE marks an unset date
                        localId = -1L
                        serverId = -1L
                        birthday = Long.MIN_VALUE
                        expectedBirthday = Long.MIN_VALUE
                        name = "Baby-To-Be"
                        gender = "unknown"
                        parity = 1

                        // The order is two longs, two strings, two longs, two int flags, two
                        // strings, two ints, two int flags, one int and finally a string.
                        localId = source.readLong()
                        serverId = source.readLong()
                        serverUid = source.readString()
                        pregnancyId = source.readString()
                        birthday = source.readLong()
                        expectedBirthday = source.readLong()
                        isLive = source.readInt() != 0
                        hasReportedBirth = source.readInt() != 0
                        name = source.readString()
                        gender = source.readString()
                        relationship = source.readInt()
                        birthExperience = source.readInt()
                        isUserReportedBirth = source.readInt() != 0
                        isFirstPregnancy = source.readInt() != 0
                        parity = source.readInt()
                        fetalSkinToneId = source.readString()
                    }
                14 -> KeywordArray(source)
                15 -> Profile(source)
                16 ->
                    ItemList().apply {
                        // A nullable Group2 comes first. The Topic2 list follows, and it is null
                        // when the writer wrote a null list.
                        entity = ParcelWebUriUtils.readNullableParcelable(
                            source,
                            Group2::class.java.classLoader,
                            Group2::class.java,
                        )
                        items = source.createTypedArrayList(Topic2.CREATOR)
                    }
                17 -> ContentSource(source)
                18 -> ContentEntry(source)
                19 -> VideoEntry(source)
                20 ->
                    AdSection().apply {
                        title = source.readString()
                        subtitle = source.readString()
                        body = source.readString()
                        imageUrl = source.readString()
                        clickUrl = source.readString()
                        ctaText = source.readString()
                        label = source.readString()
                    }
                21 -> ContentGroup(source)
                22 ->
                    ContentWrapper(0).apply {
                        // data is read as a Pregnancy and extra as a ConsentSnapshot. The writer
                        // must write the same classes in the same slots.
                        data = ParcelWebUriUtils.readNullableParcelable(
                            source,
                            Pregnancy::class.java.classLoader,
                            Pregnancy::class.java,
                        )
                        // Between the two parcelables come two strings and one int.
                        code = source.readString()
                        name = source.readString()
                        count = source.readInt()
                        extra = ParcelWebUriUtils.readNullableParcelable(
                            source,
                            ConsentSnapshot::class.java.classLoader,
                            ConsentSnapshot::class.java,
                        )
                    }
                // Both strings are required, and they map in stream order to the first and second
                // constructor arguments.
                23 -> SkinToneImage(source.readString()!!, source.readString()!!)
                24 -> KeyValue(source)
                25 ->
                    Pregnancy(0).apply {
                        // As with Child, these defaults are replaced by the reads that follow.
                        localId = -1L
                        birthday = Long.MIN_VALUE
                        expectedBirthday = Long.MIN_VALUE
                        birthType = -1

                        // The order is a long, six strings, two longs, an int and three strings,
                        // then the Child array and four parcelable slots.
                        localId = source.readLong()
                        name = source.readString()
                        uid = source.readString()
                        pregnancyId = source.readString()
                        status = source.readString()
                        region = source.readString()
                        locale = source.readString()
                        birthday = source.readLong()
                        expectedBirthday = source.readLong()
                        birthType = source.readInt()
                        imageUrl = source.readString()
                        thumbnailUrl = source.readString()
                        fetalSkinToneId = source.readString()
                        children = source.createTypedArray(Child.CREATOR)
                        // The remaining slots are read as MemoryRecord, MemoryRecord array,
                        // Address and ConceptionAttempt. The writer must put those same classes in
                        // those same positions.
                        primary = ParcelWebUriUtils.readNullableParcelable(
                            source,
                            MemoryRecord::class.java.classLoader,
                            MemoryRecord::class.java,
                        )
                        pregnancies =
                            source.createTypedArray(MemoryRecord.CREATOR)
                        settings = ParcelWebUriUtils.readNullableParcelable(
                            source,
                            Address::class.java.classLoader,
                            Address::class.java,
                        )
                        owner = ParcelWebUriUtils.readNullableParcelable(
                            source,
                            ConceptionAttempt::class.java.classLoader,
                            ConceptionAttempt::class.java,
                        )
                    }
                26 ->
                    UserStatus().apply {
                        // mIsExists is read through the helper, while the next three flags are raw
                        // ints. The writer must use the matching helper for this field alone.
                        mIsExists = ParcelWebUriUtils.readBoolean(source)
                        // Each of these three flags is a raw int, and any nonzero value reads as
                        // true.
                        mIsEmailVerified = source.readInt() != 0
                        mHasPassword = source.readInt() != 0
                        mHasAutogeneratedUsername = source.readInt() != 0
                    }
                27 ->
                    StringPair().apply {
                        key = source.readString()
                        value = source.readString()
                    }
                // Type 28 and the fallback both delegate to the class's own Parcel constructor.
                28 -> RestoredState(source)
                else -> RestoredRecord(source)
            }
    }
}
