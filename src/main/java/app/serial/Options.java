/*
 * Serializable settings holding width, height and visible and enabled flags, with one constructor
 * for direct use and one filled by deserialization through a presence mask.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Options {
    @NotNull
    public static final OptionsCompanion Companion = new OptionsCompanion();
    public final boolean enabled;
    public final int height;
    public final boolean visible;
    public final int width;

    /**
     * The direct constructor skips all checks and always sets enabled to false.
     */
    public Options(int width, int height, boolean visible) {
        this.width = width;
        this.height = height;
        this.visible = visible;
        this.enabled = false;
    }

    // width and height are required (mask 3); visible (bit 2) and enabled (bit 3) default to false.
    public Options(int seen, boolean visible, boolean enabled, int width, int height) {
        // With seen 1, height is missing and this throws; seen 3 or 7 passes.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, OptionsSerializer.descriptor);
            throw null;
        }
        this.width = width;
        this.height = height;
        // An absent flag ignores its argument; for example, seen 3 with visible true still stores
        // false.
        if ((seen & 4) == 0) {
            this.visible = false;
        } else {
            this.visible = visible;
        }
        // With seen 15, both flags take their arguments; with seen 7, enabled falls back to false.
        if ((seen & 8) == 0) {
            this.enabled = false;
            return;
        }
        this.enabled = enabled;
    }
}
