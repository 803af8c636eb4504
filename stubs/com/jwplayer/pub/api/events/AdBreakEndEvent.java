// Stand-in for the JW Player SDK's event: an ad break ends (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdBreakEndEvent extends Event {

    public AdBreakEndEvent(JWPlayer player) {
        super(player);
    }
}
