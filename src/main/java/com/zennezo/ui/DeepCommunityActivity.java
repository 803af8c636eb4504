/*
 * Handles VIEW intents that carry a data URI and sends them by the code CommonUtils.classifyWteUri
 * returns. For -1 and 2, control goes to handleIntentDeepLink. For 0, the activity opens
 * CommunityActivity on the boards tab and finishes. For any other code, it shows progress and
 * starts loader 0 with the URL and, when sync allows, the account. The referrer is reported once
 * in onCreate with whether the link is handled in-app, and the action bar is hidden on every
 * supported path.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountUtil;
import app.consent.util.IntentActions;
import app.feed.model.AccountSettings;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;


public class DeepCommunityActivity extends BaseOverlayActivity {
    
    /**
     * Keys of the loader arguments; KEY_ACCOUNT is present only when the account settings allow
     * sync.
     */
    public static final String KEY_ACCOUNT = DeepCommunityActivity.class.getName() + ".ACCOUNT";
    public static final String KEY_URL = DeepCommunityActivity.class.getName() + ".URL";
    
    public Uri uri;
    
    public CustomSnackbar tracker;
    
    /**
     * Callbacks for loader 0 started by loadCommunity.
     */
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 loaderCallbacks =
            new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 5);
    
    /**
     * The uri must be non-null because its string form is stored in the arguments. initLoader
     * reuses an existing loader 0 with its old arguments, so calling this again does not reload
     * for a different URI.
     */
    public final void loadCommunity(Uri uri) {
        Bundle args = new Bundle(2);
        AccountSettings accountSettings = AccountSettings.fromStore(AccountUtil.getProfile(this));
        if (accountSettings.shouldSync(1)) {
            args.putParcelable(KEY_ACCOUNT, accountSettings.account);
        }
        args.putString(KEY_URL, uri.toString());
        // The callbacks are androidx's, so the loader runs on androidx's manager.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        boolean supported = IntentActions.ACTION_VIEW.equals(intent.getAction()) && data != null;
        if (supported) {
            this.uri = data;
            int type = CommonUtils.classifyWteUri(this.uri);
            // Example: type 0 gives true and opens the boards tab, while type 2 gives false and
            // goes to handleIntentDeepLink.
            boolean isLoading = type != -1 && type != 2;
            trackReferrer(isLoading);
            if (isLoading) {
                if (type == 0) {
                    Bundle args = new Bundle();
                    String tab = getString(R.string.tab_boards);
                    CommunityActivity.putArguments(args, 0, tab, Bundle.EMPTY);
                    Intent startIntent = new Intent(this, CommunityActivity.class);
                    startIntent.putExtras(args);
                    if (getCallingActivity() != null) {
                        // setFlags replaces any other flags, so a result from CommunityActivity
                        // goes to this activity's caller.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(startIntent);
                    finish();
                } else {
                    setProgressVisible(true);
                    loadCommunity(uri);
                }
            } else {
                handleIntentDeepLink(false);
            }
            // Runs on every supported path, including just after finish() has been called.
            getSupportActionBar().hide();
        } else {
            // An intent that is not ACTION_VIEW, or has no data URI, has nothing to open.
            finish();
        }
    }
}
