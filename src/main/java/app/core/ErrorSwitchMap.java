/*
 * Builds, once at class initialization, a table that sends ErrorEvent ordinals 0, 1 and 2 to
 * labels 1, 2 and 3, while any later ordinal keeps 0.
 */
package app.core;

import app.player.event.ErrorEvent;

// Maps ErrorEvent ordinals to the case labels of switches over it.
public abstract class ErrorSwitchMap {
    /**
     * Length follows ErrorEvent.values(), so the enum needs at least three constants.
     */
    public static final int[] $SwitchMap$app$player$event$ErrorEvent = new int[ErrorEvent.values().length];

    static {
        try {
            $SwitchMap$app$player$event$ErrorEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ErrorEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ErrorEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
