// Stand-in for the ad measurement SDK's attestation mechanism (not served): see AttestationRegistry.
package app.attestation;

import android.content.Context;

public interface AttestationMechanism {

    boolean isEnabled();

    /** The client that answers attestation requests of this mechanism, or null when it has none. */
    AttestationClient createClient(Context context);
}
