/*
 * One listener class serves two MainActivity controls, picked by action: 0 shows the consent
 * snackbar, and any other value dismisses the bottom bar.
 */
package com.zennezo.ui;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final MainActivity host = this.activity;
        switch (action) {
            case 0: {
                host.showConsentSnackbar();
                break;
            }
            default: {
                // The bottom bar may be absent, and then this click does nothing.
                if (host.bottomBar != null) {
                    host.bottomBar.dismiss();
                }
                break;
            }
        }
    }
}
