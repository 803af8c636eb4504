/*
 * Listener that receives SeekRangeEvent objects through its single dispatch method.
 */
package app.playback2;

import app.events2.EventListener;

public interface PlayerEventListener extends EventListener {
    void dispatch(SeekRangeEvent event);
}
