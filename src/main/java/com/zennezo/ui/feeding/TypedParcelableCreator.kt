/*
 * Rebuilds parcelled UI state, feed and form objects through one Parcelable.Creator whose type
 * argument picks the class. createFromParcel hands the parcel to create and newArray calls
 * createArray; both are a when on the same type value. The results are cast to T unchecked, so a
 * CREATOR declared with the wrong T only fails with ClassCastException where the caller uses the
 * value. Some branches read every field inline. Others pass the parcel to the class's own Parcel
 * constructor and then read extra trailing fields themselves.
 */
package com.zennezo.ui.feeding

import app.ads2.Address
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.fragment.CommunityDiscussionFilter
import com.zennezo.ui.fragment.MessagesFilterResult
import com.zennezo.ui.fragment.discussion.InitialLoadAction
import com.zennezo.ui.fragment.discussion.RangeLoadRequest
import com.zennezo.ui.fragment.discussion.ScrollToPositionAction
import com.zennezo.ui.survey.AnswerSet
import com.zennezo.utils.ParcelWebUriUtils
import app.feed.model.Attachment
import app.feed.model.Message2
import app.forms2.CheckboxQuestion
import app.forms2.ChoiceOption
import app.forms2.ConsentData
import app.forms2.CustomField
import app.forms2.DropdownQuestion
import app.forms2.FieldType
import app.forms2.OfferSnapshot
import app.forms2.Selection2
import app.forms2.TextQuestion
import app.forms2.UserData
import app.feeding.PingOffersCommand
import app.player2.ItemArrayState
import app.ui.widgets.AttachmentsSavedState
import app.ui.widgets.EmailSuggestionSavedState
import app.ui.widgets.ListSavedState
import java.util.Arrays

/**
 * One creator serves many classes, chosen by `type`. Each branch must read fields in exactly the
 * order the matching class writes them, and newArray must use the same mapping. Any type outside
 * 0–28 is read as UserData. Types 11, 15, 18 and 19 (classes that no file holds, and no creator
 * of this class names them) are not kept.
 */
class TypedParcelableCreator<T>(val type: Int) : Parcelable.Creator<T> {

