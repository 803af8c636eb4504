/*
 * Message type wrapping one Options frame, built from a presence bit mask supplied by
 * deserialization.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class FrameHolder extends BaseMessage {
    @NotNull
    public static final FrameCompanion Companion = new FrameCompanion();
    public final Options frame;

    public FrameHolder(int seen, Options frame) {
        super();
        // The frame is required; seen 0 throws a missing-field error, while any odd seen such as 1
        // or 3 proceeds.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, FrameHolderSerializer.descriptor);
            throw null;
        }
        this.frame = frame;
    }
}
