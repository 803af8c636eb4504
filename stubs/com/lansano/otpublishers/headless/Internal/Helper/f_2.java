// Stand-in for a helper of the consent SDK (not served) that the app's code uses as the content
// callback of its custom snackbar (com.zennezo.ui.CustomSnackbar): the snackbar's own content has
// no enter or exit animation of its own. Only the members those callers use. Its static t is the attestation
// client lookup ConfigHelpers.verifyAttestation uses (stand-in, see app.attestation.AttestationRegistry).
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import com.google.android.material.snackbar.ContentViewCallback;

import app.attestation.AttestationClient;
import app.attestation.AttestationMechanism;
import app.attestation.AttestationRegistry;

public final class f_2 implements ContentViewCallback {

    @Override
    public void animateContentIn(int delay, int duration) {
        // The bar itself slides in; its content stays as it is.
    }

    @Override
    public void animateContentOut(int delay, int duration) {
        // The bar itself slides out; its content stays as it is.
    }

    /** The client of the mechanism registered under that name, or null when none is registered. */
    public static AttestationClient t(Context context, String mechanismName) {
        AttestationMechanism mechanism = AttestationRegistry.mechanisms.get(mechanismName);
        return mechanism == null ? null : mechanism.createClient(context);
    }
}
