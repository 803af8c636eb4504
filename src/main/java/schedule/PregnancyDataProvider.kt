package schedule

/**
 * Supplies pregnancy data. TrimesterWeekMatcher checks its weeks and trimesters.
 */
interface PregnancyDataProvider {
    val pregnancy: PregnancyData?
}
