/*
 * Message type holding an untyped Map of entries, with a one-slot array of lazy serializers kept
 * alongside its companion.
 */
package app.serial;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class MapHolder extends BaseMessage {
    public final Map entries;
    @NotNull
    public static final MapCompanion Companion = new MapCompanion();
    /**
     * The array holds a single lazy value in PUBLICATION mode, created on first access rather than
     * at class load.
     */
    public static final Lazy[] lazySerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, MapHolder$Companion$lazySerializers$1.INSTANCE)};

    public MapHolder(int seen, Map entries) {
        super();
        // The entries field is required; seen 0 throws a missing-field error, while seen 1
        // proceeds and stores the map, which may still be null.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, MapSerializer.descriptor);
            throw null;
        }
        this.entries = entries;
    }
}
