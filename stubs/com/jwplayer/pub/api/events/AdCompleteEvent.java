// Stand-in for the JW Player SDK's event: an ad played to its end (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdCompleteEvent extends Event {

    public AdCompleteEvent(JWPlayer player) {
        super(player);
    }
}
