/*
 * Holds the pregnancy trimesters and weeks an item targets. A null list means that dimension was
 * not given. TrimesterWeekMatcher binary-searches both lists, so they must stay sorted ascending;
 * the parser and applyTo sort them. Equality and the hash cover both lists.
 */
package schedule;

import java.util.ArrayList;
import java.util.Objects;

public final class PregnancyData {
    public ArrayList trimesters;
    public ArrayList weeks;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PregnancyData)) return false;
        PregnancyData that = (PregnancyData) o;
        return Objects.equals(this.trimesters, that.trimesters) && Objects.equals(this.weeks, that.weeks);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.trimesters, this.weeks);
    }

    @Override
    public final String toString() {
        return "PregnancyPromoModule{mPregnancyTrimesters=" + this.trimesters + ", mPregnancyWeeks=" + this.weeks + "}";
    }
}
