/*
 * Exposes the shared SizeSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class SizeCompanion {
    public SizeCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return SizeSerializer.INSTANCE;
    }
}
