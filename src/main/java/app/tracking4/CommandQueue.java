/*
 * Runs each ModuleFeature once per group and id until that group's record is dropped. Commands
 * posted to the main-looper handler reach dispatch through handleMessage. dispatch records the id
 * in its group's set while holding lock, then calls setup with the stored application context and
 * tracker. TrackingHub removes or clears those records from outside under the same lock.
 */
package app.tracking4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CommandQueue implements Handler.Callback {
	public final HashMap pendingByGroup = new HashMap<>();
	public final Object lock = new Object();
	public final TrackingManager tracker;
	public final Context context;
	public final Handler handler;

	public CommandQueue(@NonNull Context context) {
		this.tracker = TrackingManager.getInstance(context);
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	public final boolean handleMessage(@NonNull Message msg) {
		if (msg.obj instanceof ModuleFeature) {
			dispatch((ModuleFeature) msg.obj);
			return true;
		}
		return false;
	}

	public final void dispatch(@NonNull ModuleFeature command) {
		boolean isPending;
		String groupId = command.getGroupId();
		String id = command.getId();
		synchronized (this.lock) {
			Set<String> pendingIds = (Set) this.pendingByGroup.get(groupId);
			if (pendingIds == null) {
				// Create new group.
				pendingIds = new HashSet<>();
				this.pendingByGroup.put(groupId, pendingIds);
			}
			// Check if command is already pending.
			isPending = !pendingIds.add(id);
		}
		// A repeated id in the same group returns here, so setup runs only for the first dispatch
		// of that id.
		if (isPending) {
			command.toString();
			return;
		}
		command.toString();
		// Execute command.
		command.setup(this.context, this.tracker);
	}
}
