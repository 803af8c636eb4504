/*
 * Holds a list item for one week's symptom report, with equality and a hash built from the date
 * range array's contents and the symptom list.
 */
package app.adapter2

class SymptomWeekReport(
        val week: Int,
        val weekDateRange: LongArray,
        val symptomList: List<*>
) : BaseItem() {

    // Equality is based on the date range and symptoms only, not on the week number
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SymptomWeekReport

        if (!weekDateRange.contentEquals(other.weekDateRange)) return false
        // The lists are compared with List equality, so element order and each element's own
        // equals both count.
        if (symptomList != other.symptomList) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash leaves out week just as equals does, so reports that are equal always hash
        // alike.
        var result = weekDateRange.contentHashCode()
        result = 31 * result + symptomList.hashCode()
        return result
    }

    override fun toString() =
            "SymptomWeekReport(week=$week, weekDateRange=${weekDateRange.contentToString()}, symptomList=$symptomList)"
}
