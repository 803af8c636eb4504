// Stand-in for the JW Player SDK's event: the control bar was shown or hidden (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class ControlBarVisibilityEvent extends Event {

    private final boolean visible;

    public ControlBarVisibilityEvent(JWPlayer player, boolean visible) {
        super(player);
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
