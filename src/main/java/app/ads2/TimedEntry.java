/*
 * Pairs a content entry with start and end times as an immutable value; equality and hashing use
 * all three fields, and content is compared through ContentEntry.equals. The constructor accepts
 * any two longs, including an end before the start.
 */
package app.ads2;

import java.util.Objects;

public final class TimedEntry {
    public final long start;
    public final long end;
    public final ContentEntry content;

    public TimedEntry(long start, long end, ContentEntry entry) {
        this.start = start;
        this.end = end;
        this.content = entry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimedEntry that = (TimedEntry) o;
        return start == that.start &&
                end == that.end &&
                Objects.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end, content);
    }
}
