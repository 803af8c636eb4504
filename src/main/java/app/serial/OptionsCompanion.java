/*
 * Exposes the shared OptionsSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class OptionsCompanion {
    public OptionsCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return OptionsSerializer.INSTANCE;
    }
}
