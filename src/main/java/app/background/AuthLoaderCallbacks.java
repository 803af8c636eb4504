/*
 * Loader callbacks that create an AuthLoader for one loader id and react to its AuthResult.
 * createArguments builds the Bundle that onCreateLoader reads back: the account under
 * IntentActions.ACCOUNT_KEY and an int under AUTH_ACTIVITY_OVERRIDE. When the loader with the
 * stored id finishes without an exception and its result carries an intent that passes
 * CommonUtils.hasNoUriGrants, the subclass's handleIntent receives that intent. After any finish
 * for that id, notifyResult destroys the loader through the LoaderManager2 held in callback.
 */
package app.background;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.account.AuthLoader;
import app.account.AuthResult;
import app.ads2.ContentEntry;
import app.consent.util.IntentActions;
import app.error.MappingUtils;
import app.helpers.AppHelpers;
import app.taskloader.Loader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;
import loader2.LoaderCallbacks;
import loader2.LoaderManager2;

public abstract class AuthLoaderCallbacks implements LoaderCallbacks {
    public final Object callback;
    /**
     * The only loader id this instance creates loaders for and reacts to.
     */
    public int loaderId;
    public final Object context;

    /**
     * Stores the application context instead of the passed one, so the loader created later does
     * not keep the caller's context.
     */
    public AuthLoaderCallbacks(Context context, LoaderManager2 loaderManager, int id) {
        this.context = context.getApplicationContext();
        this.callback = loaderManager;
        this.loaderId = id;
    }

    public AuthLoaderCallbacks(FeedingDispatcher feedingDispatcher, ContentEntry contentEntry, int id) {
        this.context = feedingDispatcher;
        this.callback = contentEntry;
        this.loaderId = id;
    }

    public AuthLoaderCallbacks(CallbackAttacher cacheWaiter) {
        this.loaderId = 0;
        this.callback = new ActivityPayloadWriter();
        this.context = cacheWaiter;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        AuthResult authResult = (AuthResult) obj;
        // Results from any other loader id are ignored, including the destroy step.
        if (loader.getId() == this.loaderId) {
            boolean succeeded = authResult.exception == null;
            if (succeeded) {
                Intent intent = authResult.intent;
                if (intent != null) {
                    // An intent for which CommonUtils.hasNoUriGrants returns false is dropped
                    // without being handled.
                    if (CommonUtils.hasNoUriGrants(intent)) {
                        handleIntent(intent);
                    }
                } else {
                    Account account = (Account) authResult.value;
                }
            }
            // Runs whether or not the load succeeded, so the loader for this id is torn down after
            // every finish.
            notifyResult();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        if (id == this.loaderId) {
            Account account = null;
            int i2 = 0;
            // With no arguments the loader gets a null account and an override of 0.
            if (bundle != null) {
                account = (Account) (Parcelable) AppHelpers.getParcelableCompat(bundle, IntentActions.ACCOUNT_KEY, Account.class);
                i2 = bundle.getInt("AUTH_ACTIVITY_OVERRIDE");
            }
            return new AuthLoader((Context) this.context, account, i2);
        }
        // Any other id is rejected, with a message built from the id and this text.
        throw new IllegalArgumentException(MappingUtils.concatIntAndString(id, "Unsupported loader id="));
    }

    public abstract void handleIntent(Intent intent);

    public void notifyResult() {
        NavigationUtils.destroyLoader((LoaderManager2) this.callback, this.loaderId);
    }

    /**
     * Builds the arguments under the same two keys that onCreateLoader reads; the capacity of 2
     * matches the two entries.
     */
    public static Bundle createArguments(Account account, int authActivity) {
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(IntentActions.ACCOUNT_KEY, account);
        bundle.putInt("AUTH_ACTIVITY_OVERRIDE", authActivity);
        return bundle;
    }
}
