package app.ads2;

import java.util.Objects;

/**
 * Plain value holder, not Parcelable. Equality and hash cover all four fields.
 */
public final class Stats {
    public long startTime;
    public long endTime;
    public long createdAt;
    public int count;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Stats stats = (Stats) o;
        return startTime == stats.startTime && endTime == stats.endTime && createdAt == stats.createdAt && count == stats.count;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime, createdAt, count);
    }
}
