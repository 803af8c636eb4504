/*
 * Rebuilds the app's Parcelable objects from a Parcel and sizes their typed arrays, with one
 * creator instance per integer kind. createFromParcel and newArray only delegate to create and
 * createArray, which both switch on that kind. Some kinds read raw fields in a fixed order. Others
 * pass the parcel to a constructor and then read their own extra fields. Three kinds read a JSON
 * string and fall back to a default object when parsing fails.
 */
package com.zennezo.ui

import app.activity.ActivityEntry
import app.activity.BottleActivity
import app.activity.BottleActivity2
import app.activity.BreastFeedingEvent
import app.activity.PumpingActivity
import app.adapter2.StateHolder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.breastfeeding.BreastfeedingSession
import app.breastfeeding.Event
import app.breastfeeding.TimerInfo
import builders.CaptionTrackBuilder
import captions.CaptionTrack
import com.zennezo.utils.ParcelWebUriUtils
import app.feeding.json.TrackerActivitiesCommand2
import app.widget2.ImageGridWidgetCommand
import app.widget.journal.JournalHistoryWidgetCommand
import app.widget.journal.JournalRecentWidgetCommand
import org.json.JSONException
import org.json.JSONObject
import app.playback.VideoSource
import playlist.TimedEntry
import app.skintone.picker.SkinToneItem
import app.skintone.picker.TonePicker
import app.ad.webbridge.HurlStack
import app.widget.PregnancyWidgetUpdate

/**
 * One creator serves many Parcelable types. `type` picks both the class read here and the array
 * built in newArray, so the two `when` blocks must keep the same numbering. Only the types the app's
 * classes create are listed; any other value throws IllegalArgumentException.
 */
class ParcelCreator<T>(val type: Int) : Parcelable.Creator<T> {
    /** The instance of the class that type names, as the caller's CREATOR type. */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = create(parcel) as T

