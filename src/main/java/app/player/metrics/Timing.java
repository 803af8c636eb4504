/*
 * Records one named measurement: its start comes from the monotonic clock at construction, while
 * pausedTime and duration are filled in later, and finishTimer computes duration and adds extra
 * string properties.
 */
package app.player.metrics;

import android.os.SystemClock;

import java.util.HashMap;

public final class Timing {
	public final long startTime;
	public long pausedTime, duration;
	public String name;
	public HashMap properties;

	public Timing(String n) {
		startTime = SystemClock.elapsedRealtime();
		name = n;
		properties = new HashMap();
	}
}
