/*
 * Connects a fragment's or activity's lifecycle to the app's account state. It keeps at most one
 * pending auth request (request code plus extras), restores it from saved state in onCreate and
 * writes it back in onSaveInstanceState. start() registers a content observer on the user URI and
 * a local account-state receiver; both reload AccountInfo, rebuild UserDataCache and forward the
 * change to the optional Callback. A pending request completes once the cached user is authorized,
 * whether that is seen in onActivityResult, start() or an account event. It is cancelled by a
 * non-OK result or when a request with a different code replaces it. Host-specific work goes
 * through an AuthHelper, and onDestroy unregisters everything and drops the caches.
 */
package com.zennezo.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.AddAccountLoaderCallback;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.fragment.BaseFragment;
import com.zennezo.ui.fragment.SimpleAccountLoaderCallback;
import com.zennezo.utils.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class AccountLifecycleHelper {

    /**
     * Prompt types for requestAuthPrompt: startAuthRequest maps TYPE_NEW_ACCOUNT to 0 and
     * TYPE_LOGIN to 2 in the loader args, and any other value, TYPE_DEFAULT included, to -1.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_NEW_ACCOUNT = 1;

    public static final int TYPE_LOGIN = 2;

    /**
     * Saved-state keys carry the class name as a prefix, keeping them apart from other keys the
     * host puts in the same Bundle.
     */
    private static final String AUTH_REQUEST_CODE_KEY =
            AccountLifecycleHelper.class.getName() + ".AUTH_REQUEST_CODE";

    private static final String AUTH_EXTRAS_KEY =
            AccountLifecycleHelper.class.getName() + ".AUTH_PENDING_EXTRAS";

    @IntDef(value = {TYPE_DEFAULT, TYPE_NEW_ACCOUNT, TYPE_LOGIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthType {
    }

    /**
     * Host adapter chosen by the public constructor; it supplies the context, loader manager,
     * lifecycle checks and the request code that also serves as the loader id.
     */
    private final AuthHelper mHelper;

    public AccountLifecycleHelper(@NonNull BaseFragment fragment, int requestCode) {
        this(new FragmentAuthHelper(fragment, requestCode));
    }

    public AccountLifecycleHelper(@NonNull BaseActivity activity, int requestCode) {
        this(new ActivityAuthHelper(activity, requestCode));
    }

    AccountLifecycleHelper(@NonNull AuthHelper helper) {
        mHelper = helper;
    }

    /**
     * Handles local account-state broadcasts only while the host is attached; each handled state
     * reloads AccountInfo from the account manager before it is applied. A missing state extra
     * reads as -1 and, like any other unlisted value, matches no case and does nothing.
     */
    private final AccountsChangedListener mAccountsListener = new AccountsChangedListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAttached()) {
                switch (getChangedState(intent)) {
                    case AccountManagerHelper.ACCOUNT_STATE_LOGIN:
                    case AccountManagerHelper.ACCOUNT_STATE_LOGOUT: {
                        applyAccountChanged(loadAccountInfo(true));
                        break;
                    }
                    case AccountManagerHelper.ACCOUNT_STATE_DUE_DATE: {
                        applyDueDate(loadAccountInfo(true));
                        break;
                    }
                    case AccountManagerHelper.ACCOUNT_STATE_DATA_CHANGED: {
                        applyAccountDataChanged(loadAccountInfo(true));
                        break;
                    }
                }
            }
        }
    };

    /**
     * Lazily loaded by loadAccountInfo; mUserDataCache is derived from it and replaced whenever an
     * account event is applied.
     */
    private AccountInfo mAccountInfo;
    private UserDataCache mUserDataCache;
    private ContentObserver mContentObserver;
    @Nullable
    private Callback mCallback;

    /**
     * -1 means nothing is pending; any other value is the request code that still awaits
     * completion or cancellation.
     */
    private int mPendingRequestCode = -1;
    /**
     * Returned unchanged to the callback with the matching request code; cleared together with
     * mPendingRequestCode.
     */
    private Bundle mPendingExtras;

    /**
     * Must run before start() so a request restored after recreation can be completed there.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPendingRequestCode = savedInstanceState.getInt(AUTH_REQUEST_CODE_KEY, -1);
            mPendingExtras = savedInstanceState.getBundle(AUTH_EXTRAS_KEY);
        }
    }

    /**
     * Returns true only for the pending request code. Example: pending 5, result for 5 with
     * RESULT_OK and an authorized user gives clear then onAuthorizationComplete(5, extras).
     * RESULT_OK without authorization keeps 5 pending for a later event or start(). Any other
     * result code clears and cancels.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        int pendingRequestCode = mPendingRequestCode;
        if (requestCode == pendingRequestCode) {
            // Extras are read before clearPendingAuth, which nulls the field.
            Bundle extras = mPendingExtras;
            if (resultCode == Activity.RESULT_OK) {
                UserDataCache cache = getCached();
                if (cache.isAuthorized()) {
                    getAccountType();
                    clearPendingAuth();
                    onAuthorizationComplete(pendingRequestCode, extras);
                } else {
                    getAccountType();
                }
            } else {
                clearPendingAuth();
                onAuthorizationCancelled(pendingRequestCode, extras);
            }
            return true;
        }
        return false;
    }

    /**
     * Stores -1 when nothing is pending, so onCreate restores the same empty state.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(AUTH_REQUEST_CODE_KEY, mPendingRequestCode);
        outState.putBundle(AUTH_EXTRAS_KEY, mPendingExtras);
    }

    /**
     * Completes a pending request against the current cache first, then (re)registers the
     * listeners and reconnects an existing add-account loader.
     */
    public void start() {
        Context context = getContext();
        if (mContentObserver == null) {
            mContentObserver = new AccountChangeObserver(this);
        }
        // Apply current user information
        completePendingAuth(getCached());
        // Re-register the user account monitor handlers
        final ContentResolver cr = context.getContentResolver();
        // Unregistering before registering leaves one registration even when start() runs more
        // than once.
        cr.unregisterContentObserver(mContentObserver);
        cr.registerContentObserver(WTEContract.User.CONTENT_URI, false, mContentObserver);
        final AccountManagerHelper manager = AccountManagerHelper.getInstance(context);
        manager.unregisterAccountStateChangedListener(mAccountsListener);
        manager.registerAccountStateChangedListener(mAccountsListener);
        // Re-initialize the user account loader
        LoaderManager loaderManager = getLoaderManager();
        // The request code doubles as the loader id; a loader that already exists is reused by
        // initLoader and only gets a new callback carrying the current pending code.
        int loaderId = getRequestCode();
        Loader<?> loader = loaderManager.getLoader(loaderId);
        if (loader != null) {
            getAccountType();
            loaderManager.initLoader(loaderId, null, createLoaderCallback(loaderId, mPendingRequestCode));
        }
    }

    /**
     * The callback is dropped first, so nothing reaches the host during teardown. Later getCached
     * or getAccountInfo calls load the data again.
     */
    public void onDestroy() {
        // Detach current callback
        mCallback = null;
        // Unregister account data change observer for current context
        Context context = getContext();
        if (mContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        // Unregister account state listener for current context
        AccountManagerHelper.getInstance(context).unregisterAccountStateChangedListener(mAccountsListener);
        // Purge gathered data
        mAccountInfo = null;
        mUserDataCache = null;
    }

    /**
     * Built once from getAccountInfo and then reused until an account change, a data change or
     * onDestroy replaces or drops it.
     */
    public UserDataCache getCached() {
        if (mUserDataCache == null) {
            mUserDataCache = UserDataCache.from(getAccountInfo());
        }
        return mUserDataCache;
    }

    /**
     * Returns the cached AccountInfo, querying the account manager only when none is held yet.
     */
    public AccountInfo getAccountInfo() {
        return loadAccountInfo(false);
    }

    public void requestAuthPrompt(int requestCode, Bundle extras, int type) {
        startAuthRequest(requestCode, extras, type);
    }

    public void setCallback(@Nullable Callback callback) {
        mCallback = callback;
    }

    private boolean isAttached() {
        return mHelper.isAttached();
    }

    private boolean isResumed() {
        return mHelper.isResumed();
    }

    private Context getContext() {
        return mHelper.getContext();
    }

    @NonNull
    private LoaderManager getLoaderManager() {
        return mHelper.getLoaderManager();
    }

    private int getRequestCode() {
        return mHelper.getRequestCode();
    }

    /**
     * Completes only when a request is pending and the cache reports an authorized user. Clearing
     * before the callback lets the callback start a new request without that request being wiped
     * afterwards.
     */
    private void completePendingAuth(@NonNull UserDataCache cache) {
        int pendingRequestCode = mPendingRequestCode;
        if (pendingRequestCode != -1 && cache.isAuthorized()) {
            getAccountType();
            Bundle extras = mPendingExtras;
            clearPendingAuth();
            onAuthorizationComplete(pendingRequestCode, extras);
        }
    }

    /**
     * The cache built here is used only for the authorization check; mUserDataCache keeps its
     * current value.
     */
    private void applyDueDate(@NonNull AccountInfo account) {
        onDueDateChanged(account.getDueDateSafe(), account.hasReportedBirth());
        UserDataCache cache = UserDataCache.from(account);
        completePendingAuth(cache);
    }

    /**
     * The new cache is stored before the callback runs, so a callback that calls getCached sees
     * the new user data.
     */
    private void applyAccountChanged(@NonNull AccountInfo account) {
        UserDataCache cache = UserDataCache.from(account);
        mUserDataCache = cache;
        onAccountChanged(account, cache);
        completePendingAuth(cache);
    }

    private void applyAccountDataChanged(@NonNull AccountInfo account) {
        UserDataCache cache = UserDataCache.from(account);
        mUserDataCache = cache;
        onAccountDataChanged(account);
        completePendingAuth(cache);
    }

    private AddAccountLoaderCallback createLoaderCallback(int id, int requestCode) {
        return mHelper.createLoaderCallback(id, requestCode);
    }

    /**
     * renew=true forces a fresh query; event handlers pass true, getAccountInfo passes false.
     */
    private AccountInfo loadAccountInfo(boolean renew) {
        if (renew || mAccountInfo == null) {
            mAccountInfo = AccountManagerHelper.getAccountInfo(getContext());
        }
        return mAccountInfo;
    }

    private String getAccountType() {
        return mHelper.getAccountType();
    }

    private void clearPendingAuth() {
        mPendingRequestCode = -1;
        mPendingExtras = null;
    }

    /**
     * Example: pending 3, new request 7 gives onAuthorizationCancelled(3, old extras), then 7
     * becomes pending. A second request with code 3 replaces only the extras and cancels nothing.
     * When the host is not resumed, the request is only recorded here.
     */
    private void startAuthRequest(int requestCode, @Nullable Bundle extras, int type) {
        int pendingRequestCode = mPendingRequestCode;
        if (pendingRequestCode != -1 && pendingRequestCode != requestCode) {
            onAuthorizationCancelled(pendingRequestCode, mPendingExtras);
        }
        mPendingRequestCode = requestCode;
        mPendingExtras = extras;
        if (isResumed()) {
            UserDataCache cache = getCached();
            if (!cache.isAuthorized()) {
                getAccountType();
                Account account = cache.getAccount();
                Bundle args = AddAccountLoaderCallback.prepareArgs(account,
                        type == TYPE_NEW_ACCOUNT ? 0 :
                                type == TYPE_LOGIN ? 2 :
                                        -1);
                int loaderId = getRequestCode();
                LoaderManager loaderManager = getLoaderManager();
                // If a loader with this id already exists, initLoader reuses it and ignores these
                // args.
                loaderManager.initLoader(loaderId, args, createLoaderCallback(loaderId,
                        requestCode));
            } else {
                getAccountType();
            }
        } else {
            getAccountType();
        }
    }

    /**
     * Each of these relays forwards only while a callback is set; events arriving without one are
     * dropped.
     */
    public void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache user) {
        if (mCallback != null) {
            mCallback.onAccountChanged(account, user);
        }
    }

    public void onAccountDataChanged(@NonNull AccountInfo account) {
        if (mCallback != null) {
            mCallback.onAccountDataChanged(account);
        }
    }

    public void onDueDateChanged(long dueDate, boolean reportedBirth) {
        if (mCallback != null) {
            mCallback.onDueDateChanged(dueDate, reportedBirth);
        }
    }

    public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
        if (mCallback != null) {
            mCallback.onAuthorizationComplete(requestCode, extras);
        }
    }

    public void onAuthorizationCancelled(int requestCode, @Nullable Bundle extras) {
        if (mCallback != null) {
            mCallback.onAuthorizationCancelled(requestCode, extras);
        }
    }

    /**
     * Holds the helper weakly, so the registered observer does not keep the helper or its host
     * reachable. Its Handler on the main looper delivers changes on the main thread.
     */
    private static class AccountChangeObserver extends ContentObserver {

        private final WeakReference<AccountLifecycleHelper> mHelperRef;

        AccountChangeObserver(AccountLifecycleHelper helper) {
            super(new Handler(Looper.getMainLooper()));
            this.mHelperRef = new WeakReference<>(helper);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the one-argument form to the two-argument one, so both entry points do the
            // same work.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            AccountLifecycleHelper helper = mHelperRef.get();
            // Ignores the change once the helper has been collected or the host is detached.
            if (helper != null && helper.isAttached()) {
                helper.getAccountType();
                helper.applyAccountDataChanged(helper.loadAccountInfo(true));
            }

        }
    }

    private static final class FragmentAuthHelper extends AuthHelper {

        private final BaseFragment mFragment;

        FragmentAuthHelper(@NonNull BaseFragment fragment, int requestCode) {
            super(requestCode, Log.buildLogTag(fragment.getClass()));
            mFragment = fragment;
        }

        @Override
        public @NonNull
        Context getContext() {
            // requireContext throws when the fragment has no context, so callers check isAttached
            // first.
            return mFragment.requireContext();
        }

        @Override
        public @NonNull
        LoaderManager getLoaderManager() {
            return LoaderManager.getInstance(mFragment);
        }

        @Override
        public boolean isAttached() {
            // A fragment counts as attached while it has a host.
            return mFragment.getHost() != null;
        }

        @Override
        public boolean isResumed() {
            return mFragment.isResumed();
        }

        @Override
        public @NonNull AddAccountLoaderCallback createLoaderCallback(int loaderId, int requestCode) {
            return new SimpleAccountLoaderCallback(mFragment, loaderId, requestCode);
        }

    }

    private static final class ActivityAuthHelper extends AuthHelper {

        private final BaseActivity mActivity;

        ActivityAuthHelper(@NonNull BaseActivity activity, int requestCode) {
            super(requestCode, Log.buildLogTag(activity.getClass()));
            mActivity = activity;
        }

        @Override
        public boolean isResumed() {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            // For an activity, "resumed" is approximated as its fragment manager not having saved
            // state, which is when starting a loader is still allowed.
            return fragmentManager != null && !fragmentManager.isStateSaved();
        }

        @Override
        public @NonNull
        Context getContext() {
            return mActivity;
        }

        @Override
        public @NonNull
        LoaderManager getLoaderManager() {
            return LoaderManager.getInstance(mActivity);
        }

        @Override
        public boolean isAttached() {
            // An activity adapter always reports attached.
            return true;
        }

        @Override
        public @NonNull
        AddAccountLoaderCallback createLoaderCallback(int loaderId, int requestCode) {
            // Fully qualified because the imported SimpleAccountLoaderCallback is the fragment
            // variant.
            return new com.zennezo.ui.SimpleAccountLoaderCallback(mActivity, loaderId, requestCode);
        }
    }

    /**
     * Fixed per host at construction: the request code is used as the loader id, and the second
     * value is returned by getAccountType.
     */
    private static abstract class AuthHelper {

        private final int mRequestCode;

        private final String mAccountType;

        AuthHelper(int requestCode, String accountType) {
            mRequestCode = requestCode;
            mAccountType = accountType;
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        public String getAccountType() {
            return mAccountType;
        }

        public abstract boolean isResumed();

        public abstract boolean isAttached();

        public abstract @NonNull
        Context getContext();

        public abstract @NonNull
        LoaderManager getLoaderManager();

        public abstract @NonNull
        AddAccountLoaderCallback createLoaderCallback(int loaderId, int requestCode);

    }

    /**
     * Invoked only while set through setCallback; onDestroy detaches it.
     */
    public interface Callback {

        void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache userDataCache);

        void onAccountDataChanged(@NonNull AccountInfo account);

        void onDueDateChanged(long dueDate, boolean reported);

        void onAuthorizationComplete(int requestCode, @Nullable Bundle extras);

        void onAuthorizationCancelled(int requestCode, @Nullable Bundle extras);

    }

}
