package app.core;

import app.player.event.RepeatEvent;

// Maps RepeatEvent ordinals to the case labels of switches over it.
public abstract class RepeatSwitchMap {
    public static final int[] $SwitchMap$app$player$event$RepeatEvent = new int[RepeatEvent.values().length];

    static {
        // Only ordinal 0 is mapped, to label 1. Other RepeatEvent slots stay 0 and match no case.
        try {
            // Reading the constant lets a missing one be caught below.
            RepeatEvent first = RepeatEvent.REPEAT_CHANGED;
            $SwitchMap$app$player$event$RepeatEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
