/*
 * Base for players driven from the web layer: it keeps the bridge, the URL mapper and the source
 * fields that SetSourceTask fills in, and converts the millisecond values that subclasses report
 * into seconds.
 */
package app.player4;

import androidx.webkit.internal.i_2;

import app.provider.UrlMapper;

public abstract class BasePlayer implements Player2 {

    public final i_2 bridge;
    public final UrlMapper urlMapper;
    public String providerId;
    public String sourceUrl;
    public int sourceType;

    public BasePlayer(final i_2 bridge, final UrlMapper urlMapper) {
        this.bridge = bridge;
        this.urlMapper = urlMapper;
    }

    public final float getPositionSeconds() {
        // Float division keeps the fraction, so 1500 ms gives 1.5 seconds.
        return this.getPositionMs() / 1000f;
    }

    public abstract long getPositionMs();

    public final float getDurationSeconds() {
        return this.getDurationMs() / 1000f;
    }
    public abstract long getDurationMs();

    public final float getCurrentPositionSeconds() {
        // The instance must be an ExoPlaybackController. The lock on it guards playerSession, and
        // with no session the result is 0.
        final ExoPlaybackController player = (ExoPlaybackController) this;
        long currentPositionMs;
        synchronized (player) {
            currentPositionMs = 0;
            if (player.playerSession != null) {
                currentPositionMs = player.playerSession.player.getCurrentPosition();

            }

        }
        return currentPositionMs / 1000f;
    }

    @Override
    public final String getProviderId() {
        return providerId;
    }

}
