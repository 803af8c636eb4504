package app.core;

import app.player.event.ControlEvent;

// Maps ControlEvent ordinals to the case labels of switches over it.
public abstract class ControlSwitchMap {
    public static final int[] $SwitchMap$app$player$event$ControlEvent = new int[ControlEvent.values().length];

    static {
        // Only ordinal 0 is mapped, to label 1. Any further ControlEvent ordinals stay 0.
        try {
            // Reading the constant lets a missing one be caught below.
            ControlEvent first = ControlEvent.CONTROLS_CHANGED;
            $SwitchMap$app$player$event$ControlEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
