package app.serial;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class TextItem extends BaseMessage {
    @NotNull
    public static final TextItemCompanion Companion = new TextItemCompanion();
    public final String text;

    // Bit 0 of seen tells whether the required field was present in the input.
    public TextItem(int seen, String text) {
        super();
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, OpenActionSerializer.descriptor);
            // throwMissingFieldException always throws; this throw only lets the compiler see that
            // text is never left unassigned.
            throw null;
        }
        this.text = text;
    }
}
