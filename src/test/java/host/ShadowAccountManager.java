/*
 * Stands in for AccountManager's getAuthToken, addAccount and confirmCredentials in tests by
 * finding the app's own authenticator service and calling its AbstractAccountAuthenticator
 * directly. Each request makes a Future that is also the authenticator's response. ask moves the
 * work to the main looper, and answer picks the service whose account-authenticator xml names the
 * account type, creates and binds it, reaches the authenticator through its binder, and runs the
 * Call. The answer comes back as a returned bundle or later through the response; Future keeps
 * only the first outcome, releases getResult and posts the callback.
 */
package host;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The system's account manager service asks the app's authenticator, which Robolectric's AccountManager
 * shadow never does (it hands out stored tokens only, and a canned empty intent for the rest).
 * getAuthToken, addAccount and confirmCredentials here bind the manifest's authenticator service for the
 * account type (intent action android.accounts.AccountAuthenticator, its account-authenticator xml) and
 * ask its authenticator, as the system does: a stored token is handed out without asking (an
 * authenticator without customTokens), a token that the authenticator answers with is stored, an
 * intent is started when the caller gave an activity. Set for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class ShadowAccountManager extends org.robolectric.shadows.ShadowAccountManager {

    /** One call to the authenticator: its answer comes through the response, now or later. */
    private interface Call {
        /**
         * Returns the answer when the authenticator has it at once, or null when it will answer
         * later through the response.
         */
        Bundle ask(AbstractAccountAuthenticator authenticator, AccountAuthenticatorResponse response) throws Exception;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                                        Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return authToken(account, authTokenType, options, activity, callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                                        boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // With no activity, an answer that carries an intent finishes the future with that bundle
        // instead of starting the intent.
        return authToken(account, authTokenType, options, null, callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                      Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return ask(accountType, activity, callback, handler,
                (a, r) -> a.addAccount(r, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options));
    }

    @Implementation
    protected AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, Activity activity,
                                                              AccountManagerCallback<Bundle> callback, Handler handler) {
        return ask(account.type, activity, callback, handler, (a, r) -> a.confirmCredentials(r, account, options));
    }

    private AccountManagerFuture<Bundle> authToken(Account account, String authTokenType, Bundle options,
                                                   Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // A stored token wins, so the authenticator is asked only when none is stored for this
        // account and token type.
        String stored = peekAuthToken(account, authTokenType);
        if (stored != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, stored);
            // The result is delivered before the future is returned, so getResult does not wait
            // and the callback is already posted to the handler.
            Future future = new Future(null, callback, handler);
            future.onResult(result);
            return future;
        }
        return ask(account.type, activity, callback, handler, (a, r) -> {
            // A null options bundle is passed on as an empty one.
            Bundle result = a.getAuthToken(r, account, authTokenType, options == null ? new Bundle() : options);
            String token = result == null ? null : result.getString(AccountManager.KEY_AUTHTOKEN);
            if (token != null) {
                // Storing the token makes the next getAuthToken for the same account and type take
                // the stored path above.
                setAuthToken(account, authTokenType, token);
            }
            // A null result here means the authenticator answers later through the response, and
            // answer then leaves the future pending.
            return result;
        });
    }

    /** Binds the authenticator service of the account type, asks it, and unbinds once it has answered. */
    private AccountManagerFuture<Bundle> ask(String accountType, Activity activity, AccountManagerCallback<Bundle> callback,
                                             Handler handler, Call call) {
        // The future exists before any work is dispatched, so the caller gets it even when the
        // answer is posted for later.
        Future future = new Future(activity, callback, handler);
        // The authenticator's service runs on the app's main thread, also for a caller on another thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // From another thread the future is returned at once and completes only when the main
            // looper runs the posted answer.
            new Handler(Looper.getMainLooper()).post(() -> answer(future, accountType, call));
        } else {
            answer(future, accountType, call);
        }
        return future;
    }

    private static void answer(Future future, String accountType, Call call) {
        Context app = RuntimeEnvironment.getApplication();
        // Restricting the query to the app's package keeps the authenticators of other installed
        // packages out.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        // GET_META_DATA fills serviceInfo.metaData, which accountTypeOf reads to find the
        // authenticator xml.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            // The first service whose xml names the account type is used; the return after it
            // stops the search.
            if (!accountType.equals(accountTypeOf(app, info))) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                ServiceController<? extends Service> service = Robolectric.buildService(cls, bind).create();
                IBinder binder = service.get().onBind(new Intent(bind).setClassName(app, cls.getName()));
                // The binder is the authenticator's transport (AbstractAccountAuthenticator.getIBinder()).
                java.lang.reflect.Field outer = binder.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                // The response wraps the future, so the authenticator's later onResult or onError
                // calls land on it.
                Bundle result = call.ask((AbstractAccountAuthenticator) outer.get(binder), new AccountAuthenticatorResponse(future));
                if (result != null) {
                    future.onResult(result);
                }
                service.destroy();
            } catch (Exception e) {
                // Any failure, reflection included, ends the request with
                // ERROR_CODE_REMOTE_EXCEPTION, which getResult throws as an
                // AuthenticatorException.
                future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, String.valueOf(e));
            }
            return;
        }
        // No matching service: ERROR_CODE_BAD_ARGUMENTS, surfaced by getResult as an
        // AuthenticatorException.
        future.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no authenticator for " + accountType);
    }

    private static String accountTypeOf(Context app, ResolveInfo info) {
        // A missing meta-data entry reads as 0, which is no resource id, so such a service has no
        // account type.
        int xml = info.serviceInfo.metaData == null ? 0 : info.serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator");
        if (xml == 0) {
            return null;
        }
        try (XmlResourceParser p = app.getResources().getXml(xml)) {
            // Only the first account-authenticator start tag counts; its android:accountType is
            // the answer.
            while (p.next() != XmlResourceParser.END_DOCUMENT) {
                if (p.getEventType() == XmlResourceParser.START_TAG && "account-authenticator".equals(p.getName())) {
                    return p.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                }
            }
        } catch (Exception e) {
            // An unreadable xml makes the service count as having no account type.
            return null;
        }
        return null;
    }

    /** The caller's future, and the response that the authenticator answers through. */
    private static final class Future extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        /**
         * Released once, by the first finish; later finishes see a count of 0 and return.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * result and error are written before the latch is released and read only after it, so a
         * waiting thread sees both.
         */
        private Bundle result;
        private Exception error;

        Future(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            // Without a handler, the callback runs on the main looper.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle bundle) {
            if (bundle == null) {
                // A null answer is turned into an ERROR_CODE_INVALID_RESPONSE error and never
                // finishes with a null result.
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle returned");
                return;
            }
            Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
            // Without an activity, a bundle that carries an intent is itself the result handed to
            // the caller.
            if (intent != null && activity != null) {
                // The screen answers later, through the response that the intent carries.
                activity.startActivity(intent);
                // The future stays pending until the started screen answers through the response
                // carried in the intent.
                return;
            }
            finish(bundle, null);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            Exception e;
            // The code decides which exception getResult throws: CANCELED gives
            // OperationCanceledException, NETWORK_ERROR gives IOException, and any other code
            // gives AuthenticatorException.
            if (code == AccountManager.ERROR_CODE_CANCELED) {
                e = new OperationCanceledException(message);
            } else if (code == AccountManager.ERROR_CODE_NETWORK_ERROR) {
                e = new IOException(message);
            } else {
                e = new AuthenticatorException(message);
            }
            finish(null, e);
        }

        private void finish(Bundle bundle, Exception e) {
            // Only the first outcome counts; for example, a response that answers after a returned
            // bundle already finished the future is ignored.
            if (done.getCount() == 0) {
                return;
            }
            result = bundle;
            error = e;
            done.countDown();
            if (callback != null) {
                // The callback gets the future itself and runs when the handler's looper reaches
                // it, after the latch is released.
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // Without a timeout, a caller waits at most 60 seconds.
            return getResult(60, TimeUnit.SECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // A timeout or an interrupt is reported as cancellation, not as an authenticator
                // error.
                if (!done.await(timeout, unit)) {
                    throw new OperationCanceledException("no answer from the authenticator");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            } else if (error instanceof IOException) {
                throw (IOException) error;
            } else if (error != null) {
                // onError creates only these three exception types, so anything left here is an
                // AuthenticatorException.
                throw (AuthenticatorException) error;
            }
            return result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling has no effect: the request keeps running and the future still finishes.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            // Done once a result or an error has been recorded.
            return done.getCount() == 0;
        }
    }
}
