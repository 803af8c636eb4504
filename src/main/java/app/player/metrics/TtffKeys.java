package app.player.metrics;

/**
 * Timer names for time to first frame. PlayerMetricsTracker marks each one as already sent when it
 * is constructed.
 */
public abstract class TtffKeys {
	/**
	 * Array of Time to first frame metrics keys
	 */
	public static final String[] ttffKeys = {
			"raw-ttff",
			"ima-ttff-exclusion"
	};
}
