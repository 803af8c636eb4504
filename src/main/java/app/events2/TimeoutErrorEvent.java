/*
 * ErrorEvent subtype that adds no fields; its message, cause and code go straight to ErrorEvent.
 */
package app.events2;

import app.error.RequestContext;

public final class TimeoutErrorEvent extends ErrorEvent {
    public TimeoutErrorEvent(RequestContext requestContext, String message, Exception cause, int code) {
        super(requestContext, message, cause, code);
    }
}
