/*
 * Tracks at most one pending auth request, made of its code, sync type and extras, and settles it
 * through an AuthCallback. The request ends with onAuthResultReceived once the current
 * AccountSettings report shouldSync for its type. That check runs on register, on account changes
 * and in onActivityResult. The request ends with onAuthError when the activity result is not OK,
 * or when a new code replaces it. The profile and its settings are cached lazily and shared by
 * these paths. register hooks a content observer and an account listener, and release undoes both.
 */
package app.account;

import state.StateStore;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.background.AuthLoaderCallbacks;
import app.breastfeeding.AccountsListener;
import app.cursor.CursorContentObserver;
import app.feed.model.AccountSettings;
import app.sync2.Users;

import loader2.LoaderManager2;

public final class AuthFlow {
    /**
     * Bundle keys prefixed with the class name and built in the static block below; restoreState
     * reads them.
     */
    public static final String REQUEST_CODE_KEY;
    public static final String PENDING_EXTRAS_KEY;
    public static final String AUTH_FEATURE_KEY;
    public final androidx.datastore.preferences.protobuf.i_2 host;
    /**
     * The type passed to shouldSync for the pending request: 2 when requestAuth got type 4,
     * otherwise 1.
     */
    public int requestType = 1;
    /**
     * -1 means no request is pending. Every path that settles a request resets this to -1,
     * requestType to 1 and pendingExtras to null together.
     */
    public int pendingRequestCode = -1;
    public StateStore feature;
    public AuthCallback callback;
    public Bundle pendingExtras;
    public final AccountsListener accountListener = new AccountsListener(this, 7);
    public CursorContentObserver contentObserver;
    public AccountProfile token;
    public AccountSettings tokenState;

    public AuthFlow(androidx.datastore.preferences.protobuf.i_2 host) {
        this.host = host;
    }

    static {
        String name = AuthFlow.class.getName();
        REQUEST_CODE_KEY = name.concat(".AUTH_REQUEST_CODE");
        PENDING_EXTRAS_KEY = name.concat(".AUTH_PENDING_EXTRAS");
        AUTH_FEATURE_KEY = name.concat(".AUTH_AUTH_FEATURE");
    }

    /**
     * The settings are replaced before the filter and the dispatch run, so dispatchPending judges
     * the pending request against the new account. onAccountReady is skipped only when a feature
     * filter exists and rejects the token. flow.token itself is left unchanged.
     */
    public static void onAccountChanged(AuthFlow flow, AccountProfile token) {
        AccountSettings settings = flow.tokenState = AccountSettings.fromStore(token);
        StateStore feature = flow.feature;
        if (feature == null || feature.accept(token)) {
            AuthCallback authCallback = flow.callback;
            if (authCallback != null) {
                authCallback.onAccountReady(token);
            }
        }
        flow.dispatchPending(settings);
    }

    /**
     * Results for any code other than the pending one are ignored. An OK result (-1) settles the
     * request only if the current settings already allow sync for its type; otherwise it stays
     * pending. Any other result clears the request and reports it: with pending 7, the call (7, 0)
     * gives onAuthError(7).
     */
    public final void onActivityResult(int resultCode, int resultState) {
        int requestType;
        Bundle pendingExtras;
        Object clazz;
        int pending = this.pendingRequestCode;
        if (resultCode == pending) {
            requestType = this.requestType;
            pendingExtras = this.pendingExtras;
            if (resultState == -1) {
                if (this.getAuthState().shouldSync(requestType)) {
                    clazz = this.host.b;
                    this.pendingRequestCode = -1;
                    this.requestType = 1;
                    this.pendingExtras = null;
                    AuthCallback authCallback = this.callback;
                    if (authCallback != null) {
                        authCallback.onAuthResultReceived(pending, pendingExtras);
                    }
                } else {
                    clazz = this.host.b;
                }
            } else {
                this.pendingRequestCode = -1;
                this.requestType = 1;
                this.pendingExtras = null;
                AuthCallback authCallback = this.callback;
                if (authCallback != null) {
                    authCallback.onAuthError(pending);
                }
            }
        }
    }


