/*
 * Fetches the serializer from BaseMessage's shared lazy delegate, so every caller receives the
 * single value that delegate publishes.
 */
package app.serial;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class BaseCompanion2 {
    public BaseCompanion2() {
    }

    @NotNull
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) BaseMessage.serializer$delegate).getValue();
    }
}
