/*
 * Holds the state that mode 0 of the orientation listener reads and updates: the bridge to notify,
 * the context, and the last angle sent. Releasing it disables the listener, which must be assigned
 * before release is called.
 */
package app.player.metrics;

import android.content.Context;

import n4.LifecycleListener;

public final class RotationController implements LifecycleListener {
	public PlayerBridge bridge;
	public Context context;
	public OrientationListener listener;
	public int lastAngle;

	@Override
	public void release() {
		listener.disable();
	}
}
