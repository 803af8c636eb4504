// Stand-in for the renamed shared touch listener e_2 (the ad SDK's package holds no such class): one
// object per (target, kind), the kind picking the screen whose touches it sees.
// Roles written so far:
//   1 (PostalAddressPromptActivity.PostalAddressFragment): every input, skip, submit and the hint
//   container; while the form is busy (its user data loading or a save running) the touches are
//   consumed.
// A kind asked for a role it does not play throws.
package com.amazon.aps.ads.util.adview;

import android.view.MotionEvent;
import android.view.View;

import com.zennezo.ui.PostalAddressPromptActivity;

public final class e_2 implements View.OnTouchListener {
    public final Object b;
    public final int kind;

    public e_2(Object target, int kind) {
        this.b = target;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                return ((PostalAddressPromptActivity.PostalAddressFragment) b).isBusy();
            default:
                throw new UnsupportedOperationException("No touch role for kind " + kind);
        }
    }
}