    /**
     * A different pending code is reported through onAuthError before it is replaced. Requesting
     * the same code again raises no error.
     */
    public final void requestAuth(int requestCode, int type, Bundle extras) {
        int pending = this.pendingRequestCode;
        if (pending != -1 && pending != requestCode) {
            AuthCallback authCallback = this.callback;
            if (authCallback != null) {
                authCallback.onAuthError(pending);
            }
        }
        this.pendingRequestCode = requestCode;
        this.pendingExtras = extras;
        int localType;
        if (type == 4) {
            localType = 2;
        } else {
            localType = 1;
        }
        this.requestType = localType;
        // A loader starts only when the host's g() passes and sync is not yet allowed. If sync is
        // already allowed, the request just stays pending until a later dispatchPending, such as
        // on register or an account change.
        if (this.host.g()) {
            int mode;
            AccountSettings settings = this.getAuthState();
            if (!settings.shouldSync(localType)) {
                // Map the request type to the loader mode
                switch (type) {
                    // Example: type 2 gives requestType 1 and loader mode 4; type 4 gives
                    // requestType 2 and mode 2.
                    case 1:
                        mode = 0;
                        break;
                    case 2:
                        mode = 4;
                        break;
                    case 4:
                        mode = 2;
                        break;
                    default:
                        mode = 1;
                }
                Bundle args = AuthLoaderCallbacks.createArguments(settings.account,
                        mode);
                LoaderManager2 manager = this.host.c();
                int id = this.host.a;
                manager.initLoader(id, args, this.host.h(
                        id,
                        requestCode));
            }
        }

    }

    /**
     * Pending requests are checked against the cached settings first, so a request restored while
     * unregistered can settle at once. Unregistering each observer and listener before registering
     * it keeps repeated register calls from adding duplicates.
     */
    public final void register() {
        StateStore feature = this.feature;
        if (feature != null) {
            feature.accept(this.getToken(false));
        }
        Context context = this.host.b();

        if (this.contentObserver == null) {
            this.contentObserver = new CursorContentObserver(this);
        }
        final CursorContentObserver observer = this.contentObserver;

        AccountSettings accountSettings = this.getAuthState();
        this.dispatchPending(accountSettings);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.unregisterContentObserver(observer);
        contentResolver.registerContentObserver(Users.CONTENT_URI, false, observer);

        AccountStore wteAccountManager = AccountHelper.getInstance(context);
        final AccountsListener accountListener = this.accountListener;

        wteAccountManager.unregisterListener(accountListener);
        wteAccountManager.registerListener(accountListener);

        final LoaderManager2 loaderManager = this.host.c();
        int requestId = this.host.a;
        // Callbacks are only re-attached to a loader that already exists under this id, using null
        // args and the current pending code. No new loader is started here.
        if (loaderManager.getLoader(requestId) != null) {
            loaderManager.initLoader(
                    requestId,
                    null,
                    this.host.h(requestId, this.pendingRequestCode));
        }
    }

    /**
     * The callback and feature are dropped first so nothing more is reported. Clearing the cached
     * token and settings makes the next getAuthState reload them.
     */
    public final void release() {
        this.callback = null;
        this.feature = null;
        final Context context = this.host.b();
        final ContentResolver resolver = context.getContentResolver();
        CursorContentObserver cursorContentObserver = this.contentObserver;
        if (cursorContentObserver != null) {
            resolver.unregisterContentObserver(cursorContentObserver);
            this.contentObserver = null;
        }
        AccountStore wteManager = AccountHelper.getInstance(context);
        wteManager.unregisterListener(accountListener);
        this.token = null;
        this.tokenState = null;
    }

    public final AccountSettings getAuthState() {
        if (this.tokenState == null) {
            this.tokenState = AccountSettings.fromStore(this.getToken(false));
        }
        return this.tokenState;
    }

    public final AccountProfile getToken(boolean refresh) {
        if (refresh || token == null) {
            this.token = AccountUtil.getProfile(this.host.b());
        }
        return this.token;
    }

    /**
     * A null bundle leaves every field unchanged. A missing code reads as -1, meaning nothing is
     * pending, and the type defaults to 1.
     */
    public final void restoreState(@Nullable Bundle bundle) {
        if (bundle != null) {
            this.pendingRequestCode = bundle.getInt(REQUEST_CODE_KEY, -1);
            this.pendingExtras = bundle.getBundle(PENDING_EXTRAS_KEY);
            this.requestType = bundle.getInt(AUTH_FEATURE_KEY, 1);
        }
    }


    /**
     * The fields are cleared before the callback runs. That way a callback which calls requestAuth
     * keeps its new request instead of having it wiped afterwards.
     */
    public final void dispatchPending(AccountSettings settings) {
        if (this.pendingRequestCode != -1 && settings.shouldSync(this.requestType)) {
            androidx.datastore.preferences.protobuf.i_2 host;
            Object clazz;
            Bundle extras;
            host = this.host;
            clazz = host.b;
            int requestCode = this.pendingRequestCode;
            extras = this.pendingExtras;
            this.pendingRequestCode = -1;
            this.requestType = 1;
            this.pendingExtras = null;
            AuthCallback authCallback = this.callback;
            if (authCallback != null) {
                authCallback.onAuthResultReceived(requestCode, extras);
            }
        }
    }
}
