/*
 * Holds a name with parameter and header maps; the maps are stored as passed, so later changes by
 * the caller show through.
 */
package app.util3;

import java.util.Map;

/**
 * Named payload together with its parameters and headers.
 */
public final class TrackerPayload {
    public final String name;
    public final Map<String, String> params;
    public final Map<String, String> headers;

    public TrackerPayload(String name,
                          Map<String, String> params,
                          Map<String, String> headers) {
        this.name = name;
        this.params = params;
        this.headers = headers;
    }
}
