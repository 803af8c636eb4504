/*
 * Limits TLS hostname verification to a fixed allowlist. A connection passes only if its hostname
 * is in the set and the standard OkHttp hostname check also accepts the session.
 */
package app.community;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class AllowedHostnameVerifier implements HostnameVerifier {

    /**
     * Built once in the static block and then wrapped unmodifiable, so callers can read it but any
     * add or remove throws UnsupportedOperationException.
     */
    public static final Set<String> ALLOWED_HOSTS;
    static {
        Set<String> allowedHosts = new HashSet<>();
        allowedHosts.add("images.media-cdn.example");
        allowedHosts.add("www.parenting-app.example");
        allowedHosts.add("services.parenting-app.example");
        allowedHosts.add("api-user.parenting-app.example");
        allowedHosts.add("apis.games-network.example");
        allowedHosts.add("cdn.jwplayer.com");
        allowedHosts.add("api-image-upload.parenting-app.example");
        allowedHosts.add("gw1.api-gateway.example");
        allowedHosts.add("gw2.api-gateway.example");
        allowedHosts.add("geo.parenting-app.example");
        allowedHosts.add("gw3.api-gateway.example");
        allowedHosts.add("gw4.api-gateway.example");
        allowedHosts.add("pp-proxy.baby-portal.example");
        allowedHosts.add("api-registry.baby-portal.example");
        allowedHosts.add("dsar.media-group.example");
        allowedHosts.add("pp-graphql-federation.baby-portal.example");
        allowedHosts.add("pp-secure-image.baby-portal.example");
        allowedHosts.add("gurgle.media-beacon.example");
        ALLOWED_HOSTS = Collections.unmodifiableSet(allowedHosts);
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // Membership is exact, case-sensitive string equality, so a subdomain or a differently
        // cased name is rejected. The && short-circuits, so the certificate check runs only for
        // listed hosts.
        return ALLOWED_HOSTS.contains(hostname) && OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
