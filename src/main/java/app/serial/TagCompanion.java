/*
 * Exposes the shared TagSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class TagCompanion {
    public TagCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return TagSerializer.INSTANCE;
    }
}
