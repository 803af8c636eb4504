/*
 * Lists the core playback events (play, pause, buffering, idle, completion, first frame, errors,
 * warnings and rate changes) as EventType constants, each pairing a class with its name string.
 * The name "play" is shared with PlayerStateEvent.PLAY, so a name lookup across enums would find
 * more than one match.
 */
package app.player.event;

import v4.BufferEvent;
import v4.CompleteEvent;
import v4.ErrorEvent;
import v4.FirstFrameEvent;
import v4.IdleEvent;
import v4.PauseEvent;
import v4.PlayEvent;
import v4.PlaybackRateChangedEvent;
import v4.WarningEvent;

public enum PlaybackEvent implements EventType {
    PLAY(PlayEvent.class, "play"),

    PAUSE(PauseEvent.class, "pause"),

    BUFFER(BufferEvent.class, "buffer"),

    IDLE(IdleEvent.class, "idle"),

    COMPLETE(CompleteEvent.class, "complete"),

    FIRST_FRAME(FirstFrameEvent.class, "firstFrame"),

    /**
     * This is the imported v4 ErrorEvent, a different class from the app.events2 ErrorEvent that
     * RetryableRequest extends.
     */
    ERROR(ErrorEvent.class, "error"),

    WARNING(WarningEvent.class, "warning"),

    PLAYBACK_RATE_CHANGED(PlaybackRateChangedEvent.class, "playbackRateChanged");

    PlaybackEvent(Class listener, String name) {
        this.eventName = name;
        this.listenerClass = listener;
    }

    @Override
    public final String getEventName() {
        return eventName;
    }

    @Override
    public final Class getListenerClass() {
        return listenerClass;
    }

    public final String eventName;
    public final Class listenerClass;
}
