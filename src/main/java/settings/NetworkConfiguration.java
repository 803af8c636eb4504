package settings;

import net.rentarex.RequestMethod;
import net.rentarex.UrlScheme;

/**
 * Where the tracker sends its events: the collector endpoint, the scheme the endpoint was given
 * with, and the HTTP method (POST by default, as the collector batches events).
 */
public final class NetworkConfiguration implements Configuration {
    public RequestMethod method = RequestMethod.POST;
    public UrlScheme scheme = UrlScheme.HTTPS;
    public String endpoint;
}
