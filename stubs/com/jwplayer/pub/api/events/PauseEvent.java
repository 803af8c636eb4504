// Stand-in for the JW Player SDK's event: playback paused, with the state before (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;

public final class PauseEvent extends Event {

    private final PlayerState oldState;

    public PauseEvent(JWPlayer player, PlayerState oldState) {
        super(player);
        this.oldState = oldState;
    }

    public PlayerState getOldState() {
        return oldState;
    }
}
