/*
 * Mutable holder for a PlaybackStateCompat, null until its public field is assigned.
 */
package app.player.session;

import android.support.v4.media.session.PlaybackStateCompat;

public final class PlaybackStateHolder {
    public PlaybackStateCompat playbackState;
}
