/*
 * Reacts to device orientation sensor callbacks in one of two modes. In mode 0 the target is a
 * RotationController, and the listener forwards the activity's computed angle through its bridge
 * only when that angle changes. In any other mode the target is a FullscreenRotationHandler; when
 * system auto-rotate is on and the device reaches the upright angle for the handler's current
 * layout, the listener schedules the handler's reset task and disables itself.
 */
package app.player.metrics;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

import x4.FullscreenRotationHandler;

public final class OrientationListener extends OrientationEventListener {
	public final int mode;
	public final Object target;

	/**
	 * The target's runtime type must match the mode, or the first orientation callback throws
	 * ClassCastException.
	 */
	public OrientationListener(int someInt, Context context, Object someObject) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		mode = someInt;
		target = someObject;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		switch (mode) {
			case 0:
				RotationController c = (RotationController) target;
				if (c.context instanceof Activity) {
					Activity ac = (Activity) c.context;
					int newAngle = com.bumptech.glide.c_2.a(com.bumptech.glide.c_2.c(ac));
					// Sending only on change avoids pushing the same value to the player on every
					// sensor tick; lastAngle holds the shared state between callbacks.
					if (newAngle != c.lastAngle) {
						c.lastAngle = newAngle;
						c.bridge.sendValue(c.lastAngle);
					}
				}
				break;
			default:
				FullscreenRotationHandler rotation = (FullscreenRotationHandler) target;
				// Only acts when the system accelerometer-rotation setting equals 1; a missing
				// setting defaults to 0 and does nothing.
				if (Settings.System.getInt(rotation.context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					if (rotation.landscape) {
						// In landscape, angles strictly between 85 and 95 or between 265 and 275
						// count as sideways; for example, 90 matches while 95 does not.
						if ((orientation > 85 && orientation < 95) || (orientation > 265 && orientation < 275)) {
							rotation.handler.postDelayed(rotation.resetTask, 200L);
							// Disabling stops further callbacks, so the reset is posted once per
							// enable, 200 ms later.
							rotation.listener.disable();
						}
					} else {
						// In portrait, angles near 0 from either side match, so 3 and 357 both
						// pass.
						if ((orientation > -5 && orientation < 5) || (orientation > 355 && orientation < 365)) {
							rotation.handler.postDelayed(rotation.resetTask, 200L);
							rotation.listener.disable();
						}
					}
				}
				break;
		}
	}

}
