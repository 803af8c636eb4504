/*
 * Builds, once at class initialization, a table that sends CastEvent ordinals 0, 1 and 2 to labels
 * 1, 2 and 3, while any later ordinal keeps 0.
 */
package app.core;

import app.player.event.CastEvent;

// Maps CastEvent ordinals to the case labels of switches over it.
public abstract class CastSwitchMap {
    /**
     * Length follows CastEvent.values(), so the enum needs at least three constants.
     */
    public static final int[] $SwitchMap$app$player$event$CastEvent = new int[CastEvent.values().length];

    static {
        try {
            $SwitchMap$app$player$event$CastEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$CastEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$CastEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
