package app.ads2;

import java.util.Objects;

/**
 * A due-date group row of a user (CommunitySyncAdapter): plain value holder, not Parcelable. Equality and hash cover all four fields.
 */
public final class Stats {
    public long id;
    public long userId;
    public long dueDate;
    public int state;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Stats stats = (Stats) o;
        return id == stats.id && userId == stats.userId && dueDate == stats.dueDate && state == stats.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, userId, dueDate, state);
    }
}
