package com.zennezo.ui;

import android.content.Intent;

import com.zennezo.ui.fragment.BaseFragment;

public final class ResultForwarder {

    public final Object target;
    public final int kind;

    public ResultForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 requires a TrackingBaseActivity target. Any other kind casts the target to BaseFragment, so
     * a mismatched pair throws ClassCastException.
     */
    public final void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        switch (kind) {
            case 0:
                ((TrackingBaseActivity) target).onResultReceived(requestCode, resultCode, data);
                break;
            default:
                ((BaseFragment) target).onChildActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
