/*
 * Loads one day's symptom journal entries and turns them into report rows for the day view. The
 * cursor's rows are converted to activities, sorted with ModeComparator(18) and split at
 * splitTime: entries at or after it belong to this day, and earlier ones to the previous day. Each
 * half is counted per symptom, and together the two halves are capped at ten rows, with
 * yesterday's counts used only as filler. The result list holds a SymptomWeekReport or an
 * EmptySymptomWeekReport for dayIndex, and possibly a second report for dayIndex - 1; an empty
 * cursor yields an empty list.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.database.Cursor
import android.net.Uri
import ads2.TextFormatter
import app.activity.Activity2
import app.activity.JournalSymptomsEntry
import app.adapter2.EmptySymptomWeekReport
import app.adapter2.SymptomWeekReport
import app.adapter2.ValueHolder
import app.breastfeeding.FeedingUtils
import app.breastfeeding.ModeComparator
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.utils.ConvertingCursorLoader

/**
 * The query uses ActivityCursorHelper.PROJECTION sorted by date_start ascending; previousDayStart,
 * splitTime and dayEnd bound the two report ranges.
 */
class SymptomEntriesCursorLoader(
    context: Context,
    CONTENT_URI: Uri,
    val dayStart: Long,
    val dayIndex: Int,
    val previousDayStart: Long,
    val dayEnd: Long,
    val splitTime: Long,
    selection: String?,
    selectionArgs: Array<String>?
) : ConvertingCursorLoader(
    context, CONTENT_URI, ActivityCursorHelper.PROJECTION,
    selection, selectionArgs, "date_start ASC"
) {

    override fun convertCursor(cursor: Cursor): Any? {
        val list = ArrayList<Activity2>(cursor.count)
        val helper = ActivityCursorHelper(cursor)
        // Rows that toActivity cannot convert return null and are skipped, so the list can be
        // shorter than the cursor.
        while (cursor.moveToNext()) {
            val entry = helper.toActivity(cursor)
            if (entry != null) {
                list.add(entry)
            }
        }
        val result = arrayListOf<Any>()
        if (list.isNotEmpty()) {
            val dateComparator = ModeComparator(18)
            val sortedList = list.sortedWith(dateComparator)
            val thisDay = arrayListOf<Activity2>()
            val thisDayYesterday = arrayListOf<Activity2>()
            val splitTimePoint = splitTime
            for (activity in sortedList) {
                // An entry starting exactly at splitTime counts as this day's.
                if (activity.startTime >= splitTimePoint) {
                    thisDay.add(activity)
                } else {
                    thisDayYesterday.add(activity)
                }
            }
            var thisDaySymptoms = countSymptoms(context, thisDay)
            val thisDayYesterdaySymptoms = countSymptoms(context, thisDayYesterday)

            val thisDayYesterdaySymptomsShowOnly: List<ValueHolder>

            // When this day has no symptoms, up to 7 of yesterday's are shown; for example 6
            // symptoms today leave room for at most 4 from yesterday.
            if (thisDaySymptoms.isEmpty()) {
                thisDayYesterdaySymptomsShowOnly = thisDayYesterdaySymptoms.take(7)
            } else if (thisDaySymptoms.size >= 10) {
                // this day already reaches the limit of 10 items - the rest is ignored
                thisDaySymptoms = thisDaySymptoms.take(10)
                thisDayYesterdaySymptomsShowOnly = emptyList()
            } else {
                // fewer than 10 items for this day: fill the rest of the limit with yesterday symptoms
                val available = 10 - thisDaySymptoms.size
                thisDayYesterdaySymptomsShowOnly = if (available > 0) {
                    thisDayYesterdaySymptoms.take(available)
                } else {
                    emptyList()
                }
            }

            val hasSymptoms = thisDaySymptoms.isNotEmpty()

            if (hasSymptoms) {
                result.add(
                    SymptomWeekReport(
                        dayIndex,
                        longArrayOf(splitTimePoint, dayEnd),
                        thisDaySymptoms
                    )
                )
            } else {
                // The empty report records whether a yesterday report follows it in the list.
                result.add(
                    EmptySymptomWeekReport(
                        longArrayOf(splitTimePoint, dayEnd),
                        dayIndex,
                        thisDayYesterdaySymptomsShowOnly.isNotEmpty()
                    )
                )
            }

            if (thisDayYesterdaySymptomsShowOnly.isNotEmpty()) {
                // Yesterday's range ends one unit before splitTime, so it does not overlap this
                // day's range.
                result.add(
                    SymptomWeekReport(
                        dayIndex - 1,
                        longArrayOf(previousDayStart, splitTimePoint - 1),
                        thisDayYesterdaySymptomsShowOnly
                    )
                )
            }
        }
        return result
    }

    companion object {

        @JvmField
        val NO_FLAGS = 0

        /**
         * Every entry must be a JournalSymptomsEntry or the cast throws. Symptom ids that are
         * invalid or have no name are dropped, and the rest are counted in first-seen order; for
         * example ids [3, 5, 3] give 3→2 and 5→1, and the counts are then sorted with
         * ModeComparator(17).
         */
        private fun countSymptoms(context: Context, thisDay: List<Activity2>): List<ValueHolder> {
            val symptoms = thisDay
                .map { (it as JournalSymptomsEntry).symptoms.toList() }
                .flatMap { it }
                .filter { TextFormatter.isValidSymptomId(it) && !FeedingUtils.getSymptomName(it, context).isNullOrEmpty() }

            val counters = LinkedHashMap<Int, Int>()

            for (symptomId in symptoms) {
                counters[symptomId] = (counters[symptomId] ?: 0) + 1
            }

            return counters
                .map {
                    // The !! relies on the filter above having kept only ids that have a name.
                    ValueHolder(FeedingUtils.getSymptomName(it.key, context)!!, it.value)
                }
                .sortedWith(ModeComparator(17))
        }
    }
}
