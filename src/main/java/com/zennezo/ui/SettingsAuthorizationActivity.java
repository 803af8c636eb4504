/*
 * Passes control straight on to SettingsCreateAccountActivity with request code 1 and relays its
 * outcome. The show-create-account flag comes from the launch extra only when remote config
 * enables it, and is true otherwise. A non-empty authAccount extra is copied across. On RESULT_OK
 * the returned extras are stored in result and sent back with the same data; any other result just
 * finishes.
 */
package com.zennezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import app.consent.util.IntentActions;
import com.zennezo.abtest.RemoteConfigReader;

import java.util.Objects;

public class SettingsAuthorizationActivity extends AccountAuthenticatorActivity {
    public boolean showCreateAccount;

    @Override
    public void onCreate(Bundle icicle) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        if (RemoteConfigReader.getProvider(this).isRegistrationCreateAccountEnabled()) {
            showCreateAccount = getIntent().getBooleanExtra(IntentActions.EXTRA_SHOW_CREATE_ACCOUNT, false);
        } else {
            showCreateAccount = true;
        }
        Intent intent = new Intent();
        intent.setClass(this, SettingsCreateAccountActivity.class);
        intent.putExtra(IntentActions.EXTRA_SHOW_CREATE_ACCOUNT, showCreateAccount);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String authAccount = extras.getString("authAccount");
            if (!TextUtils.isEmpty(authAccount)) {
                intent.putExtra("authAccount", authAccount);
            }
        }
        dispatchActivityResult(1, intent);
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        Objects.toString(data);
        // Other request codes are ignored, leaving the activity open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                result = data.getExtras();
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        }
    }
}
