package app.core;

import app.player.event.IconEvent;

// Maps IconEvent ordinals to the case labels of switches over it.
public abstract class IconSwitchMap {
    public static final int[] $SwitchMap$app$player$event$IconEvent = new int[IconEvent.values().length];

    static {
        // Only ordinal 0 is mapped, to label 1. The rest stay 0.
        try {
            $SwitchMap$app$player$event$IconEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
