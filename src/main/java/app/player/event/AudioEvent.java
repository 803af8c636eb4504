/*
 * Lists the audio-track events as EventType constants, each holding an event name and its class.
 * The fields are declared after the methods, but they are final and set once by the constructor.
 */
package app.player.event;

import v4.AudioTrackChangedEvent;
import v4.AudioTracksEvent;

public enum AudioEvent implements EventType {
    AUDIO_TRACKS(AudioTracksEvent.class, "audioTracks"),
    AUDIO_TRACK_CHANGED(AudioTrackChangedEvent.class, "audioTrackChanged");

    AudioEvent(Class eventClass, String name) {
        this.eventName = name;
        this.listenerClass = eventClass;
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
