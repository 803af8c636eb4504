/*
 * Stateless message with one shared INSTANCE whose serializer() reads its own lazy delegate, which
 * is built on first use and reused afterwards.
 */
package app.serial;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class NoArgSerializer extends BaseMessage {
    @NotNull
    public static final NoArgSerializer INSTANCE = new NoArgSerializer();
    /**
     * PUBLICATION mode lets concurrent first calls each run the initializer, but only one stored
     * result is returned to everyone.
     */
    public static final Object serializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, NoArgSerializer$serializer$2.INSTANCE);

    @NotNull
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializer$delegate).getValue();
    }
}
