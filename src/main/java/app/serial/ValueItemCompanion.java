/*
 * Exposes the shared PlayVideoActionSerializer instance, returning that same static object on each
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class ValueItemCompanion {
    public ValueItemCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return PlayVideoActionSerializer.INSTANCE;
    }
}
