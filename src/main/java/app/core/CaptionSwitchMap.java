package app.core;

import app.player.event.CaptionEvent;

// Maps CaptionEvent ordinals to the case labels of switches over it.
public abstract class CaptionSwitchMap {
    public static final int[] $SwitchMap$app$player$event$CaptionEvent = new int[CaptionEvent.values().length];

    static {
        // Ordinals 0 and 1 map to labels 1 and 2, so CaptionEvent needs at least two constants.
        try {
            $SwitchMap$app$player$event$CaptionEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$CaptionEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
