/*
 * Message type wrapping one OrientationConfig, built from a presence bit mask filled during
 * deserialization.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Container extends BaseMessage {
    public final OrientationConfig container;
    @NotNull
    public static final ContainerCompanion Companion = new ContainerCompanion();

    public Container(int seen, OrientationConfig container) {
        super();
        // Bit 0 of seen marks the container field; seen 0 throws a missing-field error, while seen
        // 1 or 3 passes.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, ContainerSerializer.descriptor);
            throw null;
        }
        this.container = container;
    }
}
