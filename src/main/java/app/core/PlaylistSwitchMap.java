/*
 * Builds, once at class initialization, a table that sends PlayerStateEvent ordinals 0, 1 and 2 to
 * labels 1, 2 and 3. PlayerStateEvent also drives a three-case switch in PlaybackActionHandler.
 */
package app.core;

import app.player.event.PlayerStateEvent;

// Maps PlayerStateEvent ordinals to the case labels of switches over it.
public abstract class PlaylistSwitchMap {
    /**
     * Length follows PlayerStateEvent.values(), so the enum needs at least three constants.
     */
    public static final int[] $SwitchMap$app$player$event$PlayerStateEvent = new int[PlayerStateEvent.values().length];

    static {
        try {
            $SwitchMap$app$player$event$PlayerStateEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$PlayerStateEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$PlayerStateEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
