package com.zennezo.ui;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class MainSnackbarCallback extends SimpleTransientCallback {
    @Override
    public final void onBarDismissed(BaseTransientBottomBar transientBottomBar, Object host) {
        // Drops the activity's reference to the dismissed bar. Kind 0 clears bottomBar and any
        // other kind clears snackbar.
        switch (kind) {
            case 0:
                ((MainActivity) host).bottomBar = null;
                break;
            default:
                ((MainActivity) host).snackbar = null;
        }
    }

    public final int kind;

    public MainSnackbarCallback(Object host, int kind) {
        super(host);
        this.kind = kind;
    }
}
