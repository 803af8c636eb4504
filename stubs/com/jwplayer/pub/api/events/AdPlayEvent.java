// Stand-in for the JW Player SDK's event: an ad plays (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdPlayEvent extends Event {

    public AdPlayEvent(JWPlayer player) {
        super(player);
    }
}
