// Stand-in for the ad measurement SDK's attestation registry (not served). ConfigHelpers.verifyAttestation (the web
// bridge's "attest" message) looks a mechanism up here by name; nothing in the app registers one, so a request
// finds none and is not answered, as in the app without the SDK's mechanisms.
package app.attestation;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AttestationRegistry {

    /** The registered mechanisms by name. */
    public static final Map<String, AttestationMechanism> mechanisms = new ConcurrentHashMap<>();

    private static volatile AttestationRegistry instance;

    public final Context context;

    private AttestationRegistry(Context context) {
        this.context = context;
    }

    public static AttestationRegistry getInstance(Context context) {
        AttestationRegistry registry = instance;
        if (registry == null) {
            synchronized (AttestationRegistry.class) {
                registry = instance;
                if (registry == null) {
                    registry = new AttestationRegistry(context.getApplicationContext());
                    instance = registry;
                }
            }
        }
        return registry;
    }
}
