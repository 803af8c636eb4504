/*
 * Exposes the shared MapSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class MapCompanion {
    public MapCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return MapSerializer.INSTANCE;
    }
}
