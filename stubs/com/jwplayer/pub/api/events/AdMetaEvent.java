// Stand-in for the JW Player SDK's event: an ad's details arrived (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdMetaEvent extends Event {

    public AdMetaEvent(JWPlayer player) {
        super(player);
    }
}
