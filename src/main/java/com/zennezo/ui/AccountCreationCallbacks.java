/*
 * Relays consent callbacks into the CompleteProfileFragment it holds. Banner visibility feeds the
 * fragment's loading state. Preference-center changes replace its stored config and push that
 * config to its controller. Banner errors appear as an indefinite snackbar.
 */
package com.zennezo.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import app.consent3.ConsentCallbacks2;
import app.consent4.ConsentConfig;
import app.consent4.ErrorResult;
import app.feed.ui.StatusViews;
import com.zennezo.ui.SettingsCreateAccountActivity.CompleteProfileFragment;

public final class AccountCreationCallbacks implements ConsentCallbacks2 {

    public final CompleteProfileFragment activity;

    public AccountCreationCallbacks(CompleteProfileFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerVisibilityChanged(boolean shown) {
        CompleteProfileFragment f = activity;
        // The flag is updated and updateLoadingState is called only on a real change, so repeated
        // reports of the same visibility do nothing.
        if (f.mConsentFragmentInitialized != shown) {
            f.mConsentFragmentInitialized = shown;
            f.updateLoadingState();
        }
    }

    @Override
    public void onPreferenceCenterStateChanged(@Nullable ConsentConfig config) {
        CompleteProfileFragment f = activity;
        // A null config is stored and forwarded as it is.
        f.mConsentSnapshot = config;
        f.mConsentController.setConfig(config);
    }

    @Override
    public void onBannerStateChanged(@NonNull ErrorResult error) {
        CompleteProfileFragment f = activity;
        View rootView = f.requireView();
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its action runs. The
        // action is routed through a ViewClickDispatcher built with this callback and mode 2.
        StatusViews.createActionSnackbar(
                rootView,
                error.getMessage(),
                BaseTransientBottomBar.LENGTH_INDEFINITE,
                1,
                2132019055,
                new ViewClickDispatcher(this, 2)
        ).show();
    }

}
