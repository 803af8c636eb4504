package entries;

import java.util.Objects;

import app.activity.Activity2;

/**
 * A journal timeline row for a measurement (view type 5): the entry, the screen's subtitle, and
 * the earlier value and its time that the row compares against.
 */
public final class ProgressEntry extends TypedEntry {
    public final String subtitle;
    public final double value;
    public final long lastTimestamp;

    public ProgressEntry(Activity2 activity, String subtitle, double value, long lastTimestamp) {
        super(activity, 5, null);
        this.subtitle = subtitle;
        this.value = value;
        this.lastTimestamp = lastTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        ProgressEntry other = (ProgressEntry) obj;
        return Double.compare(value, other.value) == 0 && lastTimestamp == other.lastTimestamp
                && Objects.equals(subtitle, other.subtitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), subtitle, value, lastTimestamp);
    }
}
