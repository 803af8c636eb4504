/*
 * Abstract hooks for a stopped timer, an updated breastfeeding session and a recorded event.
 */
package app.breastfeeding;

import androidx.annotation.NonNull;

public abstract class TrackerCallbacks {
	public abstract void onTimerStopped();
	public abstract void onTimerUpdated(@NonNull BreastfeedingSession session);
	public abstract void onEventRecorded(@NonNull CodeLabel label);
}
