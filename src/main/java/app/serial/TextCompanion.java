/*
 * Exposes the shared TextSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class TextCompanion {
    public TextCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return TextSerializer.INSTANCE;
    }
}
