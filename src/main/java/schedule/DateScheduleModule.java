/*
 * ScheduledModule variant that also carries a label and a value. Two instances are equal only when
 * they are the exact same class, their inherited schedule fields are equal and both strings are
 * equal; the hash mixes in the base hash.
 */
package schedule;

import java.util.Objects;

public final class DateScheduleModule extends ScheduledModule {
    public final String label;
    public final String value;

    public DateScheduleModule(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a different ScheduledModule subclass with the same
        // schedule fields never compares equal to this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DateScheduleModule that = (DateScheduleModule) o;
        return Objects.equals(label, that.label)
                && Objects.equals(value, that.value);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), label, value);
    }
}
