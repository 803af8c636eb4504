// Stand-in for the ad measurement SDK's attestation client (not served): see AttestationRegistry.
package app.attestation;

public interface AttestationClient {

    /** Runs the attestation; the delegate carries the request's arguments (ConfigHelpers passes a BannerDelegate). */
    void attest(Object delegate);
}
