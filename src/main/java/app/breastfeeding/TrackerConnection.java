/*
 * A service connection that hands subclasses a TimerBinder when the bound service returns one. Any
 * other binder is logged and reported as unavailable, and so is a disconnect.
 */
package app.breastfeeding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import app.log.CrashLog;

public abstract class TrackerConnection implements ServiceConnection {
	public abstract void onTrackerConnected(@NonNull TimerBinder binder);

	public abstract void onTrackerUnavailable();

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		TimerBinder binder;
		try {
			// This exception only routes a wrong binder type into the log-and-unavailable branch
			// and never leaves this method.
			if (!(service instanceof TimerBinder)) {
				throw new IllegalArgumentException("Not a feeding tracking service");
			}
			binder = (TimerBinder) service;
		} catch (IllegalArgumentException e) {
			binder = null;
			CrashLog.logError("BreastFeedingTrackerManager", "ComponentName: " + componentName + "Service name: " + service);
		}

		if (binder != null) {
			onTrackerConnected(binder);
		} else {
			onTrackerUnavailable();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		onTrackerUnavailable();
	}
}
