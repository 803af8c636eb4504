/*
 * Carries out pause, stop and play requests for one ExoPlaybackController on the handler's thread.
 * Action 0 pauses an existing session and 1 restarts the player. Any other value plays: it takes
 * over the shared PlayerHolder, shows the surface, ends any ad in progress, reports a pending seek
 * range, then resumes the session or reloads it.
 */
package app.player4;

import android.view.View;

import app.dispatch.PlayerManager;
import app.playback2.PlaylistItemEvent;
import app.playback2.PlayerEvent;
import app.provider.ReleasablePlayer;
import player.VideoSurfaceManager;
import app.seek.SeekRange;

public final class PlaybackTask implements Runnable {
    public final int action;
    public final ExoPlaybackController player;

    public PlaybackTask(final ExoPlaybackController player, final int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                // With no session a pause does nothing, and no bridge call is made.
                if ( this.player.playerSession != null)
                {
                    this.player.playerSession.setPlayWhenReady(false);
                    String str = player.providerId;
                    this.player.bridge.y(2, str);
                    return;
                } return;
            }
            case 1: {
                this.player.restart();
                return;
            }
            default: {
                final PlayerHolder holder = this.player.feedback;
                final Object previous = holder.attachedPlayer;
                // A different player attached to the shared holder is released before this one
                // replaces it.
                if ( previous != null && previous != this.player) {
                    ((ReleasablePlayer) previous).release();
                }
                holder.attachedPlayer = this.player;
                final PlayerManager playerManager = this.player.playerManager;
                final VideoSurfaceManager surfaceController = playerManager.surfaceController;
                surfaceController.hidden = true;
                final View aspectRatioLayout = surfaceController.aspectRatioLayout;
                if ( aspectRatioLayout != null )
                {
                    aspectRatioLayout.setVisibility(0);
                }
                if ( this.player.isAdPlaying() )
                {
                    this.player.adTimer.cancel();
                    // adPlaying is written under the player's lock, the same lock that
                    // SetSourceTask and getCurrentPositionSeconds use.
                    synchronized ( this.player )
                    {
                        this.player.adPlaying = false;
                    }
                }
                final SeekRange seekRange = this.player.seekRange;
                // The range is reported only while seekRangeSent is false. The bridge call gets
                // the range start, and the event carries the whole range along with the player
                // metadata.
                if ( seekRange != null && !this.player.seekRangeSent )
                {
                    String str2 = this.player.providerId;
                    double end = seekRange.start;
                    this.player.bridge.z(str2, 0L, end);
                    this.player.seekPublisher.publish(PlayerEvent.SEEK_RANGE, new PlaylistItemEvent(this.player.playerMetadata, seekRange));
                }
                boolean playWhenReady = true;
                // A paused player gets playWhenReady set to false, so play here prepares or keeps
                // the session without starting it.
                if ( this.player.isPaused )
                {
                    playWhenReady = false;
                }
                if ( this.player.playerSession != null )
                {
                    // The pending surface is committed before playback resumes or a new load
                    // begins, in both branches.
                    playerManager.commitPendingSurface();
                    this.player.playerSession.setPlayWhenReady(playWhenReady);
                }
                else
                {
                    playerManager.commitPendingSurface();
                    // Without a session the player is reset and loaded from scratch, with
                    // playWhenReady passed on to load.
                    this.player.reset(false);
                    this.player.load(playWhenReady);
                }
                // A paused player keeps the play request queued for later
                if ( !playWhenReady )
                {
                    this.player.pendingTasks.add(new PlaybackTask(this.player, 2));
                    return;
                }
                return;
            }
        }
    }

}
