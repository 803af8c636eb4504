// Stand-in for the JW Player SDK's base of the player's events: the player that sent it (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public abstract class Event {

    private final JWPlayer player;

    protected Event(JWPlayer player) {
        this.player = player;
    }

    public JWPlayer getPlayer() {
        return player;
    }
}
