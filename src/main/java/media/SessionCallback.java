/*
 * Turns media session transport commands into calls on the player hub: play, pause and stop, seeks
 * in seconds, and playlist moves by index. Seek commands do nothing while the model's seekDisabled
 * is set. getAvailableActions reports which commands fit the current player state and playlist
 * position. MediaNotificationController reads it, and fills the shared queue, whenever it
 * publishes a state.
 */
package media;

import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;

import app.error.RequestContext;
import app.player.PlayerEventHub;

import com.jwplayer.api.background.BGAFactory;

import enums.IntValueHelper;

import java.util.ArrayList;
import java.util.List;

import state.PlayerModel;

public final class SessionCallback extends MediaSessionCompat.Callback {

	public final RequestContext player;
    /**
     * Holds the action bits of the notification buttons in display order; the notification
     * controller clears and refills it on every rebuild.
     */
    public final ArrayList<Long> queue;
    public final BGAFactory factory;

    public SessionCallback(RequestContext player) {
        this.factory = new BGAFactory();
        this.player = player;
        this.queue = new ArrayList<>();
    }

    @Override
    public final void onFastForward() {
        /* Seek Forwards */
        final PlayerEventHub hub = (PlayerEventHub) player;
        final PlayerModel model = hub.model;
        // The position is in seconds and moves in steps of 10. The target is not clamped, so a
        // position of 5 seeks to -5 in onRewind().
        final double target = model.position + 10.0;
        if (model.seekDisabled) {
            return;
        }
        hub.playback.seek(target);
    }

    @Override
    public final void onPlay() {
        ((PlayerEventHub) player).playback.play();
    }

    @Override
    public final void onPause() {
        ((PlayerEventHub) player).playback.pause();
    }

    @Override
    public final void onRewind() {
        /* Seek Backwards */
        final PlayerEventHub hub = (PlayerEventHub) player;
        final PlayerModel model = hub.model;
        final double target = model.position - 10.0;
        if (model.seekDisabled) {
            return;
        }
        hub.playback.seek(target);
    }

    @Override
    public final void onSeekTo(long position) {
        // The session passes milliseconds and the player seeks in seconds, so 90500 becomes 90.5.
        final double seconds = position / 1000.0;
        final PlayerEventHub hub = (PlayerEventHub) player;
        if (hub.model.seekDisabled) {
            return;
        }
        hub.playback.seek(seconds);
    }

    @Override
    public final void onSkipToNext() {
        final PlayerEventHub hub = (PlayerEventHub) player;
        // No bounds check happens here; getAvailableActions advertises next only while
        // playlist.size() - index > 1.
        hub.playlistController.load(hub.model.playlistIndex + 1);
    }

    @Override
    public final void onSkipToPrevious() {
        final PlayerEventHub hub = (PlayerEventHub) player;
        hub.playlistController.load(hub.model.playlistIndex - 1);
    }

    @Override
    public final void onSkipToQueueItem(long id) {
        ((PlayerEventHub) player).playlistController.load((int) id);
    }


    @Override
    public final void onStop() {
        ((PlayerEventHub) player).stop();
    }

    /**
     * Combines the actions allowed by the player state with skip actions allowed by the playlist
     * position, returning 0 when none apply.
     */
    public final long getAvailableActions() {

        final PlayerModel model = ((PlayerEventHub) player).model;
        final List<?> playlist = model.playlist;
        final int index = model.playlistIndex;
        long base;
        // StateIndexMap sends ordinals 2 and 1 to pause, seek and stop, ordinal 3 to play, seek
        // and stop, and ordinal 0 to play and seek only when the playlist has items; any other
        // ordinal allows nothing.
        switch (StateIndexMap.SWITCH_MAP[IntValueHelper.ordinal(model.state)]) {
            case 1:
            case 2:
                base = PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            case 3:
                base = PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            case 4:
                if (playlist != null && playlist.size() > 0) {
                    base = PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_PLAY;
                } else {
                    base = 0L;
                }
                break;
            default:
                base = 0L;
        }
        // With 5 items, index 3 leaves 2 and allows next, while index 4 leaves 1 and does not.
        if (playlist != null && playlist.size() - index > 1) {
            base |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // Previous needs an index above 0 and at least two items.
        if (index > 0 && playlist != null && playlist.size() > 1) {
            base |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        return base;
    }
}
