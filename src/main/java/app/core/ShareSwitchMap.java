package app.core;

import app.player.event.ShareEvent;

// Maps ShareEvent ordinals to the case labels of switches over it.
public abstract class ShareSwitchMap {
    public static final int[] $SwitchMap$app$player$event$ShareEvent = new int[ShareEvent.values().length];

    static {
        // Ordinals 0 and 1 map to labels 1 and 2. The remaining slots stay 0.
        try {
            $SwitchMap$app$player$event$ShareEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ShareEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
