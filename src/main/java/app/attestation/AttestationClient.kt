package app.attestation

import app.stories.BannerDelegate

/** Runs one attestation; the delegate carries the page's attestation arguments and version. */
fun interface AttestationClient {
    fun attest(delegate: BannerDelegate?)
}
