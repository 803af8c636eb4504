package app.notification;

import java.util.Objects;

/**
 * Value key of a month, a week offset inside that month and a day of week. Two keys are equal,
 * and hash alike, when all three numbers match.
 */
public final class WeekOffsetDayOfWeek {
    public final int month;
    public final int weekOffset;
    public final int dayOfWeek;

    public WeekOffsetDayOfWeek(int month, int weekOffset, int dayOfWeek) {
        this.month = month;
        this.weekOffset = weekOffset;
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WeekOffsetDayOfWeek that = (WeekOffsetDayOfWeek) o;
        return month == that.month && weekOffset == that.weekOffset && dayOfWeek == that.dayOfWeek;
    }

    @Override
    public int hashCode() {
        return Objects.hash(month, weekOffset, dayOfWeek);
    }
}
