/*
 * An error event that also carries a retry count. It passes null as the third superclass argument
 * and keeps the count in a public final field.
 */
package app.player.event;

import app.error.RequestContext;
import app.events2.ErrorEvent;

public final class RetryableRequest extends ErrorEvent {
    public final int retryCount;

    public RetryableRequest(RequestContext context,
                            String logMessage,
                            int retryCount,
                            int errorCode) {
        super(context, logMessage, null, errorCode);
        this.retryCount = retryCount;
    }
}
