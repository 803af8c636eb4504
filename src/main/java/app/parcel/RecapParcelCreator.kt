/*
 * Recreates parcelled objects of many unrelated types through one Parcelable.Creator whose integer
 * kind selects the type. Each class that uses it publishes a CREATOR built with its own kind, as
 * PregnancyRecapAvailabilityCommand does with 0. createFromParcel and newArray both switch on that
 * same kind. Each branch reads fields in the exact order the matching writer stored them, so a
 * read out of order shifts every later value.
 */
package app.parcel

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.account.LogoutCommand
import app.ad.webbridge.AppHelper
import app.adconfig.AdSettings
import app.adconfig.StringAdConfig
import app.ads2.Article
import app.ads2.ConceptionAttempt
import app.ads2.ContactInfo
import app.ads2.DfpAdEntry
import app.ads2.EmailSubscriptionStatus
import app.ads2.EntryList
import app.ads2.Item
import app.ads2.Keyword
import app.ads2.Label
import app.ads2.MemoryRecord
import app.ads2.NotificationSettings
import app.ads2.PageState
import app.ads2.Reminder
import app.ads2.StringPairArray
import app.ads2.TestScreeningEntry
import app.ads2.WeekItem
import app.consent2.IabConsentParser
import app.consent4.CheckboxItem
import app.consent4.ConsentViewState
import app.consent4.GetConsentCommand
import app.helpers.ConfigHelpers
import app.linkpreview.model.LinkPreview
import app.linkpreview.model.PreviewImage
import app.sync2.ParcelableStrings
import com.zennezo.consent.inappconsent.snapshot.SnapshotItem
import com.zennezo.utils.ParcelWebUriUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * kind is fixed at construction and not checked there. A creator with an unlisted kind fails only
 * when one of its methods runs.
 */
