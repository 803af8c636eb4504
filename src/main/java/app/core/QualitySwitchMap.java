package app.core;

import app.player.event.QualityEvent;

// Maps QualityEvent ordinals to the case labels of switches over it.
public abstract class QualitySwitchMap {
    public static final int[] $SwitchMap$app$player$event$QualityEvent = new int[QualityEvent.values().length];

    static {
        // Only ordinal 0 is mapped, to label 1. Other QualityEvent slots stay 0 and match no case.
        try {
            // Reading the constant lets a missing one be caught below.
            QualityEvent first = QualityEvent.QUALITY_CHANGED;
            $SwitchMap$app$player$event$QualityEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
