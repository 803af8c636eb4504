/*
 * Keeps the latest Player2 given to onProviderChanged as currentSource, replacing any earlier one.
 * Each player's view is cast to PlayerManager, so any other view type throws ClassCastException.
 */
package hls.playlist;

import app.dispatch.PlayerManager;
import app.player4.Player2;
import app.provider.ProviderHolder;
import app.provider.ProviderListener;

public final class MediaSourceHolder implements ProviderListener {
    public Player2 currentSource;
    public ProviderHolder source;

    @Override
    public final void onProviderChanged(Player2 player) {
        Player2 player2 = this.currentSource;
        if (player2 != null) {
            ((PlayerManager) player2.getPlayerView()).getClass();
        }
        this.currentSource = player;
        ((PlayerManager) player.getPlayerView()).getClass();
    }
}
