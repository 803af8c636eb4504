// Stand-in for the JW Player SDK's event: an ad tag is asked for (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdRequestEvent extends Event {

    private final String tag;

    public AdRequestEvent(JWPlayer player, String tag) {
        super(player);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
