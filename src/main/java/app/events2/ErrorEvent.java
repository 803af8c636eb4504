/*
 * Error event that holds a message, the exception that caused it and an integer code. The class is
 * not final, so subclasses such as TimeoutErrorEvent reuse these fields.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public class ErrorEvent extends ActionHandler {

    public final String message;
    public final Exception cause;
    public final int code;

    public ErrorEvent(RequestContext requestContext, String message, Exception cause, int code) {
        super(requestContext);
        this.message = message;
        this.cause = cause;
        this.code = code;
    }
}
