package app.attestation

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * The attestation mechanisms the ad-measurement code may use, by name. The ad-measurement SDK is
 * not rebuilt in this app and nothing registers a mechanism on the device, so the map stays empty
 * and ConfigHelpers.verifyAttestation returns without calling its delegate, as it does for an
 * unknown mechanism.
 */
class AttestationRegistry private constructor(@JvmField val context: Context) {

    companion object {
        /** Mechanisms by name. */
        @JvmField
        val mechanisms: MutableMap<String, AttestationMechanism> = ConcurrentHashMap()

        @Volatile
        private var instance: AttestationRegistry? = null

        /** The one registry, made on first use with the application context. */
        @JvmStatic
        fun getInstance(context: Context): AttestationRegistry =
            instance ?: synchronized(this) {
                instance ?: AttestationRegistry(context.applicationContext ?: context).also { instance = it }
            }

        /** The client of the named mechanism, or null when there is no such mechanism or client. */
        @JvmStatic
        fun clientFor(context: Context, mechanism: String): AttestationClient? {
            getInstance(context)
            return mechanisms[mechanism]?.client
        }
    }
}
