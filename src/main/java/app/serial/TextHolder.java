package app.serial;

import kotlinx.serialization.Serializable;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class TextHolder extends BaseMessage {
    public final String description;
    @NotNull
    public static final TextCompanion Companion = new TextCompanion();

    // The field is optional: it stays null when bit 0 of seen is clear.
    public TextHolder(int seen, String description) {
        super();
        // With bit 0 clear the passed description is ignored, even when it is non-null.
        if ((seen & 1) == 0) {
            this.description = null;
            return;
        }
        this.description = description;
    }
}
