package app.measure.session;

import java.net.URL;

/**
 * Holds a verification script's vendor key, URL and parameters.
 */
public final class VerificationScriptResource {
    public final URL url;
    public final String vendorKey;
    public final String params;

    /**
     * Arguments come in vendorKey, url, params order; none is null-checked.
     */
    public VerificationScriptResource(String vendorKey, URL url, String params) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.params = params;
    }
}
