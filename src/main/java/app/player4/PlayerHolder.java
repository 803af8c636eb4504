package app.player4;

import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;

public final class PlayerHolder implements PlayerEventListener {

    /**
     * Player currently attached; cleared when the event is dispatched.
     */
    public Object attachedPlayer;
    @Override
    public final void dispatch(final SeekRangeEvent unused) {
        // Any seek range event clears the slot, so the next play or load has no previous player to
        // release.
        attachedPlayer = null;
    }
}
