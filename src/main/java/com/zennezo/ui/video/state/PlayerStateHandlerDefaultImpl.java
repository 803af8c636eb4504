/*
 * Resumes the player on ON_RESUME and pauses it on ON_PAUSE, so playback stops whenever the owner
 * is paused; host must be a VideoPresenter because each hook casts it.
 */
package com.zennezo.ui.video.state;

import app.core.ui.video.VideoPresenter;
import app.core.ui.video.state.PlayerStateHost;

public class PlayerStateHandlerDefaultImpl extends PlayerStateHandler {

    public PlayerStateHandlerDefaultImpl(PlayerStateHost host) {
        super(host);
    }

    @Override
    public void onResume() {
        final VideoPresenter host = (VideoPresenter) this.host;
        host.resumePlayer();
    }

    @Override
    public void onPause() {
        final VideoPresenter host = (VideoPresenter) this.host;
        host.pausePlayer();
    }

}
