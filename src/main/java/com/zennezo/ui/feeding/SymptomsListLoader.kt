/*
 * Loads the symptoms of one symptom group in display order as a background load. getSymptomCodes
 * expands the group's inclusive value ranges into the set of valid symptom ids. loadInBackground
 * walks the whole symptom map group by group and keeps only the codes in that set that have a
 * name. It sorts each group with ModeComparator(19) and moves an entry named "Other" to the end of
 * its group. The list is wrapped in an Outcome, and any exception becomes an Outcome with code 500
 * carrying the exception.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.text.TextUtils
import ads2.TextFormatter
import app.breastfeeding.FeedingUtils
import app.breastfeeding.ModeComparator
import app.build.ResultLoader
import com.zennezo.utils.Outcome

class SymptomsListLoader(
    context: Context,
    val symptomGroupId: Int
) : ResultLoader(context) {

    /**
     * Null ranges give an empty set; a range (10, 12) contributes 10, 11 and 12, minus any id
     * isValidSymptomId rejects.
     */
    fun getSymptomCodes(): Set<Int> {
        val ranges = FeedingUtils.getValueRanges(symptomGroupId)
        return mutableSetOf<Int>().apply {
            ranges?.forEach { range ->
                (range.first..range.second).forEach {
                    if (TextFormatter.isValidSymptomId(it)) {
                        add(it)
                    }
                }
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun loadInBackground(): Any {
        return try {
            val symptomCodes = getSymptomCodes()
            val list = mutableListOf<Symptom>()
            FeedingUtils.buildSymptomMap().forEach { groupToCodes ->
                val groupId = groupToCodes.key
                val groupList = groupToCodes.value
                    .filter { symptomCodes.contains(it) }
                    .mapNotNull {
                        FeedingUtils.getSymptomName(it, context)?.let { name -> Symptom(it, name, groupId) }
                    }
                    .toMutableList()
                if (groupList.size > 1) {
                    groupList.sortWith(ModeComparator(19))
                }
                // Only the first entry whose name is exactly "Other" is found and moved.
                val otherSymptomIndex = groupList.indexOfFirst {
                    TextUtils.equals(
                        it.name,
                        "Other"
                    )
                }
                // If exists move Other to the end of the current group list
                if (otherSymptomIndex > -1) {
                    // removeAt returns the removed entry and add appends it, so it becomes the
                    // group's last item while the others keep their sorted order.
                    groupList.add(groupList.removeAt(otherSymptomIndex))
                }
                list.addAll(groupList)
            }
            Outcome(list)
        } catch (ex: Exception) {
            Outcome<Any?>(500, ex, "")
        }
    }
}
