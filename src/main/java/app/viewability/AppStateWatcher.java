/*
 * Forwards app foreground and background changes to every registered ad session, and answers
 * whether any tracked session's view holds window focus.
 */
package app.viewability;

import android.view.View;

import adsessions.TrackedAdSession;

import background.ForegroundNotifier;

import java.util.Collections;

public final class AppStateWatcher extends ForegroundNotifier {

    public AppStateWatcher(int priority) {
        super(priority);
    }

    public static final AppStateWatcher instance = new AppStateWatcher(3);

    @Override
    public final void onStateChanged(boolean foregrounded) {
        // Iterates a read-only view of the live sessions list. A session whose publisher.b.get()
        // is null gets no call; otherwise the bridge receives setState with "foregrounded" or
        // "backgrounded".
        for (Object item : Collections.unmodifiableCollection(SessionRegistry.instance.sessions)) {
            TrackedAdSession session = (TrackedAdSession) item;
            com.iab.omid.library.valtator.publisher.a_2 publisher = session.publisher;
            if (publisher.b.get() != null) {
                String state = foregrounded ? "foregrounded" : "backgrounded";
                OmidBridge.instance.invokeBridge(publisher.g(), "setState", state, publisher.a);
            }
        }
    }

    @Override
    public final boolean hasFocusedView() {
        // Checks trackers, not sessions; a view whose reference returns null counts as unfocused.
        for (Object item : Collections.unmodifiableCollection(SessionRegistry.instance.trackers)) {
            TrackedAdSession session = (TrackedAdSession) item;
            View view = (View) session.viewRef.get();
            if (view != null && view.hasWindowFocus()) {
                return true;
            }
        }
        return false;
    }
}
