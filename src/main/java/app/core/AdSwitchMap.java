package app.core;

import app.player.event.AdEvent;

// Maps AdEvent ordinals to the case labels of switches over it.
public abstract class AdSwitchMap {
    public static final int[] $SwitchMap$app$player$event$AdEvent = new int[AdEvent.values().length];

    static {
        // Ordinal 0 is left at 0 and so matches no case. Ordinals 1 and 2 get labels 1 and 2, so
        // AdEvent needs at least three constants.
        try {
            $SwitchMap$app$player$event$AdEvent[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$AdEvent[2] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