    /**
     * The cast is unchecked and holds only when T matches the class that createArray picks for
     * this kind; for example, ParcelCreator<TonePicker>(2).newArray(3) gives a TonePicker array of
     * three nulls.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = createArray(size) as Array<T?>

    /**
     * Reads one object for the current kind. A Parcel has no field names, so reads must follow the
     * exact order and types the object was written with. Kinds 1, 13, 15, 20 and 21 have no branch
     * and throw.
     */
    fun create(parcel: Parcel): Any? {
        when (type) {
           0 -> {
                // Fields are read in write order: the result code, the message through the
                // platform CharSequence creator, the tag, then a Bundle loaded with this creator's
                // class loader.
                return ParcelableState().also {
                    it.resultCode = parcel.readInt()
                    it.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                    it.tag = parcel.readString()
                    it.extras = parcel.readBundle(javaClass.classLoader)
                }
            }

            2 -> {
                // Both reads are non-null asserted, so a missing name or list throws instead of
                // building a partial picker.
                return TonePicker(
                    parcel.readString()!!,
                    parcel.createTypedArrayList(SkinToneItem.CREATOR)!!
                )
            }

            3 ->{
                val json = parcel.readString()
                // This default is returned when the string is not valid JSON; the string has still
                // been consumed, so the parcel position has moved past it.
                var videoSource: VideoSource? = VideoSource(null, null, null)
                try {
                    videoSource = HurlStack.parseVideoSource(JSONObject(json!!))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return videoSource
            }

            4 ->{
                val json = parcel.readString()
                val builder = CaptionTrackBuilder()
                // The builder-made track is kept when parsing throws JSONException; otherwise the
                // parsed track replaces it.
                var captionTrack = CaptionTrack(builder)
                try {
                    captionTrack = com.jwplayer.api.b.a.h_2.c(JSONObject(json!!))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return captionTrack
            }

            5 ->{
                // Reads four longs, a required string, an optional string and an int, then two
                // TimerInfo values that must both be present because of the non-null assertions.
                return BreastfeedingSession(
                    parcel.readLong(), parcel
                        .readLong(), parcel.readLong(), parcel
                        .readLong(), parcel.readString()!!, parcel
                        .readString(), parcel.readInt(),
                    ParcelWebUriUtils.readNullableParcelable(
                        parcel, TimerInfo::class.java.classLoader, TimerInfo::class.java
                    )!!,
                    ParcelWebUriUtils.readNullableParcelable(
                        parcel, TimerInfo::class.java.classLoader, TimerInfo::class.java
                    )!!
                )
            }

            6 ->{
                return Event(parcel)
            }

            7 ->{
                // The constructor does its own reads first, then the three bottle fields follow in
                // this fixed order.
                return BottleActivity(parcel).also {
                    it.bottleType = parcel.readInt()
                    it.entryMethod = parcel.readInt()
                    it.volume = parcel.readDouble()
                }
            }

            8 ->{
                // Same rule as above: the diaper fields follow the constructor's reads in this
                // fixed order.
                return BreastFeedingEvent(parcel).also {
                    it.diaperType = parcel.readInt()
                    it.color = parcel.readInt()
                    it.consistency = parcel.readInt()
                }
            }

            9 ->{
                return ActivityEntry(parcel)
            }

            10 ->{
                // Only the weight is read after the constructor's own reads.
                return BottleActivity2(parcel).also {
                    it.weight = parcel.readDouble()
                }
            }

            11 ->{
                // Five pumping fields follow the constructor's reads: the last side, then the left
                // and right input methods, then the left and right volumes.
                return PumpingActivity(parcel).also {
                    it.lastSide = parcel.readInt()
                    it.leftInputMethod = parcel.readInt()
                    it.rightInputMethod = parcel.readInt()
                    it.leftVolume = parcel.readDouble()
                    it.rightVolume = parcel.readDouble()
                }
            }

            12 ->{
                return PregnancyWidgetUpdate(parcel)
            }

            14 ->{
                val json = parcel.readString()
                // This default is kept when the JSON is malformed or lacks id or startTime; a null
                // string gives null instead. optDouble yields NaN when endTime is absent, so
                // {"id":3,"startTime":1.5} becomes TimedEntry(3, 1.5, NaN).
                var entry: TimedEntry? = TimedEntry(0, 0.0, 0.0)
                if (json == null) {
                    entry = null
                } else {
                    try {
                        val jsonObject = JSONObject(json)
                        val id = jsonObject.getInt("id")
                        val startTime = jsonObject.getDouble("startTime")
                        val endTime = jsonObject.optDouble("endTime")
                        entry = TimedEntry(id, startTime, endTime)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                return entry
            }

            16 ->{
                return TrackerActivitiesCommand2(parcel)
            }

            17 ->{
                return ImageGridWidgetCommand(parcel)
            }

            18 ->{
                return JournalHistoryWidgetCommand(parcel)
            }

            19 ->{
                return JournalRecentWidgetCommand(parcel)
            }

            22 ->{
                // The holder is created empty, and its state is handed to readBooleanSparseArray
                // with the parcel before the holder is returned.
                return StateHolder().also {
                    ParcelWebUriUtils.readBooleanSparseArray(parcel, it.state)
                }
            }

            else -> throw IllegalArgumentException("No parcelable type for kind $type")

        }
    }

    /**
     * Each branch must mirror a create branch. arrayOfNulls of the concrete class gives an array
     * whose runtime element type matches the kind, and the cast to Array<Any?> does not change
     * that.
     */
    fun createArray(size: Int): Array<Any?> {
        when (type) {
            0 -> {
                return arrayOfNulls<ParcelableState>(size) as Array<Any?>
            }

            2 -> {
                return arrayOfNulls<TonePicker>(size) as Array<Any?>
            }

            3 -> {
                return arrayOfNulls<VideoSource>(size) as Array<Any?>
            }

            4 ->{
                return arrayOfNulls<CaptionTrack>(size) as Array<Any?>
            }

            5 ->{
                return arrayOfNulls<BreastfeedingSession>(size) as Array<Any?>
            }

            6 ->{
                return arrayOfNulls<Event>(size) as Array<Any?>
            }

            7 ->{
                return arrayOfNulls<BottleActivity>(size) as Array<Any?>
            }

            8 ->{
                return arrayOfNulls<BreastFeedingEvent>(size) as Array<Any?>
            }

            9 ->{
                return arrayOfNulls<ActivityEntry>(size) as Array<Any?>
            }

            10 ->{
                return arrayOfNulls<BottleActivity2>(size) as Array<Any?>
            }

            11 ->{
                return arrayOfNulls<PumpingActivity>(size) as Array<Any?>
            }

            12 ->{
                return arrayOfNulls<PregnancyWidgetUpdate>(size) as Array<Any?>
            }

            14 ->{
                return arrayOfNulls<TimedEntry>(size) as Array<Any?>
            }

            16 ->{
                return arrayOfNulls<TrackerActivitiesCommand2>(size) as Array<Any?>
            }

            17 ->{
                return arrayOfNulls<ImageGridWidgetCommand>(size) as Array<Any?>
            }

            18 ->{
                return arrayOfNulls<JournalHistoryWidgetCommand>(size) as Array<Any?>
            }

            19 ->{
                return arrayOfNulls<JournalRecentWidgetCommand>(size) as Array<Any?>
            }

            22 ->{
                return arrayOfNulls<StateHolder>(size) as Array<Any?>
            }

            else -> throw IllegalArgumentException("No parcelable type for kind $type")

        }
    }
}
