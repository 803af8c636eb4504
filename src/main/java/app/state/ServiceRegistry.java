/*
 * Holds process-wide static state: a raw HashMap cache and the current TrackerHolder.
 */
package app.state;

import app.install.entity.TrackerHolder;

import java.util.HashMap;

public abstract class ServiceRegistry {

    public static final HashMap cache = new HashMap();
    public static TrackerHolder currentSession;
}
