// Stand-in for the JW Player SDK's event: the last item of the playlist ended (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class PlaylistCompleteEvent extends Event {

    public PlaylistCompleteEvent(JWPlayer player) {
        super(player);
    }
}
