// Stand-in for a helper of the consent SDK (not served) that the app's code uses as the content
// callback of its custom snackbar (com.zennezo.ui.CustomSnackbar): the snackbar's own content has
// no enter or exit animation of its own. Only the members those callers use. Its static t is the attestation
// client lookup ConfigHelpers.verifyAttestation uses (stand-in, see app.attestation.AttestationRegistry).
// As a ValueListener it is the stop event of the fragments' lifecycle-listener registry
// (RequestActionsFragment.privacyAction: each registered FragmentLifecycleListener is stopped).
// As a SpanSizeProvider it is DividerDecoration's strategy for a staggered grid: the item's span
// index, as AppHelper(14) gives it for a GridLayoutManager.
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.ContentViewCallback;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.utils.ValueListener;

import app.attestation.AttestationClient;
import app.attestation.AttestationMechanism;
import app.attestation.AttestationRegistry;
import app.ui.widgets.SpanSizeProvider;

public final class f_2 implements ContentViewCallback, ValueListener, SpanSizeProvider {

    @Override
    public int getSpanSize(RecyclerView.ViewHolder holder) {
        return ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).getSpanIndex();
    }

    @Override
    public void onNotify(Object observer, Object data) {
        ((FragmentLifecycleListener) observer).onStop();
    }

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
