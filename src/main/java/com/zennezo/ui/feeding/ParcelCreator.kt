/*
 * Rebuilds many Parcelable classes from one Parcelable.Creator, choosing the class by an integer
 * type code. createFromParcel reads each class's fields in a fixed order or hands the parcel to
 * that class's constructor. newArray maps the same codes to typed arrays. Both casts to T are
 * unchecked, so a code that does not match T fails only where the caller uses the result.
 */
package com.zennezo.ui.feeding

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.fragment.CommunityScreenEvent
import com.zennezo.ui.fragment.DateRangeValidator
import com.zennezo.ui.fragment.SavedAddress
import com.zennezo.ui.fragment.discussion.BaseRangeLoadAction
import com.zennezo.ui.fragment.discussion.LoadMessagesAction
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.ui.survey.SurveyAnswers
import com.zennezo.ui.survey.SurveyBundle
import com.zennezo.utils.ParcelWebUriUtils
import app.forms2.CallToAction
import app.forms2.ChoiceOption
import app.forms2.DataSharing
import app.forms2.DateQuestion
import app.forms2.FieldType
import app.forms2.Selection2
import app.feeding.GetOffersCommand
import app.feeding.SubmitLeadgenOfferCommand
import app.player2.AdState
import app.parcel.GetPregnancyRecap2Command
import app.ui.widgets.DatePickerSavedState
import app.ui.widgets.IntSavedState
import app.ui.widgets.StringSavedState

