/*
 * Common contract that lets ProviderHolder find players by provider id.
 */
package app.player4;

import app.dispatch.PlaybackListener;

public interface Player2 {
    PlaybackListener getPlayerView();
    void setSubtitlesTrack(final int trackIndex);
    String getProviderId();
}
