/*
 * Message type carrying a single string label, built from a presence bit mask supplied by
 * deserialization.
 */
package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Tag extends BaseMessage {
    public final String label;
    @NotNull
    public static final TagCompanion Companion = new TagCompanion();

    public Tag(int seen, String label) {
        super();
        // The label is required; seen 0 throws a missing-field error, while seen 1 proceeds and
        // stores the label, which may still be null.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, TagSerializer.descriptor);
            throw null;
        }
        this.label = label;
    }
}
