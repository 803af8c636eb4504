/*
 * Exposes the shared PairSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class PairCompanion {
    public PairCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return PairSerializer.INSTANCE;
    }
}
