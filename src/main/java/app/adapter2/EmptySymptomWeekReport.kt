/*
 * Holds a list item for a week with no symptom report, made of the week number, its date range as
 * a long array and a flag to hide the description, compared by value over all three.
 */
package app.adapter2

class EmptySymptomWeekReport(
        val weekDateRange: LongArray,
        val week: Int,
        val hideDescription: Boolean
) : BaseItem() {

    /**
     * Builds an item with an empty date range and the description shown.
     */
    constructor(week: Int) : this(LongArray(0), week, false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EmptySymptomWeekReport

        if (week != other.week) return false
        // contentEquals compares the arrays element by element, since == on LongArray checks only
        // identity; hashCode uses contentHashCode to match.
        if (!weekDateRange.contentEquals(other.weekDateRange)) return false
        return hideDescription == other.hideDescription
    }

    override fun hashCode(): Int {
        var result = week
        result = 31 * result + weekDateRange.contentHashCode()
        result = 31 * result + hideDescription.hashCode()
        return result
    }

    override fun toString() =
            "EmptySymptomWeekReport(week=$week, weekDateRange=${weekDateRange.contentToString()}, hideDescription=$hideDescription)"
}
