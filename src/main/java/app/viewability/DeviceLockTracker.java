/*
 * Holds the last lock and focus flags and tells every registered ad session when their combined
 * state flips between locked and unlocked.
 */
package app.viewability;

import adsessions.TrackedAdSession;

import java.lang.ref.WeakReference;
import java.util.Collections;

public final class DeviceLockTracker {
    public WeakReference ownerRef;

    public boolean focused;
    public boolean locked;

    public static final DeviceLockTracker instance;

    static {
        DeviceLockTracker tracker = new DeviceLockTracker();
        tracker.focused = false;
        tracker.locked = false;
        instance = tracker;
    }

    /**
     * If either flag is true, the state counts as locked, and sessions are told only when that
     * combined value changes. From a stored false/false, the call (true, false) sends "locked",
     * and a following (true, true) sends nothing. The stored flags are updated on every call.
     */
    public final void updateLockState(boolean isLocked, boolean isFocused) {
        boolean newState = !isFocused && !isLocked ? false : true;
        boolean oldState = !locked && !focused ? false : true;
        if (newState != oldState) {
            for (Object item : Collections.unmodifiableCollection(SessionRegistry.instance.sessions)) {
                TrackedAdSession session = (TrackedAdSession) item;
                com.iab.omid.library.valtator.publisher.a_2 publisher = session.publisher;
                boolean lockedNow = !isFocused && !isLocked ? false : true;
                if (publisher.b.get() != null) {
                    String state = lockedNow ? "locked" : "unlocked";
                    OmidBridge.instance.invokeBridge(publisher.g(), "setDeviceLockState", state);
                }
            }
        }
        locked = isLocked;
        focused = isFocused;
    }
}