    /** The instance of the class that type names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T = create(source) as T

    /**
     * The element class comes from createArray, so this cast matches only when T is the class that
     * type names.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = createArray(size) as Array<T?>

    /**
     * Each branch consumes the parcel strictly front to back. Reading one field too many or too
     * few shifts every later read.
     */
    fun create(source: Parcel): Any? {
        return when (type) {
            // Types 0, 7, 8 and 13 read nothing from the parcel and build the object with no
            // arguments.
            0 -> FeedingHistoryItem()
            1 -> {
                // Types 1 and 2 both read one nullable FeedingItem using FeedingItem's class
                // loader, and differ only in the wrapper class.
                FeedingItemParcelable(
                    ParcelWebUriUtils.readNullableParcelable(source, FeedingItem::class.java.classLoader, FeedingItem::class.java)
                )
            }

            2 -> {
                ObjectParcelable(
                    ParcelWebUriUtils.readNullableParcelable(source, FeedingItem::class.java.classLoader, FeedingItem::class.java)
                )
            }

            // Types 3, 5, 10, 12, 14, 16, 17 and 20 leave all reading to the class's Parcel
            // constructor.
            3 -> DailyReadStatus(source)
            4 -> {
                // The fields are reset and then overwritten by two ints, read as the activity type
                // (category) followed by the liquid type.
                FeedingTypeLiquid(0).apply {
                    category = 0
                    type = 0
                    // Inside apply, category and type resolve to the FeedingTypeLiquid properties,
                    // not to this creator's read-only type.
                    category = source.readInt()
                    type = source.readInt()
                }
            }

            5 -> LinkWidgetContent(source)
            6 -> {
                SymptomSelection().apply {
                    // A null array in the parcel leaves selectedIds as the constructor built it;
                    // otherwise each id is appended in parcel order.
                    source.createIntArray()?.let {
                        it.forEach(selectedIds::add)
                    }
                }
            }

            7 -> PerformClickAction()
            8 -> SimpleAction()
            9 -> {
                // The reads follow parcel order (source, excluded attachments, after, before),
                // which differs from the constructor's argument order.
                val discussionSource = source.readString()
                val excludedCategories = source.createTypedArray(Attachment.CREATOR)
                val postedAfter = source.readString()
                val postedBefore = source.readString()
                CommunityDiscussionFilter(discussionSource, postedAfter, postedBefore, excludedCategories)
            }

            10 -> MessagesFilterResult(source)
            12 -> InitialLoadAction(source)
            13 -> ScrollToPositionAction()
            14 -> RangeLoadRequest(source)

            16 -> AnswerSet(source)
            17 -> ItemArrayState(source)
            20 -> PingOffersCommand(source)
            // After the superclass state, reads one int for selection and an int array for
            // selections, which may be null.
            21 -> ListSavedState(source).apply {
                selection = source.readInt()
                selections = source.createIntArray()
            }

            22 -> {
                AttachmentsSavedState(source).apply {
                    // The array is copied into a real Uri[] through copyOfRange with the Uri array
                    // class. A null array becomes an empty one, so imageUris is never null.
                    val parcelables = ParcelWebUriUtils.readParcelableArray(source, Uri::class.java.classLoader, Uri::class.java)
                    this.imageUris = if (parcelables != null) {
                        Arrays.copyOfRange(parcelables, 0, parcelables.size, Array<Uri>::class.java)
                    } else {
                        emptyArray<Uri>()
                    }
                    // The draft is read last, after the Uri array, and may be null.
                    this.draft = ParcelWebUriUtils.readNullableParcelable(source, Message2::class.java.classLoader, Message2::class.java)
                }
            }

            23 -> {
                EmailSuggestionSavedState(source).apply {
                    // visible is the only field read after the state that the Parcel constructor
                    // consumes.
                    visible = ParcelWebUriUtils.readBoolean(source)
                }
            }

            24 -> {
                // Order: id, int, label, int read as a boolean (any nonzero is true), FieldType
                // list, nullable CustomField; the !! throws NullPointerException if the id, label
                // or list was written as null.
                CheckboxQuestion(
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!,
                    source.readInt() != 0,
                    ParcelWebUriUtils.readParcelableList(source, FieldType::class.java.classLoader, FieldType::class.java)!!,
                    ParcelWebUriUtils.readNullableParcelable(source, CustomField::class.java.classLoader, CustomField::class.java)
                )
            }

            25 -> {
                // Order: required string, int, nullable string, required ChoiceOption list,
                // required FieldType list.
                DropdownQuestion(
                    source.readString()!!,
                    source.readInt(),
                    source.readString(),
                    ParcelWebUriUtils.readParcelableList(source, ChoiceOption::class.java.classLoader, ChoiceOption::class.java)!!,
                    ParcelWebUriUtils.readParcelableList(source, FieldType::class.java.classLoader, FieldType::class.java)!!
                )
            }

            26 -> {
                // Order: required string, int, four nullable strings, int, required FieldType
                // list.
                TextQuestion(
                    source.readString()!!,
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    ParcelWebUriUtils.readParcelableList(source, FieldType::class.java.classLoader, FieldType::class.java)!!
                )
            }

            27 -> {
                // The checkbox list is read with CheckboxQuestion's own CREATOR, so each element
                // must have been written the way that creator reads it.
                ConsentData(
                    source.readString()!!,
                    source.createTypedArrayList(CheckboxQuestion.CREATOR)!!
                )
            }

            28 -> {
                // Order: required string, long, nullable string, two required Selection2 lists,
                // two nullable strings.
                OfferSnapshot(
                    source.readString()!!,
                    source.readLong(),
                    source.readString(),
                    ParcelWebUriUtils.readParcelableList(source, Selection2::class.java.classLoader, Selection2::class.java)!!,
                    ParcelWebUriUtils.readParcelableList(source, Selection2::class.java.classLoader, Selection2::class.java)!!,
                    source.readString(),
                    source.readString()
                )
            }

            else -> {
                // Order: required string, two nullable strings, nullable Address. This is also the
                // branch for every type value not listed above.
                UserData(
                    source.readString()!!, source.readString(), source.readString(),
                    ParcelWebUriUtils.readNullableParcelable(source, Address::class.java.classLoader, Address::class.java)
                )
            }
        }
    }

    /**
     * Returns an array of nulls whose element class is the class that create builds for the same
     * type, with UserData as the default here too.
     */
    fun createArray(size: Int): Array<out Any?> {
        return when (type) {
            0 -> arrayOfNulls<FeedingHistoryItem>(size)
            1 -> arrayOfNulls<FeedingItemParcelable>(size)
            2 -> arrayOfNulls<ObjectParcelable>(size)
            3 -> arrayOfNulls<DailyReadStatus>(size)
            4 -> arrayOfNulls<FeedingTypeLiquid>(size)
            5 -> arrayOfNulls<LinkWidgetContent>(size)
            6 -> arrayOfNulls<SymptomSelection>(size)
            7 -> arrayOfNulls<PerformClickAction>(size)
            8 -> arrayOfNulls<SimpleAction>(size)
            9 -> arrayOfNulls<CommunityDiscussionFilter>(size)
            10 -> arrayOfNulls<MessagesFilterResult>(size)
            12 -> arrayOfNulls<InitialLoadAction>(size)
            13 -> arrayOfNulls<ScrollToPositionAction>(size)
            14 -> arrayOfNulls<RangeLoadRequest>(size)
            16 -> arrayOfNulls<AnswerSet>(size)
            17 -> arrayOfNulls<ItemArrayState>(size)
            20 -> arrayOfNulls<PingOffersCommand>(size)
            21 -> arrayOfNulls<ListSavedState>(size)
            22 -> arrayOfNulls<AttachmentsSavedState>(size)
            23 -> arrayOfNulls<EmailSuggestionSavedState>(size)
            24 -> arrayOfNulls<CheckboxQuestion>(size)
            25 -> arrayOfNulls<DropdownQuestion>(size)
            26 -> arrayOfNulls<TextQuestion>(size)
            27 -> arrayOfNulls<ConsentData>(size)
            28 -> arrayOfNulls<OfferSnapshot>(size)
            else -> arrayOfNulls<UserData>(size)
        }
    }
}
