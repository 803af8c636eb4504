/*
 * ScheduledModule variant carrying a label and a list of its own, named countries2, separate from
 * the inherited countries. Equality requires the same exact class, equal base fields and equal
 * label and list, with the list compared element by element.
 */
package schedule;

import java.util.ArrayList;
import java.util.Objects;

public final class LocaleScheduleModule extends ScheduledModule {
    public final ArrayList countries2;
    public final String label;

    public LocaleScheduleModule(String label, ArrayList countries2) {
        this.label = label;
        this.countries2 = countries2;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LocaleScheduleModule that = (LocaleScheduleModule) o;
        return Objects.equals(label, that.label)
                && Objects.equals(countries2, that.countries2);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), label, countries2);
    }
}