/** Parcelable creator shared by several classes; [type] selects the class, [T] is that class. */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val type: Int) : Parcelable.Creator<T> {
    /**
     * Values are read in sequence from the parcel, so whatever wrote it must have written the same
     * types in the same order. Each readString()!! throws NullPointerException if a null string
     * was written.
     */
    override fun createFromParcel(parcel: Parcel): T {
        return when (type) {
            0 -> {
                val text = parcel.readString()
                NoteAction(text)
            }

            1 -> {
                val text = parcel.readString()
                StringParcelable(text)
            }

            2 -> {
                RelatedContentItem(parcel)
            }

            // Fills the flags field of a new FlagsParcel in place instead of returning a new
            // array.
            3 -> {
                val flags = FlagsParcel()
                ParcelWebUriUtils.readBooleanSparseArray(parcel, flags.flags)
                flags
            }

            4 -> ActivityStats(parcel)
            5 -> BreastFeedingNotification()
            6 -> BackPressAction()
            7 -> {
                val selectedTabPosition = parcel.readInt()
                TabSelectAction(selectedTabPosition)
            }

            8 -> {
                val category = parcel.readString()
                val action = parcel.readString()
                CommunityScreenEvent(category, action)
            }

            9 -> DateRangeValidator(parcel)
            // Reads eighteen values in the order of the assignments below: fifteen strings, with
            // ints in the tenth and seventeenth places.
            10 -> {
                val address1 = SavedAddress()
                address1.line1 = parcel.readString()
                address1.line2 = parcel.readString()
                address1.city = parcel.readString()
                address1.state = parcel.readString()
                address1.postalCode = parcel.readString()
                address1.country = parcel.readString()
                address1.latitude = parcel.readString()
                address1.longitude = parcel.readString()
                address1.placeId = parcel.readString()
                address1.type = parcel.readInt()
                address1.label = parcel.readString()
                address1.zipCode = parcel.readString()
                address1.firstName = parcel.readString()
                address1.lastName = parcel.readString()
                address1.street = parcel.readString()
                address1.unit = parcel.readString()
                address1.addressStatus = parcel.readInt()
                address1.stateOfResidence = parcel.readString()
                address1
            }

            11 -> MessageRange(parcel)
            12 -> {
                // Both ranges use MessageRange's class loader and are read top before bottom;
                // either may come back null.
                val cl = MessageRange::class.java.getClassLoader()
                val action = LoadMessagesAction()
                action.topRange = ParcelWebUriUtils.readNullableParcelable(
                    parcel,
                    cl,
                    MessageRange::class.java
                )
                action.bottomRange = ParcelWebUriUtils.readNullableParcelable(
                    parcel,
                    cl,
                    MessageRange::class.java
                )
                action
            }

            13 -> BaseRangeLoadAction(parcel)
            14 -> {
                SurveyAnswers(parcel)
            }
            // Code 15 cannot be read from a parcel, although newArray still allocates SurveyBundle
            // arrays for it.
            15 -> throw UnsupportedOperationException()
            17 -> {
                val state = AdState(parcel)
                state
            }

            19 -> GetOffersCommand(parcel)
            20 -> {
                val command1 = SubmitLeadgenOfferCommand(parcel)
                command1
            }

            // The constructor reads its part of the parcel first, and only then is the trailing
            // int read. Swapping the order would misread both.
            21 -> {
                val state = IntSavedState(parcel)
                state.savedInt = parcel.readInt()
                state
            }

            22 -> {
                val deviceJson = StringSavedState(parcel)
                deviceJson.text = parcel.readString()
                deviceJson
            }

            // After the constructor's part come the date, the minimum date and the maximum date,
            // as three longs in that order.
            23 -> {
                val datePickerSavedState1 = DatePickerSavedState(parcel)
                datePickerSavedState1.date = parcel.readLong()
                datePickerSavedState1.minDate = parcel.readLong()
                datePickerSavedState1.maxDate = parcel.readLong()
                datePickerSavedState1
            }

            // Reads the text, an int, two nullable strings and a FieldType list. The text and the
            // list must not be null.
            24 -> {
                val text = parcel.readString()!!
                val integer = parcel.readInt()
                val s1 = parcel.readString()
                val s2 = parcel.readString()
                val classLoader = FieldType::class.java.getClassLoader()
                val arrayList = ParcelWebUriUtils.readArrayList(parcel, classLoader, FieldType::class.java)!!
                DateQuestion(
                    text,
                    integer,
                    s1,
                    s2,
                    arrayList
                )
            }

            25 -> {
                val label = parcel.readString()!!
                val deviceJson = parcel.readString()
                val type1 = parcel.readInt()
                val option2 = ChoiceOption(label, deviceJson, type1)
                option2
            }

            26 -> {
                val type1 = parcel.readString()!!
                val argument = parcel.readString()!!
                val action = CallToAction(type1, argument)
                action
            }

            // The list here must not be null, while code 28 accepts a null list.
            27 -> {
                val type1 = parcel.readString()!!
                val arrayList = parcel.createStringArrayList()!!
                val sharing = DataSharing(type1, arrayList)
                sharing
            }

            28 -> {
                val type1 = parcel.readString()!!
                val arrayList = parcel.createStringArrayList()
                val selection2 = Selection2(type1, arrayList)
                selection2
            }

            else -> GetPregnancyRecap2Command(parcel)
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> {
        // Each branch matches the class built by createFromParcel for the same code; arrays start
        // filled with nulls.
        return when (type) {
            0 -> arrayOfNulls<NoteAction>(size)
            1 -> arrayOfNulls<StringParcelable>(size)
            2 -> arrayOfNulls<RelatedContentItem>(size)
            3 -> arrayOfNulls<FlagsParcel>(size)
            4 -> arrayOfNulls<ActivityStats>(size)
            5 -> arrayOfNulls<BreastFeedingNotification>(size)
            6 -> arrayOfNulls<BackPressAction>(size)
            7 -> arrayOfNulls<TabSelectAction>(size)
            8 -> arrayOfNulls<CommunityScreenEvent>(size)
            9 -> arrayOfNulls<DateRangeValidator>(size)
            10 -> arrayOfNulls<SavedAddress>(size)
            11 -> arrayOfNulls<MessageRange>(size)
            12 -> arrayOfNulls<LoadMessagesAction>(size)
            13 -> arrayOfNulls<BaseRangeLoadAction>(size)
            14 -> arrayOfNulls<SurveyAnswers>(size)
            15 -> arrayOfNulls<SurveyBundle>(size)
            17 -> arrayOfNulls<AdState>(size)
            19 -> arrayOfNulls<GetOffersCommand>(size)
            20 -> arrayOfNulls<SubmitLeadgenOfferCommand>(size)
            21 -> arrayOfNulls<IntSavedState>(size)
            22 -> arrayOfNulls<StringSavedState>(size)
            23 -> arrayOfNulls<DatePickerSavedState>(size)
            24 -> arrayOfNulls<DateQuestion>(size)
            25 -> arrayOfNulls<ChoiceOption>(size)
            26 -> arrayOfNulls<CallToAction>(size)
            27 -> arrayOfNulls<DataSharing>(size)
            28 -> arrayOfNulls<Selection2>(size)
            else -> arrayOfNulls<GetPregnancyRecap2Command>(size)
        } as Array<T>
    }
}
