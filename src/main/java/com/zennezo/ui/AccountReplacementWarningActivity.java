/*
 * Asks for confirmation before launching an intent passed in the extras under "intent", then hands
 * that launch's result back to its own caller. onCreate finishes at once if there are no extras,
 * no intent, or the URI-grant check fails. Otherwise it shows the dialog once. The dialog reports
 * back with request 25. A cancel finishes the activity, and a confirm dispatches the stored intent
 * under request code 1. A RESULT_OK answer to code 1 becomes this activity's result before it
 * finishes.
 */
package com.zennezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.utils.CommonUtils;

import app.dialog2.ActionDialogFragment;
import app.dialog2.IndexSelectionListener;
import app.dialog2.ResultCallback;

import app.helpers.AppHelpers;

import java.util.Objects;

public class AccountReplacementWarningActivity extends AccountAuthenticatorActivity implements ResultCallback, IndexSelectionListener {
    /**
     * Also serves as the dialog's fragment tag.
     */
    public static final String AUTH_EXTRA = AccountReplacementWarningActivity.class.getName() + ".AUTH";
    /**
     * The intent to run after confirmation. It is read from the extras in onCreate and used by
     * onResultReceived.
     */
    public Intent pendingIntent;

    @Override
    public final void onResultCancelled(final int request, final Bundle args) {
        if (request == 25) {
            finish();
        }
    }

    /**
     * The dialog reports a cancel (back or a tap outside) with its type, 25, and that closes the
     * activity as onResultCancelled does.
     */
    @Override
    public final void onIndexSelected(final int type) {
        onResultCancelled(type, null);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate, ahead of any content being
        // installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            pendingIntent = AppHelpers.getParcelableCompat(args, "intent", Intent.class);
            if (pendingIntent != null && CommonUtils.hasNoUriGrants(pendingIntent)) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment showingFragment = fm.findFragmentByTag(AUTH_EXTRA);
                // After recreation the restored dialog is found by its tag, so it is not shown a
                // second time.
                if (showingFragment == null) {
                    ActionDialogFragment.newInstance(this)
                            .show(fm, AUTH_EXTRA);
                }
                // Returning here skips the finish below while the dialog is waiting for an answer.
                return;
            }
        }

        finish();
    }

    @Override
    public final void onResultReceived(final int request, final Bundle args) {
        if (request == 25) {
            // Confirming launches the pending intent under request code 1, which onResultReceived
            // handles.
            dispatchActivityResult(1, pendingIntent);
        }
    }

    @Override
    public final void onResultReceived(final int requestCode, final int resultCode, final Intent data) {
        Objects.toString(data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Any result code other than RESULT_OK finishes without setting a result.
                result = data != null ? data.getExtras() : null;
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        }
    }
}
