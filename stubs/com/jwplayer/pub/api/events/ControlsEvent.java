// Stand-in for the JW Player SDK's event: the controls were enabled or disabled (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class ControlsEvent extends Event {

    private final boolean controls;

    public ControlsEvent(JWPlayer player, boolean controls) {
        super(player);
        this.controls = controls;
    }

    public boolean getControls() {
        return controls;
    }
}
