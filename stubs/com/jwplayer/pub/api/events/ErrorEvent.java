// Stand-in for the JW Player SDK's event: playback failed, with an error code (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class ErrorEvent extends Event {

    private final int errorCode;
    private final String message;
    private final Exception exception;

    public ErrorEvent(JWPlayer player, int errorCode, String message, Exception exception) {
        super(player);
        this.errorCode = errorCode;
        this.message = message;
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
