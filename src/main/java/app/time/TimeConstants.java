/*
 * Shared numeric constants: ZERO, and HOUR_MILLIS computed through TimeUnit as 3,600,000.
 */
package app.time;

import java.util.concurrent.TimeUnit;

public abstract class TimeConstants
{
	public static final int ZERO = 0;

	public final static long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
}
