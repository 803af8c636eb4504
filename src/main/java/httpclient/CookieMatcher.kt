package httpclient

/**
 * Cookie domain matching (RFC 6265, 5.1.3): the host is the domain itself or a subdomain of it;
 * an IP address matches only itself.
 */
object CookieMatcher {
    @JvmStatic
    fun domainMatches(host: String, domain: String): Boolean {
        if (host == domain) {
            return true
        }
        return host.endsWith(domain) &&
            host[host.length - domain.length - 1] == '.' &&
            !isIpAddress(host)
    }

    private fun isIpAddress(host: String): Boolean = host.contains(':') || host.all { it.isDigit() || it == '.' }
}
