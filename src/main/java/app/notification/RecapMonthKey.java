/*
 * Wraps a single month number as an immutable value key whose equality and hash depend only on
 * that month, so two keys for the same month are interchangeable as map or set keys.
 */
package app.notification;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class RecapMonthKey {
    public final int month;

    public RecapMonthKey(int month) {
        this.month = month;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecapMonthKey that = (RecapMonthKey) o;
        return month == that.month;
    }

    @Override
    public int hashCode() {
        return Objects.hash(month);
    }

    @NonNull
    @Override
    public String toString() {
        return "PregnancyRecap2Info{" +
                ", month=" + month +
                '}';
    }
}
