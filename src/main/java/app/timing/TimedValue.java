package app.timing;

/**
 * A value paired with the time, in epoch milliseconds, at which it applies.
 */
public final class TimedValue {
    public final Object value;
    public final long time;

    public TimedValue(Object value, long time) {
        this.value = value;
        this.time = time;
    }
}
