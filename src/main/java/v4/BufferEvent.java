package v4;

import app.events2.EventListener;

/** Listener for the player event: playback buffers. The player's dispatchers call it. */
public interface BufferEvent extends EventListener {

    void onBuffer();
}
