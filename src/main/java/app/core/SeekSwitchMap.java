/*
 * Builds, once at class initialization, a table that sends PlaylistEvent ordinals 0, 1 and 2 to
 * labels 1, 2 and 3. PlaylistEvent also drives a three-case switch in PlaybackActionHandler.
 */
package app.core;

import app.player.event.PlaylistEvent;

// Maps PlaylistEvent ordinals to the case labels of switches over it.
public abstract class SeekSwitchMap {
    /**
     * Length follows PlaylistEvent.values(), so the enum needs at least three constants.
     */
    public static final int[] $SwitchMap$app$player$event$PlaylistEvent = new int[PlaylistEvent.values().length];

    static {
        try {
            $SwitchMap$app$player$event$PlaylistEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$PlaylistEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$PlaylistEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
