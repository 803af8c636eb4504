package media;

import enums.IntValueHelper;

/** Switch map from player state ordinals to the cases used when building the playback state. */
public abstract class PlaybackStateMap {
    /**
     * The array is sized to the value count so that every ordinal is a valid index. Ordinals
     * without an entry stay 0 and fall to updatePlaybackState's default case.
     */
    public static final int[] SWITCH_MAP = new int[IntValueHelper.values(6).length];

    static {
        // Each entry is guarded separately, so one failure leaves the other entries in place.
        try {
            SWITCH_MAP[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[0] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
