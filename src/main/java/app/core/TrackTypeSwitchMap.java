package app.core;

import app.player.event.TrackType;

// Maps TrackType ordinals to the case labels of switches over it.
public abstract class TrackTypeSwitchMap {
    public static final int[] $SwitchMap$app$player$event$TrackType = new int[TrackType.values().length];

    static {
        // Ordinals 0 and 1 map to labels 1 and 2. Other ordinals stay 0 and match no case.
        try {
            $SwitchMap$app$player$event$TrackType[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$TrackType[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
