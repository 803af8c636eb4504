/*
 * Exposes the shared ContainerSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class ContainerCompanion {
    public ContainerCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return ContainerSerializer.INSTANCE;
    }
}
