package schedule;

/**
 * Supplies pregnancy data. TrimesterWeekMatcher checks its weeks and trimesters.
 */
public interface PregnancyDataProvider {
    PregnancyData getPregnancy();
}