class RecapParcelCreator<T>(@JvmField val kind: Int) : Parcelable.Creator<T> {
    /**
     * Because of erasure the cast is unchecked. A caller whose T disagrees with kind gets a
     * ClassCastException where it uses the result, not here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = createFromParcel(kind, parcel) as T

    private fun createFromParcel(kind: Int, parcel: Parcel): Any? =
        when (kind) {
            0 -> {
                // The account was written with writeNullableParcelable. A null read throws
                // IllegalStateException instead of building a command with no account.
                val account = checkNotNull(
                    ParcelWebUriUtils.readNullableParcelable(parcel, Account::class.java.classLoader, Account::class.java)
                )
                val pregnancyId = parcel.readLong()
                val monthIndex = parcel.readInt()
                PregnancyRecapAvailabilityCommand(account, pregnancyId, monthIndex)
            }
            // LogoutCommand, like kinds 8, 9, 16, 20, 24 and 27, takes the parcel in its
            // constructor and reads its own fields.
            1 -> LogoutCommand(parcel)
            2 -> {
                // The stored order is text, two ints, then two texts, which differs from the
                // PreviewImage constructor's argument order. Only the first text must be non-null.
                val firstText = parcel.readString().let(::checkNotNull)
                val firstNumber = parcel.readInt()
                val secondNumber = parcel.readInt()
                val secondText = parcel.readString()
                val thirdText = parcel.readString()
                PreviewImage(
                    firstNumber,
                    secondNumber,
                    firstText,
                    secondText,
                    thirdText
                )
            }
            // The first three strings are required and the fourth may be null. The last field is a
            // nested nullable PreviewImage, loaded with that class's loader.
            3 -> LinkPreview(
                parcel.readString().let(::checkNotNull),
                parcel.readString().let(::checkNotNull),
                parcel.readString().let(::checkNotNull),
                parcel.readString(),
                ParcelWebUriUtils.readNullableParcelable(
                    parcel,
                    PreviewImage::class.java.classLoader,
                    PreviewImage::class.java
                )
            )
            5 -> {
                val json = parcel.readString()
                val options = IabConsentParser()
                // Stays the default instance if parsing fails
                var settings: AdSettings? = AdSettings(options)
                // A null string gives null settings. Text that fails to parse keeps the default
                // built from IabConsentParser.
                if (json == null) {
                    settings = null
                } else {
                    try {
                        settings = AppHelper.parseAdConfig(JSONObject(json))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                settings
            }
            6 -> {
                val mapper = ConfigHelpers.createDefaultSettings()
                val json = parcel.readString()
                try {
                    // Malformed JSON prints the stack trace and gives null, not a default object.
                    mapper.fromJson(JSONObject(json)) as StringAdConfig?
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }
            // The CharSequence goes through the platform creator, which keeps styled text. Both
            // flags are stored as ints, and any non-zero value reads as true.
            7 -> CheckboxItem(
                parcel.readString().let(::checkNotNull),
                parcel.readString(),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                parcel.createStringArrayList().let(::checkNotNull),
                parcel.createStringArrayList().let(::checkNotNull),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt()
            )
            8 -> GetConsentCommand(parcel)
            9 -> ConsentViewState(parcel)
            // SnapshotItem has its own creator, so this branch only forwards the parcel to it.
            10 -> SnapshotItem.CREATOR.createFromParcel(parcel)
            // Reads the new instance's fields from the parcel in stored order
            11 -> ParcelableStrings().also {
                it.first = parcel.readString()
                it.second = parcel.readString()
                it.third = parcel.readString()
                it.fourth = parcel.readString()
            }
            // Title and subtitle are in the format TextUtils.writeToParcel produces, not plain
            // strings. sequence comes last.
            12 -> Article().apply {
                title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                subtitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                category = parcel.readString()
                link = parcel.readString()
                sequence = parcel.readInt()
            }
            13 -> Label().apply {
                name = parcel.readString()
            }
            14 -> Reminder().apply {
                timestamp = parcel.readLong()
                title = parcel.readString()
                description = parcel.readString()
                url = parcel.readString()
                thumbnail = parcel.readString()
                isSent = parcel.readInt() != 0
            }
            15 -> Keyword().apply {
                name = parcel.readString()
            }
            16 -> EmailSubscriptionStatus(parcel)
            // Defaults are set first, then overwritten from the parcel
            17 -> MemoryRecord(0).apply {
                localId = -1L
                localChildId = -1L
                timeOfLoss = Long.MIN_VALUE
                dateToRemember = Long.MIN_VALUE
                dateCreated = Long.MIN_VALUE
                dateModified = Long.MIN_VALUE
                // localId is read first, but localChildId comes only after the three server ids.
                // name sits between timeOfLoss and dateToRemember.
                localId = parcel.readLong()
                serverUid = parcel.readString()
                serverPregnancyUid = parcel.readString()
                serverChildUid = parcel.readString()
                localChildId = parcel.readLong()
                timeOfLoss = parcel.readLong()
                name = parcel.readString()
                dateToRemember = parcel.readLong()
                dateCreated = parcel.readLong()
                dateModified = parcel.readLong()
                // The four flags follow the longs as ints in this order, and each non-zero value
                // reads as true.
                healingActive = parcel.readInt() != 0
                memoryEnabled = parcel.readInt() != 0
                userHealingReported = parcel.readInt() != 0
                userMemoryReported = parcel.readInt() != 0
            }
            // Reads past the stored fields, then refuses to unmarshal
            18 -> {
                // Fourteen values are consumed: one string, three strings, two ints, five strings
                // and three ints. A null first string throws IllegalStateException before the
                // UnsupportedOperationException is reached.
                checkNotNull(parcel.readString())
                parcel.readString()
                parcel.readString()
                parcel.readString()
                parcel.readInt()
                parcel.readInt()
                parcel.readString()
                parcel.readString()
                parcel.readString()
                parcel.readString()
                parcel.readString()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                HashMap<Any?, Any?>()
                throw UnsupportedOperationException("Unmarshaling is not supported")
            }
            // The constructor receives the parcel first, and the reads below continue from where
            // it leaves off. Its fields therefore come before iconType in the stored order.
            19 -> TestScreeningEntry(parcel).apply {
                iconType = parcel.readInt()
                iconText = parcel.readString()
                notification = parcel.readString()
                reviewer = parcel.readString()
                status = parcel.readString()
                comment = parcel.readString()
                pubDate = parcel.readLong()
            }
            20 -> PageState(parcel)
            21 -> WeekItem().apply {
                title = parcel.readString()
                subtitle = parcel.readString()
                description = parcel.readString()
            }
            22 -> Item().apply {
                title = parcel.readString()
                subtitle = parcel.readString()
                description = parcel.readString()
                url = parcel.readString()
                imageUrl = parcel.readString()
                // The two ints come last, after the five strings.
                width = parcel.readInt()
                height = parcel.readInt()
            }
            23 -> ContactInfo().apply {
                firstName = parcel.readString()
                lastName = parcel.readString()
                phone = parcel.readString()
                email = parcel.readString()
                address = parcel.readString()
            }
            24 -> EntryList(parcel)
            // Defaults are set first, then overwritten from the parcel
            25 -> ConceptionAttempt(0).apply {
                localId = -1L
                startDate = Long.MIN_VALUE
                conceptionType = 0
                localId = parcel.readLong()
                startDate = parcel.readLong()
                conceptionType = parcel.readInt()
                // active has no default set above. It is read from an int, where non-zero means
                // true.
                active = parcel.readInt() != 0
            }
            // Defaults are set first, then overwritten from the parcel
            26 -> NotificationSettings(0).apply {
                reply = Int.MIN_VALUE
                comment = Int.MIN_VALUE
                bookmarks = Int.MIN_VALUE
                // The three ints are read in stored order: reply, comment, then bookmarks.
                reply = parcel.readInt()
                comment = parcel.readInt()
                bookmarks = parcel.readInt()
            }
            27 -> StringPairArray(parcel)
            // Kinds 4 (the player's AdRequestConfig) and 28 (AuthToken) named types that are not
            // Parcelable and have no creator of this class; no other kind is written.
            else -> throw IllegalArgumentException("No parcelable type for kind \$kind")
        }

    /**
     * Each element type matches what the same kind's createFromParcel branch produces. The cast is unchecked: storing a different type into these typed
     * arrays raises ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> =
        when (kind) {
            0 -> kotlin.arrayOfNulls<PregnancyRecapAvailabilityCommand>(size)
            1 -> kotlin.arrayOfNulls<LogoutCommand>(size)
            2 -> kotlin.arrayOfNulls<PreviewImage>(size)
            3 -> kotlin.arrayOfNulls<LinkPreview>(size)
            5 -> kotlin.arrayOfNulls<AdSettings>(size)
            6 -> kotlin.arrayOfNulls<StringAdConfig>(size)
            7 -> kotlin.arrayOfNulls<CheckboxItem>(size)
            8 -> kotlin.arrayOfNulls<GetConsentCommand>(size)
            9 -> kotlin.arrayOfNulls<ConsentViewState>(size)
            10 -> kotlin.arrayOfNulls<SnapshotItem>(size)
            11 -> kotlin.arrayOfNulls<ParcelableStrings>(size)
            12 -> kotlin.arrayOfNulls<Article>(size)
            13 -> kotlin.arrayOfNulls<Label>(size)
            14 -> kotlin.arrayOfNulls<Reminder>(size)
            15 -> kotlin.arrayOfNulls<Keyword>(size)
            16 -> kotlin.arrayOfNulls<EmailSubscriptionStatus>(size)
            17 -> kotlin.arrayOfNulls<MemoryRecord>(size)
            // Kind 18's element type is DfpAdEntry. Its createFromParcel branch throws, so no
            // element of this kind is produced there.
            18 -> kotlin.arrayOfNulls<DfpAdEntry>(size)
            19 -> kotlin.arrayOfNulls<TestScreeningEntry>(size)
            20 -> kotlin.arrayOfNulls<PageState>(size)
            21 -> kotlin.arrayOfNulls<WeekItem>(size)
            22 -> kotlin.arrayOfNulls<Item>(size)
            23 -> kotlin.arrayOfNulls<ContactInfo>(size)
            24 -> kotlin.arrayOfNulls<EntryList>(size)
            25 -> kotlin.arrayOfNulls<ConceptionAttempt>(size)
            26 -> kotlin.arrayOfNulls<NotificationSettings>(size)
            27 -> kotlin.arrayOfNulls<StringPairArray>(size)
            else -> throw IllegalArgumentException("No parcelable type for kind \$kind")
        } as Array<T?>
}
