/*
 * Abstract base for the serializable message types here, holding their companion and one shared,
 * lazily built serializer.
 */
package app.serial;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.Serializable;
import org.jetbrains.annotations.NotNull;

@Serializable
public abstract class BaseMessage {
    @NotNull
    public static final BaseCompanion2 Companion = new BaseCompanion2();
    /**
     * In PUBLICATION mode, racing first calls may each run the initializer, but only one result is
     * kept.
     */
    public static final Object serializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, BaseMessage$Companion$serializer$2.INSTANCE);
}
