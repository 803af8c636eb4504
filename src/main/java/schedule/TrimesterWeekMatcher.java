/*
 * Checks an item's pregnancy targeting against one week, whose trimester is derived once through
 * PregnancyWeek.getTrimester.
 */
package schedule;

import com.zennezo.utils.PregnancyWeek;

import consent.webview.BootstrapHelper;

import java.util.Collections;
import java.util.List;

public final class TrimesterWeekMatcher extends BootstrapHelper {
    public final int trimester;
    public final int week;

    public TrimesterWeekMatcher(int week) {
        super(21);
        this.week = week;
        this.trimester = PregnancyWeek.getTrimester(week);
    }

    @Override
    public final boolean matches(Object o) {
        PregnancyDataProvider subject = (PregnancyDataProvider) o;
        PregnancyData data = subject.getPregnancy();

        // Items without pregnancy data never match.
        if (data != null) {
            List weeks = data.weeks;
            List trimesters = data.trimesters;
            // Matches if both lists are null, if the weeks list is empty or holds the week, or if
            // the trimesters list is empty or holds the trimester. For example, weeks [10, 12]
            // with trimesters null matches week 12 but not week 11.
            if ((weeks == null && trimesters == null)
                    || (weeks != null && (weeks.isEmpty() || Collections.binarySearch(weeks, this.week) >= 0))
                    || (trimesters != null && (trimesters.isEmpty() || Collections.binarySearch(trimesters, this.trimester) >= 0))) {
                return true;
            }
        }
        return false;
    }
}
