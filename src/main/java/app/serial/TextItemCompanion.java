/*
 * Exposes the shared OpenActionSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class TextItemCompanion {
    public TextItemCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return OpenActionSerializer.INSTANCE;
    }
}
