/*
 * Builds two int tables once, when the class loads, that turn enum constants into case numbers
 * starting at 1; any slot left unset stays 0.
 */
package app.ads;

import com.amazon.device.ads.AdType;

// Lookup tables mapping enum ordinals to switch case labels.
public abstract class AdTypeSwitchMap {
    /**
     * Indexed by AdType ordinal: DISPLAY gives 1, INTERSTITIAL 2, VIDEO 3, and any other constant
     * 0.
     */
    public static final int[] $SwitchMap$com$amazon$device$ads$AdType = new int[AdType.values().length];
    public static final int[] $SwitchMap$w2$AdFormat;

    static {
        // Each entry has its own try, so a constant missing at runtime fails only that entry and
        // the rest are still filled.
        try {
            $SwitchMap$com$amazon$device$ads$AdType[AdType.DISPLAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazon$device$ads$AdType[AdType.INTERSTITIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazon$device$ads$AdType[AdType.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from w2.AdFormat.values(), but filled at fixed positions instead of looked-up
        // ordinals.
        $SwitchMap$w2$AdFormat = new int[w2.AdFormat.values().length];
        try {
            $SwitchMap$w2$AdFormat[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$w2$AdFormat[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$w2$AdFormat[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$w2$AdFormat[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$w2$AdFormat[5] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
