/*
 * Applies speed, seek and volume commands from JsBridge on the handler's thread, chosen by action
 * 0, 1 or any other value. Seeks and volume changes are announced as 'seeking' and 'volume'
 * events.
 */
package app.player4;

import android.support.v4.media.c_2;
import androidx.webkit.internal.i_2;

import app.consent2.MultiHandler;

public final class PlayerCommandTask implements Runnable {
    public final JsBridge owner;
    public final float value;
    public final int action;

    public PlayerCommandTask(final JsBridge owner, final float value, final int action) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                this.owner.player.setPlaybackSpeed(this.value);
                return;
            }
            case 1: {
                final ExoPlaybackController player = this.owner.player;
                // The flag is set before any check, so it is raised even when the seek is skipped.
                player.seekPending = true;
                final long seekPositionMs = player.computeSeekTarget(this.value);
                // The stored offset is first cut to whole seconds, so 12500 ms becomes 12. It is
                // then mapped the same way as the requested target so that the two values can be
                // compared.
                final long liveEdgeMs = player.computeSeekTarget(player.liveOffsetMs / 1000L);
                // A missing session or a target of Long.MAX_VALUE skips the seek entirely.
                if ( player.playerSession != null && seekPositionMs < Long.MAX_VALUE )
                {
                    final MultiHandler handler = ((MultiHandler)player.bridge.b);
                    // In time-shift mode with default captions shown, a target equal to the live
                    // edge jumps to the default position and sets the offset to the window
                    // duration, instead of seeking to a fixed time.
                    if ( player.isTimeShift && seekPositionMs == liveEdgeMs && player.showDefaultCaptions )
                    {
                        player.liveOffsetMs = player.windowDurationMs;
                        handler.trigger("'seeking'", "'" + player.providerId + "'");
                        player.playerSession.player.seekToDefaultPosition();
                    }
                    else
                    {
                        handler.trigger("'seeking'", "'" + player.providerId + "'");
                        // A negative target is clamped to zero, e.g. -3000 becomes 0, and
                        // that value is stored as the offset.
                        final long seekToMs = Math.max(0L, seekPositionMs);
                        player.playerSession.player.seekTo(seekToMs);
                        player.liveOffsetMs = seekToMs;
                    }
                }
                return;
            }
            default: {
                final ExoPlaybackController player = this.owner.player;
                if ( player.playerSession != null )
                {
                    final float volume = this.value;
                    // The volume is remembered even while muted but applied to the player only
                    // when not muted. The event is sent either way, so 0.5 goes out as the string
                    // 0.5.
                    player.savedVolume = volume;
                    if ( !player.muted )
                    {
                        player.playerSession.player.setVolume(volume);
                    }
                    final String str2 = player.providerId;
                    final i_2 bridge = player.bridge;
                    final String quotedId = c_2.n("'", str2, "'");
                    final String str3 = String.valueOf(volume);
                    ((MultiHandler)bridge.b).trigger("'volume'", quotedId, str3);
                }
                return;
            }
        }
    }
}
