/*
 * Builds, once at class initialization, a table that gives ThumbnailEvent ordinals 0 through 8 the
 * labels 1 through 9. Ordinal n gets n + 1, so ordinal 4 gets 5, and any ordinal past 8 keeps 0,
 * which matches no label.
 */
package app.core;

import app.player.event.ThumbnailEvent;

// Maps ThumbnailEvent ordinals to the case labels of switches over it.
public abstract class ThumbnailSwitchMap {
    /**
     * Length follows ThumbnailEvent.values(), and ordinal 8 is written, so the enum needs at least
     * nine constants.
     */
    public static final int[] $SwitchMap$app$player$event$ThumbnailEvent = new int[ThumbnailEvent.values().length];

    static {
        try {
            // Each store below raises both ordinal and label by one, keeping them one apart.
            $SwitchMap$app$player$event$ThumbnailEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ThumbnailEvent[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // This is the last entry: ordinal 8 gets label 9, the highest in the table.
            $SwitchMap$app$player$event$ThumbnailEvent[8] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
