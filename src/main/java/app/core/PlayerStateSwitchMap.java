package app.core;

import app.player.event.StateEvent;

// Maps StateEvent ordinals to the case labels of switches over it.
public abstract class PlayerStateSwitchMap {
    public static final int[] $SwitchMap$app$player$event$StateEvent = new int[StateEvent.values().length];

    static {
        // The label is the ordinal plus one for ordinals 0 and 1. Unassigned slots stay 0, meaning
        // no case.
        try {
            $SwitchMap$app$player$event$StateEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$StateEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
