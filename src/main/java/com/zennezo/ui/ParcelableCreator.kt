package com.zennezo.ui

import android.os.Parcel
import android.os.Parcelable
import androidx.versionedparcelable.ParcelImpl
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
import app.ad.webbridge.TrackJsonHelper
import app.adapter2.SelectionState
import app.adapter2.SelectionSnapshot
import com.google.common.collect.ImmutableList
import com.zennezo.utils.ParcelWebUriUtils
import org.json.JSONException
import org.json.JSONObject
import track.TrackInfo
import media.MediaTrack
import media.MediaTrackBuilder
import label.IndexedLabel
import summary.SummaryItem
import result.ResultItem
import feed.FeedItemB
import feed.FeedItemD
import feed.FeedItemF
import feed.FeedItemK
import feed.FeedItemM
import holder.ParcelHolder

/**
 * One creator serves many Parcelable types, with kind choosing the type. Each branch must read
 * values in exactly the order and types they were written; reordering shifts every later read.
 * Kinds above 28 fall to ParcelHolder, and newArray must use the same mapping.
 */
class ParcelableCreator<T>(@JvmField val kind: Int) : Parcelable.Creator<T> {

    /** The instance of the class that kind names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = create(parcel) as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = createArray(size) as Array<T?>

    fun create(parcel: Parcel): Any? {
        return when (kind) {
            0 -> {
                val item = StringUtils2()
                item.index = parcel.readInt()
                item.count = parcel.readInt()
                item.scale = parcel.readFloat()
                item.text = parcel.readString()
                // Uses this class's loader so app classes inside the bundle can be unmarshalled.
                item.bundle = parcel.readBundle(ParcelableCreator::class.java.classLoader)
                item
            }
            1 -> {
                // The !! throws NullPointerException if a required string was written as null.
                val value = parcel.readString()!!
                val label = parcel.readString()!!
                val hint = parcel.readString()
                SkinToneItem(value, label, hint)
            }
            2 -> ParcelImpl(parcel)
            3 -> {
                // A null string yields null rather than an item.
                val jsonString = parcel.readString() ?: return null
                try {
                    val jsonObject = JSONObject(jsonString)
                    TrackInfo(
                        jsonObject.optString("name"),
                        jsonObject.optString("language"),
                        jsonObject.optString("groupid"),
                        jsonObject.optBoolean("defaulttrack", false),
                        jsonObject.optBoolean("autoselect", false)
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                    TrackInfo(null, null, null, false, false)
                }
            }
            4 -> GetDailyDealsCommand(parcel)
            5 -> CodeLabel(parcel)
            6 -> TimerInfo(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0
            )
            7 -> {
                // These reads follow whatever the constructor consumes, so they must come after it
                // in the written order.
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
                val durationActivity = DurationActivity(parcel)
                durationActivity.duration = parcel.readLong()
                durationActivity
            }
            9 -> {
                val journalSymptomsEntry = JournalSymptomsEntry(parcel)
                // createIntArray returns null when a null array was written; that reads as no symptoms.
                journalSymptomsEntry.symptoms = parcel.createIntArray() ?: IntArray(0)
                journalSymptomsEntry.profileMode = parcel.readInt()
                journalSymptomsEntry
            }
            10 -> {
                val mediaActivity = MediaActivity(parcel)
                mediaActivity.media = parcel.createStringArray()
                mediaActivity
            }
            11 -> SetupAppWidgetsCommand()
            12 -> WidgetUpdater(parcel)
            13 -> ActivityBatchCommand(parcel)
            14 -> {
                val jsonString = parcel.readString()
                try {
                    TrackJsonHelper.parseTrack(JSONObject(jsonString))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON yields an empty MediaTrack.
                    MediaTrack(MediaTrackBuilder())
                }
            }
            15 -> TrackerActivitiesCommand(parcel)
            16 -> ActionsWidgetCommand(parcel)
            17 -> HistoryWidgetCommand(parcel)
            18 -> JournalWidgetCommand(parcel)
            19 -> {
                // The string is read before the int even though the constructor takes the int
                // first; the parcel order rules.
                val str = parcel.readString()!!
                IndexedLabel(parcel.readInt(), str)
            }
            20 -> SummaryItem(parcel)
            21 -> {
                val selectionState = SelectionState()
                // Four sparse arrays, read in the same order they were written.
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
            22 -> SelectionSnapshot(parcel)
            23 -> ResultItem(parcel)
            24 -> FeedItemB(parcel)
            25 -> FeedItemD(parcel)
            26 -> FeedItemF(parcel)
            27 -> FeedItemK(parcel)
            28 -> {
                val str1 = parcel.readString()!!
                val str2 = parcel.readString()
                val value = parcel.createStringArray()!!
                // The !! throws if the array was written as null. Copying into an ImmutableList
                // keeps later changes to the array out of the item.
                FeedItemM(str1, str2, ImmutableList.copyOf(value))
            }
            else -> {
                val parcelHolder = ParcelHolder(parcel)
                parcelHolder.value = parcel.readInt()
                parcelHolder
            }
        }
    }

    /**
     * The element type for each kind must match what createFromParcel builds for that kind.
     */
    fun createArray(size: Int): Array<Any?> {
        val array: Array<out Any?> = when (kind) {
            0 -> arrayOfNulls<StringUtils2>(size)
            1 -> arrayOfNulls<SkinToneItem>(size)
            2 -> arrayOfNulls<ParcelImpl>(size)
            3 -> arrayOfNulls<TrackInfo>(size)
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
            14 -> arrayOfNulls<MediaTrack>(size)
            15 -> arrayOfNulls<TrackerActivitiesCommand>(size)
            16 -> arrayOfNulls<ActionsWidgetCommand>(size)
            17 -> arrayOfNulls<HistoryWidgetCommand>(size)
            18 -> arrayOfNulls<JournalWidgetCommand>(size)
            19 -> arrayOfNulls<IndexedLabel>(size)
            20 -> arrayOfNulls<SummaryItem>(size)
            21 -> arrayOfNulls<SelectionState>(size)
            22 -> arrayOfNulls<SelectionSnapshot>(size)
            23 -> arrayOfNulls<ResultItem>(size)
            24 -> arrayOfNulls<FeedItemB>(size)
            25 -> arrayOfNulls<FeedItemD>(size)
            26 -> arrayOfNulls<FeedItemF>(size)
            27 -> arrayOfNulls<FeedItemK>(size)
            28 -> arrayOfNulls<FeedItemM>(size)
            else -> arrayOfNulls<ParcelHolder>(size)
        }
        // Typed arrays are returned as the creator's generic array type
        @Suppress("UNCHECKED_CAST")
        return array as Array<Any?>
    }
}
