/*
 * Shows a mode chooser that either signs the user in from a saved credential or launches
 * registration or login and hands the result back to its caller. onCreate finds the chooser
 * fragment and builds credential loader callbacks. When Play Services are available and no
 * credential pick was cancelled, it disables the login button and starts a credential load with no
 * credential. Choosing a mode or restoring state launches another activity through resultLauncher
 * with a request code that handleActivityResult later switches on. A successful sign-up or login
 * finishes this activity with that same result, a picked credential is loaded, and a cancelled
 * pick re-enables the button.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.loaders.LoaderHelper;
import app.core.results.ActivityResultHelper;
import app.core.ui.CredentialLoaderCallbacks;
import app.core.ui.RegistrationSource;
import app.core.utils.google.PlayServicesUtils;

import com.google.android.gms.auth.api.credentials.Credential;
import com.zennezo.ui.fragment.ModeChooserFragment;
import com.qualalia.view.R;

public class ModeChooserActivity extends RegisterBaseActivity implements ModeChooserFragment.ModeListener {

    public static final String className = ModeChooserActivity.class.getName();

    public ModeChooserFragment modeChooserFragment;

    public LoaderHelper.Callbacks loaderCallbacks;

    public boolean credentialCancelled;

    /**
     * Starts at 237 and is reset to 237 on every result; onCreate auto-loads credentials only
     * while it holds 237.
     */
    public int pendingRequestCode = 237;

    /**
     * Does the same as setChooserEnabled for a given activity, skipping a fragment that has no
     * login button.
     */
    public static void setViewEnabled(@NonNull ModeChooserActivity activity,
                                      boolean enabled) {
        View loginButton = activity.modeChooserFragment.loginButton;
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result first clears the toggle's selected mode, so the chooser shows no
        // mode picked.
        modeChooserFragment.modeToggle.setMode(null);
        pendingRequestCode = 237;
        switch (requestCode) {
            // Sign-up or login finished
            case 234:
            case 235: {
                if (resultCode == RESULT_OK) {
                    // The result intent is passed through unchanged, so the caller of this
                    // activity receives the registration or login extras.
                    resultExtras = data.getExtras();
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            }
            // Credential picked from the chooser
            case 238: {
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    setChooserEnabled(false);
                    loadCredential(credential);
                } else {
                    // Remembered so that onCreate does not start another automatic credential load
                    // after the user dismissed the chooser.
                    credentialCancelled = true;
                    setChooserEnabled(true);
                }
                break;
            }
        }
    }

    public final void loadCredential(Credential credential) {
        b.s.a.a_2 loaderManager = b.s.a.a_2.b(this);
        // Setup the arguments.
        Bundle args = new Bundle(1);
        // The single-entry Bundle carries the credential, or null for the automatic load from
        // onCreate, under Credential.EXTRA_KEY for loader 0.
        args.putParcelable(Credential.EXTRA_KEY, credential);
        loaderManager.d(0, args, loaderCallbacks);
    }

    public final void setChooserEnabled(boolean enabled) {
        View loginButton = modeChooserFragment.loginButton;
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    @Override
    public void onModeChanged(@NonNull RegistrationSource source) {
        Intent intent = RegisterActivity.createIntent(this, source);
        ActivityResultHelper resultHelper = this.resultLauncher;
        // The code must be set before launch; handleActivityResult receives 234 and finishes on
        // RESULT_OK.
        resultHelper.requestCode = 234;
        resultHelper.launcher.launch(intent, null);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        Intent intent = new Intent(this, LoginActivity.class);
        ActivityResultHelper resultHelper = this.resultLauncher;
        // Launches LoginActivity with 235, which handleActivityResult treats the same as a
        // finished sign-up.
        resultHelper.requestCode = 235;
        resultHelper.launcher.launch(intent, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_chooser);

        modeChooserFragment = (ModeChooserFragment) getSupportFragmentManager().findFragmentById(R.id.mode_chooser_fragment);

        b.s.a.a_2 loaderManager = b.s.a.a_2.b(this);
        loaderCallbacks = new CredentialLoaderCallbacks(this, this, loaderManager, 0);
        if (PlayServicesUtils.isAvailable(this)) {
            int state = pendingRequestCode;
            if (state == 237 && !credentialCancelled) {
                // The login button stays disabled until the credential load completes or a
                // cancelled pick re-enables it.
                setChooserEnabled(false);
                loadCredential(null);
            }
        }
    }
}
