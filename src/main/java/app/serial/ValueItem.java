package app.serial;

import kotlinx.serialization.Serializable;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class ValueItem extends BaseMessage {
    @NotNull
    public static final ValueItemCompanion Companion = new ValueItemCompanion();
    public final String value;

    // The field is optional: it stays null when bit 0 of seen is clear.
    public ValueItem(int seen, String value) {
        super();
        // With bit 0 clear the passed value is ignored, even when it is non-null.
        if ((seen & 1) == 0) {
            this.value = null;
            return;
        }
        this.value = value;
    }
}
