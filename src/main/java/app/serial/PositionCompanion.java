/*
 * Exposes the shared PositionSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class PositionCompanion {
    public PositionCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return PositionSerializer.INSTANCE;
    }
}
