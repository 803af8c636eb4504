package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.feed.ui.StatusViews;
import app.loaders.TwoModeLoader;
import app.tracking4.TrackingManager;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.utils.Outcome;

/**
 * EnterCodeFragment's loader 0 (its d_2 kind 29), as EnterCodeFragment2's is: the typed code of the
 * reset request is checked (TwoModeLoader's code mode); a good code is kept in the flow's state and
 * the next step shown, else the message goes under the code field (codes 6, 7, 8, 12) or into a
 * snackbar.
 */
public final class ResetCodeCallbacks {

    private ResetCodeCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static Loader<Object> createLoader(EnterCodeFragment fragment, Bundle args) {
        EnterCodeFragment.setLoading(fragment, true);
        Context context = fragment.requireContext();
        return (Loader) new TwoModeLoader(context, args.getString(EnterCodeFragment.ACCOUNT_NAME_KEY),
                args.getString(EnterCodeFragment.CODE_KEY));
    }

    public static void onCodeChecked(EnterCodeFragment fragment, Loader<Object> loader, Outcome result) {
        EnterCodeFragment.setLoading(fragment, false);
        TrackingManager tracker = fragment.getTracker();
        if (result.getException() == null && !TextUtils.isEmpty((CharSequence) result.getValue())) {
            tracker.dispatchEvent(null, "Verification_code_success",
                    tracker.buildScreenParams(fragment.getDescription(), "Enter_code"));
            ResetPasswordActivity activity = (ResetPasswordActivity) fragment.hostProvider;
            activity.state.code = (String) result.getValue();
            activity.showFragment(activity.resolveFragmentTag(fragment.getTag()));
        } else {
            tracker.dispatchEvent(null, "Verification_code_error",
                    tracker.buildScreenParams(fragment.getDescription(), "Enter_code"));
            switch (result.getCommandErrorCode()) {
                case 6:
                case 7:
                case 8:
                case 12:
                    fragment.codeInputLayout.setError(result.getMessage());
                    break;
                default:
                    StatusViews.createSnackbar(fragment.requireView(), result.getMessage(), 0, 1).show();
                    break;
            }
        }
        // Destroyed whatever the outcome, so each attempt checks anew.
        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
    }
}
