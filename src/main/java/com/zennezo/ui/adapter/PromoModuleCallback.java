/*
 * Listener for promo module taps: a call-to-action click with its subtitle, and a sponsor click.
 */
package com.zennezo.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

public interface PromoModuleCallback {
    void onCallToActionClick(View view, @NonNull String subtitle);
    void onSponsorClick(View view, @NonNull String sponsor);
}
