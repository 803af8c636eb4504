/*
 * Serializable pair of ints, created directly or from deserialization, where a presence mask must
 * show that both values arrived.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Pair2 {
    @NotNull
    public static final PairCompanion Companion = new PairCompanion();
    public final int first;
    public final int second;

    /**
     * The direct constructor skips the mask check entirely.
     */
    public Pair2(int first, int second) {
        this.first = first;
        this.second = second;
    }

    // Both fields are required (mask 3).
    public Pair2(int seen, int first, int second) {
        // Bit 0 is first and bit 1 is second; seen 1 or 2 throws, while seen 3 passes.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, PairSerializer.descriptor);
            throw null;
        }
        this.first = first;
        this.second = second;
    }
}
