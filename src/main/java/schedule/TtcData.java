/*
 * Field-less marker: all instances are equal and share one hash, so only presence versus null
 * matters.
 */
package schedule;

import java.util.Objects;

public final class TtcData {
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(31);
    }
}
