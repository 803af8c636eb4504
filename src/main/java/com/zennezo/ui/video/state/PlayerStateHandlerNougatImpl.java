/*
 * Resumes the player on ON_START and pauses it on ON_STOP, so playback goes on while the owner is
 * started but paused; host must be a VideoPresenter for the casts.
 */
package com.zennezo.ui.video.state;

import app.core.ui.video.VideoPresenter;
import app.core.ui.video.state.PlayerStateHost;

public class PlayerStateHandlerNougatImpl extends PlayerStateHandler {

    public PlayerStateHandlerNougatImpl(PlayerStateHost host) {
        super(host);
    }

    @Override
    public void onStart() {
        final VideoPresenter host = (VideoPresenter) this.host;
        host.resumePlayer();
    }

    @Override
    public void onStop() {
        final VideoPresenter host = (VideoPresenter) this.host;
        host.pausePlayer();
    }

}
