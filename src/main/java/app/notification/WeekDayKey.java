/*
 * Immutable key pairing a week with a day inside it, compared and hashed by both fields; the
 * day-of-week scheduler stores it with a trigger time, using days numbered 1 to 7.
 */
package app.notification;

import java.util.Objects;

public final class WeekDayKey {
    public final int week;
    public final int dayOfWeek;

    public WeekDayKey(int week, int dayOfWeek) {
        this.week = week;
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WeekDayKey that = (WeekDayKey) o;
        return week == that.week && dayOfWeek == that.dayOfWeek;
    }

    @Override
    public int hashCode() {
        return Objects.hash(week, dayOfWeek);
    }
}
