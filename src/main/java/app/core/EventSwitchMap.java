/*
 * Builds, once at class initialization, a table that sends PlayerEvent ordinals 0, 1 and 2 to
 * labels 1, 2 and 3, while any later ordinal keeps 0.
 */
package app.core;

import app.player.event.PlayerEvent;

// Maps PlayerEvent ordinals to the case labels of switches over it.
public abstract class EventSwitchMap {
    /**
     * Length follows PlayerEvent.values(), so the enum needs at least three constants.
     */
    public static final int[] $SwitchMap$app$player$event$PlayerEvent = new int[PlayerEvent.values().length];

    static {
        try {
            $SwitchMap$app$player$event$PlayerEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$PlayerEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$PlayerEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
