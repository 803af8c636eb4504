// Stand-in for the JW Player SDK's event: an ad break starts (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdBreakStartEvent extends Event {

    public AdBreakStartEvent(JWPlayer player) {
        super(player);
    }
}
