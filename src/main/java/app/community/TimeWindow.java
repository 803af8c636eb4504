/*
 * Mutable time range with a last-modified time and a completion flag.
 */
package app.community;

public final class TimeWindow {
    public long startTime;
    public long endTime;
    public long lastModified;
    public boolean complete;
}
