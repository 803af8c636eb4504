package app.breastfeeding;

import android.os.Binder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.BreastFeedingTimerService;

/**
 * A local binder: clients obtain it by cast, so it is only usable within the same process.
 */
public final class TimerBinder extends Binder {
	public TimerBinder(@NonNull BreastFeedingTimerService service) {
		this.service = service;
	}

	@NonNull
	public final BreastFeedingTimerService service;

	@Nullable
	public final BreastfeedingSession getState() {
		return service.getSession();
	}

	public final void pause() {
		BreastFeedingTimerService service = this.service;
		// The session is marked pending and both sides pause together under the service lock.
		synchronized (service.lock) {
			service.sessionPending = true;
			service.updateElapsed();
		}
	}
}
