/*
 * Runs the load and destroy requests from JsBridge on the handler's thread: action 0 reloads the
 * current source, and any other value stops playback.
 */
package app.player4;

import app.provider.ReleasablePlayer;

public final class LoadTask implements Runnable {
    public final int action;
    public final JsBridge owner;

    public LoadTask(final JsBridge owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                final ExoPlaybackController player = this.owner.player;
                final String str = player.providerId;
                player.bridge.y(3, str);
                // Only outside an ad does this player take over the shared holder. It cancels the
                // ad timer and first releases a different player that was attached before.
                if ( !player.isAdPlaying() )
                {
                    player.adTimer.cancel();
                    final PlayerHolder holder = player.feedback;
                    final Object previous = holder.attachedPlayer;
                    if (previous != null && previous != player) {
                        ((ReleasablePlayer) previous).release();
                    }
                    holder.attachedPlayer = player;
                }
                player.captionsLoaded = false;
                player.seekPending = false;
                // The caption and seek flags are cleared before reset(true) and load(false), so
                // the new load does not start with stale state.
                player.reset(true);
                player.load(false);
                return;
            }
            default: {
                this.owner.player.stopPlayback();
                return;
            }
        }
    }
}
