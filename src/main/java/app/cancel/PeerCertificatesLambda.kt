/*
 * Produces peer certificate lists through owner.b's p method. Case 0 passes target's h.d and
 * source's certificates to p. Any other caseIndex treats source as the list, keeps p's result only
 * when owner.b and that result are non-null, then casts each element to X509Certificate.
 */
package app.cancel

import I9.l_2
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import z9.a_2
import z9.k
import z9.v_2

class PeerCertificatesLambda(val owner: k, val source: Any?, val target: Any?, val caseIndex: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                // b!! throws NullPointerException when b is null, whereas the else branch then
                // skips p.
                val checkCertificatePinner: l_2 = owner.b!!
                val sourceCertificates = (source as v_2).a()
                return checkCertificatePinner.p((target as a_2).h.d, sourceCertificates)
            }
            else -> {
                var unverifiedCertificates = source as List<Certificate>
                val result = owner.b?.p(target as String, unverifiedCertificates)
                if (result != null)
                    unverifiedCertificates = result

                val mapped = unverifiedCertificates.map { certificate -> certificate as X509Certificate }
                return mapped
            }
        }
    }
}
