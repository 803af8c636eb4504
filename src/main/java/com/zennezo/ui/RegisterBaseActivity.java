/*
 * Takes an AccountAuthenticatorResponse from the intent extra "accountAuthenticatorResponse" and
 * tells it the request is continuing. If the response is still held when the screen finishes,
 * finish reports the request as cancelled.
 */
package com.zennezo.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.zennezo.utils.CommonUtils;

class RegisterBaseActivity extends BaseActivity {

    /**
     * It can be set to null after a result is sent, so finish does not also report a cancel.
     */
    public AccountAuthenticatorResponse authenticatorResponse = null;

    public RegisterBaseActivity() {
    }

    @Override
    public final void finish() {
        if (authenticatorResponse != null) {
            authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            // Cleared so a second finish does not report the cancel again.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse = CommonUtils.getParcelableExtraCompat(
                getIntent(),
                "accountAuthenticatorResponse",
                AccountAuthenticatorResponse.class
        );
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }
    }
}
