package com.zennezo.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.zennezo.utils.CommonUtils;

/**
 * Base class for implementing an Activity that is used to help implement an
 * AbstractAccountAuthenticator. If the AbstractAccountAuthenticator needs to use an
 * activity to handle the request then it can have the activity extend this
 * class. That activity must be launched with an Intent that includes the
 * response field set to the AccountAuthenticatorResponse object passed into
 * the AbstractAccountAuthenticator's request.
 */
public abstract class AccountAuthenticatorActivity extends TrackingBaseActivity {

    public AccountAuthenticatorResponse response = null;
    public Bundle result = null;

    /**
     * Replies to the authenticator at most once: with the result if one was set, otherwise with a
     * canceled error. Clearing response stops a second finish from replying again.
     */
    @Override
    public final void finish() {
        if (response != null) {
            // send the result bundle back if set, otherwise send an error.
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        // Without this extra, response stays null and finish only closes the activity.
        response = CommonUtils.getParcelableExtraCompat(getIntent(),
                AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, AccountAuthenticatorResponse.class);
        if (response != null) {
            // Tells AccountManager that this activity is still handling the request.
            response.onRequestContinued();
        }
    }

}
