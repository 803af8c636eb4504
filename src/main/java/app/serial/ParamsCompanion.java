/*
 * Exposes the shared ParamsSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class ParamsCompanion {
    public ParamsCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return ParamsSerializer.INSTANCE;
    }
}
