/*
 * Exposes the shared BaseSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class BaseCompanion {
    public BaseCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return BaseSerializer.INSTANCE;
    }
}
