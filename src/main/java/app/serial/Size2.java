/*
 * Serializable box of width, height, x, y and a visible flag, which can only be built through the
 * deserialization constructor, so its size checks always apply.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Size2 {

    public final int height;
    public final int width;
    public final int x;
    public final int y;
    public final boolean visible;
    @NotNull
    public static final SizeCompanion Companion = new SizeCompanion();

    // All five fields are required (mask 0x1f); width and height must be at least 50.
    public Size2(int seen, int width, int height, int x, int y, boolean visible) {
        // Bit 4 is visible; seen 15 lacks it and throws a missing-field error, while seen 31
        // passes.
        if (31 != (seen & 0x1f)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 31, SizeSerializer.descriptor);
            throw null;
        }
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.visible = visible;
        // The limits are checked after every field is assigned; width 49 throws
        // IllegalArgumentException, while 50 is accepted, and height 50 by 49 likewise fails on
        // height.
        if (this.width < 50) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.height < 50) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
