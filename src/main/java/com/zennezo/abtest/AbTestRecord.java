/*
 * Holds a timestamp in milliseconds, a count and an enabled flag.
 */
package com.zennezo.abtest;

public final class AbTestRecord {
    public long timestampMillis;
    public int count;
    public boolean enabled;
}
