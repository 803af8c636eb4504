/*
 * ScheduledModule variant carrying one label string. Two instances are equal only if they are the
 * exact same class, their base fields are equal and their labels are equal.
 */
package schedule;

import java.util.Objects;

public final class StringScheduleModule extends ScheduledModule {
    public final String label;

    public StringScheduleModule(String label) {
        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        StringScheduleModule that = (StringScheduleModule) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), label);
    }
}
