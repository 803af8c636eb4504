// Stand-in for the JW Player SDK's event: an ad break was skipped without playing (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdBreakIgnoredEvent extends Event {

    public AdBreakIgnoredEvent(JWPlayer player) {
        super(player);
    }
}
