/*
 * Event bridge that rewrites error payloads before observers see them. Every incoming event goes
 * through handleEvent. It swaps a RetryableRequest for an ErrorEvent and copies a
 * TimeoutErrorEvent into a fresh one, then hands the result to the base class, which passes it to
 * all observers. reportError raises a WARNING event from just a code and a message.
 */
package app.events;

import app.cancel.PcUiParser;

import app.feed.ui.BaseHolder;

import android.os.Handler;

import app.player.event.PlaybackEvent;

import app.player.event.RetryableRequest;

import app.core.ActionHandler;

import app.events2.ErrorEvent;

import app.events2.TimeoutErrorEvent;

import com.longtailvideo.jwplayer.f.d.b_2;

import java.util.HashMap;

public final class ErrorEventBridge extends JsEventBridge {
    /**
     * Map of exceptions waiting to be attached, keyed by retry count. It must be set before a
     * RetryableRequest with a count other than -1 arrives, or the lookup in handleEvent fails.
     */
    public PcUiParser pendingErrors;

    public ErrorEventBridge(Handler handler, Handler handler2, b_2 webViewHost, String playerId, Class eventClass, ActionHandler modelDispatcher, BaseHolder[] notiHolders) {
        super(handler, handler2, webViewHost, playerId, eventClass, modelDispatcher, notiHolders);
    }

    @Override
    public final void dispatchEvent(Enum anEnum, ActionHandler requestAction) {
        // The cast means this bridge must be built for PlaybackEvent constants; any other enum
        // throws ClassCastException here.
        handleEvent((PlaybackEvent) anEnum, requestAction);
    }

    public final void reportError(int code, String message) {
        handleEvent(PlaybackEvent.WARNING, new TimeoutErrorEvent(null, message, null, code));
    }

    // Rebuilds error events, attaching the stored exception for the request if there is one.
    public final void handleEvent(PlaybackEvent playbackEvent, ActionHandler requestAction) {
        if (requestAction instanceof RetryableRequest) {
            RetryableRequest retryableRequest = (RetryableRequest) requestAction;
            int retryCount = retryableRequest.retryCount;
            // The exception is taken with remove, not get, so each stored exception is attached at
            // most once. A count of -1 skips the lookup, and the event then carries null.
            requestAction = new ErrorEvent(null, retryableRequest.message, retryCount == -1 ? null : (Exception) ((HashMap) this.pendingErrors.data).remove(Integer.valueOf(retryCount)), retryableRequest.code);
        } else if (requestAction instanceof TimeoutErrorEvent) {
            TimeoutErrorEvent timeoutErrorEvent = (TimeoutErrorEvent) requestAction;
            // The copy keeps only message and code; the other two positions are passed as null.
            requestAction = new TimeoutErrorEvent(null, timeoutErrorEvent.message, null, timeoutErrorEvent.code);
        }
        // This calls the base version directly because this class's own dispatchEvent calls
        // handleEvent, so going through it would recurse without end.
        super.dispatchEvent(playbackEvent, requestAction);
    }
}
