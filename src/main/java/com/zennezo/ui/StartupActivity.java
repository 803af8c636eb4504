package com.zennezo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.google.firebase.crashlytics.internal.concurrency.b_2;
import com.zennezo.utils.HardStopConsentLauncher;
import app.account.AccountUtil;
import app.background.AuthLoaderCallbacks;
import app.consent.util.IntentActions;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import app.notification.NotificationHelper;
import app.notification.NotificationRegistry;
import app.notification.SetupAlarmsCommand;
import app.sync.SyncSettings;
import app.tracking4.ScreenSourceContext;
import tracking.TrackingLinks;
import app.tracking4.TrackingManager;

/**
 * Launches the right activity depending on the launching environment.
 */
public class StartupActivity extends BaseMenuActivity {
    public final b_2 startupHelper = new b_2(this, 11);
    /**
     * Key for saving requestCode in the instance-state Bundle; prefixing the class name keeps it
     * apart from keys written by superclasses.
     */
    public static final String REQUEST_CODE_KEY =
            StartupActivity.class.getName() + ".KEY_REQUEST_CODE";
    /** @see #REQUEST_CODE_KEY  */
    public int requestCode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // We don't have actionbar in this activity
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // A null Bundle means a fresh launch rather than a recreation, so no earlier request code
        // can exist.
        if (savedInstanceState == null) {
            this.requestCode = -1;
        } else {
            this.requestCode = savedInstanceState.getInt(REQUEST_CODE_KEY, -1);
        }

        Intent intent = getIntent();
        NotificationRegistry registry = NotificationHelper.registry;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Notification content intent takes precedence over the regular startup
                Intent contentIntent = NotificationHelper.createContentIntent(this, extras, false);
                // resolveActivity guards against an intent that no installed activity handles;
                // when it resolves, this activity finishes and returns, so no tracking, account
                // check or MainActivity launch happens for that launch.
                if (contentIntent != null && contentIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        startActivity(contentIntent);
                    } catch (Exception e) {
                    }
                    finish();
                    return;
                }
                // Push message opened without an explicit source
                if (!extras.isEmpty() && TextUtils.isEmpty(extras.getString(IntentActions.EXTRA_SOURCE))
                        && extras.containsKey("google.message_id")) {
                    Uri rootUri = IntentActions.BASE_URI;
                    Uri uri = Uri.parse(TrackingLinks.PUSH_MESSAGE);
                    TrackingManager tracker = ((StartupActivity) startupHelper.b).getTracker();
                    String link;
                    if (uri != null) {
                        link = uri.toString();
                    } else {
                        link = null;
                    }
                    // The referrer is set before trackDeepLink and forwardDeepLink, the same order
                    // as in the source block below.
                    tracker.setDeepLinkReferrer(link);
                    tracker.trackDeepLink(rootUri, uri);
                    tracker.forwardDeepLink(rootUri, uri);
                }
            }
        }

        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            String source = sourceIntent.getStringExtra(IntentActions.EXTRA_SOURCE);
            if (!TextUtils.isEmpty(source)) {
                // Any source with this prefix, for example "Notification_x", cancels the
                // notification. Only the exact value "Widget" logs a widget click. Every non-empty
                // source then falls through to the deep-link tracking.
                if (source.startsWith("Notification_")) {
                    // Notification has been opened, cancel it
                    NotificationHelper.cancelFromIntent(this, sourceIntent);
                } else if (source.equals("Widget")) {
                    String widgetEvent = sourceIntent.getStringExtra(IntentActions.EXTRA_WIDGET_EVENT);
                    Uri data = sourceIntent.getData();
                    // Sends "n/a" when the intent carries no data URI, so the tracker never
                    // receives a null link.
                    getTracker().trackWidgetClick(this, this, widgetEvent, "widget_my_pregnancy_stretchable",
                            data != null ? data.toString() : "n/a");
                }
                // Save deepLink
                Uri rootUri = IntentActions.BASE_URI;
                // The source string itself is parsed as the deep link, so a plain value like
                // "Widget" becomes a relative URI with no scheme.
                Uri uri = Uri.parse(source);
                TrackingManager tracker = ((StartupActivity) startupHelper.b).getTracker();
                String link;
                if (uri != null) {
                    link = uri.toString();
                } else {
                    link = null;
                }
                tracker.setDeepLinkReferrer(link);
                tracker.trackDeepLink(rootUri, uri);
                tracker.forwardDeepLink(rootUri, uri);
            }
        }

        // Without an account, an auth loader with id 0 starts and StartupIntentCallback takes
        // over. The return stops this method from enabling sync or opening MainActivity.
        Account account = getAccount();
        if (account == null) {
            LoaderManager2 loaderManager = LoaderManager.getInstance(this);
            loaderManager.initLoader(
                    0,
                    AuthLoaderCallbacks.createArguments(null, 0),
                    new StartupIntentCallback(this, this, loaderManager));
            return;
        }
        // Enable sync and run the setup for the alarms.
        SyncSettings.enableSync(account);
        // Sync is enabled and alarms are scheduled only once an account exists. onResultReceived
        // repeats this after the account flow.
        new SetupAlarmsCommand(account).schedule(this, null);

        // If the consent launcher returns true, this activity stays open. For requestCode 2,
        // onResultReceived opens MainActivity on RESULT_OK and finishes otherwise. The incoming
        // extras are copied so MainActivity sees the same launch data.
        if (!HardStopConsentLauncher.launchHardStopConsent(this, AccountUtil.getProfile(this), 2)) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mainIntent.putExtras(extras);
            }
            startActivity(mainIntent);
            finishAndReturn();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(REQUEST_CODE_KEY, this.requestCode);
    }

    @Override
    public final void onResultReceived(int requestCode, int resultCode, Intent data) {
        // For code 1, a result counts as success only with RESULT_OK, non-null data and an account
        // name. Any other outcome finishes the activity. Request codes other than 1 and 2 are
        // ignored.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK || data == null || data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) == null) {
                finish();
            } else {
                // The flow's account: its sync and alarms, as for an account found at the start.
                Account account = getAccount();
                // The account is read again rather than taken from the result. If it is still
                // null, sync and alarms are skipped, but the consent check and MainActivity launch
                // still run.
                if (account != null) {
                    SyncSettings.enableSync(account);
                    new SetupAlarmsCommand(account).schedule(this, null);
                }
                if (!HardStopConsentLauncher.launchHardStopConsent(this, AccountUtil.getProfile(this), 2)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    startActivity(intent);
                    finishAndReturn();
                }
            }
        } else if (requestCode == 2) {
            // Any result other than RESULT_OK finishes the activity without opening MainActivity.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);
                finishAndReturn();
            } else {
                finish();
            }
        }
    }

    @Override
    public final ScreenSourceContext defaultScreenInfo() {
        // A new ScreenSourceContext is built on every call, so callers do not share one instance.
        return new ScreenSourceContext(0);
    }
}
