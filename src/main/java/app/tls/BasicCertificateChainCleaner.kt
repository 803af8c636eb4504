/*
 * Finds the issuing CA of a certificate among a fixed set of CA certificates. The constructor
 * groups the CAs by their subject principal, and findIssuer looks up a certificate's issuer
 * principal in that map, then accepts the first candidate whose public key verifies the
 * certificate's signature.
 */
package app.tls

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import javax.security.auth.x500.X500Principal

class BasicCertificateChainCleaner(vararg caCerts: X509Certificate) : CertificateChainCleaner {

    val certsByIssuer: LinkedHashMap<X500Principal, MutableSet<X509Certificate>> = run {
        val certsByIssuer = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (ca: X509Certificate in caCerts) {
            val subject = ca.subjectX500Principal
            certsByIssuer.getOrPut(subject) { mutableSetOf() }.add(ca)
        }

        certsByIssuer
    }

    /**
     * Returns null when no CA has a matching subject or when no candidate's key verifies the
     * signature; any verification exception just moves on to the next candidate.
     */
    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        var candidates = certsByIssuer[issuer] ?: return null

        for (ca: X509Certificate in candidates) {
            try {
                cert.verify(ca.publicKey)
                return ca
            } catch (e: Exception) {
                continue
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is BasicCertificateChainCleaner && other.certsByIssuer == this.certsByIssuer
    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()
    }
}
