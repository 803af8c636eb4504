/*
 * Shared lists of ad sessions and trackers that the viewability watchers iterate.
 */
package app.viewability;

import java.util.ArrayList;

public final class SessionRegistry {
    public static final SessionRegistry instance = new SessionRegistry();
    public final ArrayList sessions = new ArrayList();
    public final ArrayList trackers = new ArrayList();
}
