package media;

import enums.IntValueHelper;

/** Switch map from player state ordinals to the cases used when computing the available actions. */
public abstract class StateIndexMap {
    /**
     * The array is sized to the value count so that every ordinal indexes it. Ordinals 4 and 5
     * stay 0 and get no base actions.
     */
    public static final int[] SWITCH_MAP = new int[IntValueHelper.values(6).length];

    static {
        // Each entry is guarded separately, so one failure leaves the others set.
        try {
            SWITCH_MAP[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[0] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
