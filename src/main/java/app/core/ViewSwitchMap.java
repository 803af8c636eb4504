package app.core;

import app.player.event.ViewEvent;

// Maps ViewEvent ordinals to the case labels of switches over it.
public abstract class ViewSwitchMap {
    public static final int[] $SwitchMap$app$player$event$ViewEvent = new int[ViewEvent.values().length];

    static {
        // Only ordinal 0 gets a label, 1. Every other ViewEvent slot stays 0.
        try {
            // Reading the constant lets a missing one be caught below.
            ViewEvent first = ViewEvent.VIEW_CHANGED;
            $SwitchMap$app$player$event$ViewEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
