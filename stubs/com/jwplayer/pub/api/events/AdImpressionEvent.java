// Stand-in for the JW Player SDK's event: an ad was seen (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdImpressionEvent extends Event {

    public AdImpressionEvent(JWPlayer player) {
        super(player);
    }
}
