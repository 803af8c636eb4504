/*
 * Serializable rectangle of width, height, x and y with value-based equality. The same four fields
 * drive equals, hashCode and toString, so they stay consistent.
 */
package app.serial;

import app.hashing.HashUtils;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Position2 {
    @NotNull
    public static final PositionCompanion Companion = new PositionCompanion();
    public final int height;
    public final int width;
    public final int x;
    public final int y;

    /**
     * The direct constructor stores the values unchecked, so negative sizes are accepted.
     */
    public Position2(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    // All four fields are required (mask 0xf).
    public Position2(int seen, int width, int height, int x, int y) {
        // Bits 0 to 3 stand for width, height, x and y; seen 7 lacks y and throws, while seen 15
        // passes.
        if (15 != (seen & 0xf)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 15, PositionSerializer.descriptor);
            throw null;
        }
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once; otherwise the object must be a Position2 whose four
        // fields all match.
        if (this != obj) {
            if (!(obj instanceof Position2)) {
                return false;
            }
            Position2 position2 = (Position2) obj;
            // Any single differing field, such as x 1 versus 2 with the rest equal, makes the
            // objects unequal.
            if (this.width != position2.width || this.height != position2.height || this.x != position2.x || this.y != position2.y) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Width's hash is multiplied by 31 and folded with height, then x, through
        // HashUtils.accumulate with factor 31, and y's hash is added last, so equal objects give
        // equal hashes.
        return Integer.hashCode(this.y) + HashUtils.accumulate(this.x, HashUtils.accumulate(this.height, Integer.hashCode(this.width) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // The text starts with "Position(" rather than the class name Position2, and fields are
        // appended in declaration order of the constructor.
        StringBuilder sb = new StringBuilder("Position(width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", x=");
        sb.append(this.x);
        sb.append(", y=");
        return com.lansano.otpublishers.headless.Internal.Helper.b_2.n(sb, this.y, ')');
    }
}
