/*
 * Exposes the shared ZTypeSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class ZTypeCompanion {
    public ZTypeCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return ZTypeSerializer.INSTANCE;
    }
}
