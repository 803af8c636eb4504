package app.attestation

/**
 * One way of vouching for the device that a measured ad page can ask for by name (its "attest"
 * message names the mechanism). A mechanism that is switched off is skipped.
 */
class AttestationMechanism(
    @JvmField val name: String,
    private val enabled: Boolean,
    @JvmField val client: AttestationClient?,
) {
    fun isEnabled(): Boolean = enabled
}
