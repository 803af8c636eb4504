/*
 * Turns a Parcel back into one of the app's Parcelable values, with the type picked by the kind
 * given at construction. Some kinds hand the whole parcel to the type's own constructor; others
 * let a constructor read first and then read more fields here, and one rebuilds a selection state
 * from four sparse arrays and a bundle. createArray builds an array whose runtime element type
 * matches kind, so the caller's cast to its own array type succeeds.
 */
package com.zennezo.ui

import android.os.Parcel
import android.os.Parcelable
import app.skintone.picker.SkinToneItem
import app.time.GetDailyDealsCommand
import app.breastfeeding.CodeLabel
import app.breastfeeding.TimerInfo
import app.activity.BreastEntry
import app.activity.DurationActivity
import app.activity.JournalSymptomsEntry
import app.activity.MediaActivity
import app.widget.SetupAppWidgetsCommand
import app.widget.WidgetUpdater
import feeding.sync.ActivityBatchCommand
import app.feeding.json.TrackerActivitiesCommand
import app.widget2.ActionsWidgetCommand
import app.widget2.HistoryWidgetCommand
import app.widget.journal.JournalWidgetCommand
import app.adapter2.SelectionState
import com.zennezo.utils.ParcelWebUriUtils

/**
 * One creator serves many Parcelable types, with kind choosing the type. Each branch must read
 * values in exactly the order and types they were written; reordering shifts every later read.
 * Only the kinds the app's classes create are listed (newArray uses the same mapping); any other
 * kind throws IllegalArgumentException.
 */
class ParcelableCreator<T>(@JvmField val kind: Int) : Parcelable.Creator<T> {

    /** The instance of the class that kind names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = create(parcel) as T

    /**
     * The array's element type is the concrete class for kind, not Object.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = createArray(size) as Array<T?>

    fun create(parcel: Parcel): Any? {
        return when (kind) {
            1 -> {
                // The first two strings must be non-null or !! throws NullPointerException; the
                // hint may be null.
                val value = parcel.readString()!!
                val label = parcel.readString()!!
                val hint = parcel.readString()
                SkinToneItem(value, label, hint)
            }
            4 -> GetDailyDealsCommand(parcel)
            5 -> CodeLabel(parcel)
            // Three longs are followed by an int that means true when non-zero: 1 gives true, 0
            // gives false.
            6 -> TimerInfo(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0
            )
            7 -> {
                // The constructor reads from the parcel first, and these six values must follow in
                // exactly this order after what it consumed.
                val breastEntry = BreastEntry(parcel)
                breastEntry.leftDuration = parcel.readLong()
                breastEntry.rightDuration = parcel.readLong()
                breastEntry.startSide = parcel.readInt()
                breastEntry.endSide = parcel.readInt()
                breastEntry.sideSwitches = parcel.readInt()
                breastEntry.entryMethod = parcel.readInt()
                breastEntry
            }
            8 -> {
                // Only the duration follows what the constructor read.
                val durationActivity = DurationActivity(parcel)
                durationActivity.duration = parcel.readLong()
                durationActivity
            }
            9 -> {
                val journalSymptomsEntry = JournalSymptomsEntry(parcel)
                // createIntArray returns null when a null array was written; that reads as no symptoms.
                journalSymptomsEntry.symptoms = parcel.createIntArray() ?: IntArray(0)
                // profileMode comes after the symptom array, so both must be written in that
                // order.
                journalSymptomsEntry.profileMode = parcel.readInt()
                journalSymptomsEntry
            }
            10 -> {
                val mediaActivity = MediaActivity(parcel)
                // Unlike the symptoms, a null array is kept as null here.
                mediaActivity.media = parcel.createStringArray()
                mediaActivity
            }
            // Kind 11 reads nothing from the parcel.
            11 -> SetupAppWidgetsCommand()
            12 -> WidgetUpdater(parcel)
            13 -> ActivityBatchCommand(parcel)
            15 -> TrackerActivitiesCommand(parcel)
            16 -> ActionsWidgetCommand(parcel)
            17 -> HistoryWidgetCommand(parcel)
            18 -> JournalWidgetCommand(parcel)
            21 -> {
                val selectionState = SelectionState()
                // The four sparse arrays are read into the state's own containers in this fixed
                // order; the bundle uses SelectionState's class loader so its contents can be
                // unparcelled.
                ParcelWebUriUtils.readBooleanSparseArray(parcel, selectionState.booleans)
                ParcelWebUriUtils.readBooleanSparseArray(parcel, selectionState.strings)
                ParcelWebUriUtils.readBooleanSparseArray(parcel, selectionState.longs)
                ParcelWebUriUtils.readBooleanSparseArray(parcel, selectionState.objects)
                val bundle = parcel.readBundle(SelectionState::class.java.classLoader)
                // A null bundle keeps the default extras.
                if (bundle != null) {
                    selectionState.extras = bundle
                }
                selectionState
            }
            else -> throw IllegalArgumentException("No parcelable type for kind $kind")
        }
    }

    fun createArray(size: Int): Array<Any?> {
        // Uses the same kinds as create; 2, 3, 14, 19, 20 and any other kind not listed throw.
        val array: Array<out Any?> = when (kind) {
            1 -> arrayOfNulls<SkinToneItem>(size)
            4 -> arrayOfNulls<GetDailyDealsCommand>(size)
            5 -> arrayOfNulls<CodeLabel>(size)
            6 -> arrayOfNulls<TimerInfo>(size)
            7 -> arrayOfNulls<BreastEntry>(size)
            8 -> arrayOfNulls<DurationActivity>(size)
            9 -> arrayOfNulls<JournalSymptomsEntry>(size)
            10 -> arrayOfNulls<MediaActivity>(size)
            11 -> arrayOfNulls<SetupAppWidgetsCommand>(size)
            12 -> arrayOfNulls<WidgetUpdater>(size)
            13 -> arrayOfNulls<ActivityBatchCommand>(size)
            15 -> arrayOfNulls<TrackerActivitiesCommand>(size)
            16 -> arrayOfNulls<ActionsWidgetCommand>(size)
            17 -> arrayOfNulls<HistoryWidgetCommand>(size)
            18 -> arrayOfNulls<JournalWidgetCommand>(size)
            21 -> arrayOfNulls<SelectionState>(size)
            else -> throw IllegalArgumentException("No parcelable type for kind $kind")
        }
        // Typed arrays are returned as the creator's generic array type
        @Suppress("UNCHECKED_CAST")
        return array as Array<Any?>
    }
}
