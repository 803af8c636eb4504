// Stand-in for the JW Player SDK's event: an ad paused (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdPauseEvent extends Event {

    public AdPauseEvent(JWPlayer player) {
        super(player);
    }
}
