/*
 * Holds a listener set and implements RequestContextListener with a callback that ignores the
 * context it receives.
 */
package hls.playlist;

import app.error.RequestContext;
import app.error.RequestContextListener;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerHolder implements RequestContextListener {
    public CopyOnWriteArraySet listeners;

    @Override
    public final void ignored(RequestContext requestContext) {
    }
}
