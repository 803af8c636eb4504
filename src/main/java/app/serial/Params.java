/*
 * Message type wrapping one Size2, built from a presence bit mask supplied by deserialization.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Params extends BaseMessage {
    @NotNull
    public static final ParamsCompanion Companion = new ParamsCompanion();
    public final Size2 params;

    public Params(int seen, Size2 params) {
        super();
        // The params field is required; seen 0 throws a missing-field error, while seen 1 proceeds
        // and stores it.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, ParamsSerializer.descriptor);
            throw null;
        }
        this.params = params;
    }
}
