/*
 * Handles a command URL together with a JSON payload and returns a boolean result; MraidBridge
 * accepts one as its delegate.
 */
package web.bridge;

import org.jetbrains.annotations.NotNull;

public interface CommandProcessor {
    boolean processCommand(@NotNull String url, @NotNull kotlinx.serialization.json.c_2 json);
}
