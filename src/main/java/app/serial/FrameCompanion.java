/*
 * Exposes the shared FrameHolderSerializer instance, returning that same static object on every
 * serializer() call.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class FrameCompanion {
    public FrameCompanion() {
    }

    @NotNull
    public final KSerializer serializer() {
        return FrameHolderSerializer.INSTANCE;
    }
}
