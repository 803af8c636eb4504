/*
 * Groups a WebPlayerScriptRunner and a PlaybackState2 in one object, whose two final references
 * are set once by the constructor.
 */
package player2;

import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerScriptRunner;

public final class PlayerContext {
    public final WebPlayerScriptRunner bridge;
    public final PlaybackState2 playerState;

    public PlayerContext(WebPlayerScriptRunner bridge, PlaybackState2 playerState) {
        this.bridge = bridge;
        this.playerState = playerState;
    }
}
