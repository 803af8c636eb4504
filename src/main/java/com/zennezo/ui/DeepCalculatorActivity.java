/*
 * Handles VIEW links to the due-date calculator page and finishes at once for anything else. On
 * first creation it chooses a path by whether the profile has an account. With an account, it
 * opens CalculatorActivity under request code 2 and, when a date comes back, turns that date into
 * a baby-development link opened through DeepLinkHandler. Without an account, it starts
 * SimpleAuthForwardActivity in a new, cleared task, which chains the calculator, registration and
 * startup screens through request codes 2 and 1. The analytics name and screen default by account
 * state, may be overridden by intent extras, and are exposed through getDescription and
 * getImageUrl.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.AccountUtil;
import app.consent.util.IntentActions;
import app.deeplink.DeepLinkHandler;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.abtest.WelcomeScreenContent;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.UriUtils;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DeepCalculatorActivity extends BaseOverlayActivity {
    
    public static final int LOADER_ID = 0;
    
    /**
     * The custom-tabs observer passed to DeepLinkHandler when the calculator result opens the
     * development page.
     */
    public CustomTabsLifecycleObserver navigationHelper;
    
    public String analyticsName;
    public String analyticsScreen;
    
    /**
     * All four checks must hold, and the path must equal "/due-date-calculator/" exactly, so a
     * path without the trailing slash is rejected; a query string is not part of the path and does
     * not matter.
     */
    public static boolean isDueDateCalculatorUri(Uri uri) {
        return uri != null &&
                CommonUtils.isWteHost(uri.getHost()) &&
                TextUtils.equals(uri.getPath(), "/due-date-calculator/") &&
                UriUtils.hasScheme(uri, "https", "http");
    }
    
    @Override
    public final String getSubtitle() {
        return "Due_date_calculator";
    }
    
    @Override
    public final String getDescription() {
        // Returns the analytics name chosen in onCreate; it stays null if onCreate finished early.
        return analyticsName;
    }
    
    @Override
    public final String getImageUrl() {
        // Returns the analytics screen chosen in onCreate; it stays null if onCreate finished
        // early.
        return analyticsScreen;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent args = getIntent();
        boolean supported = IntentActions.ACTION_VIEW.equals(args.getAction()) &&
                isDueDateCalculatorUri(args.getData());
        if (!supported) {
            finish();
            return;
        }
        boolean forUpdate = AccountUtil.getProfile(this).hasAccount();
        Bundle extras = args.getExtras();
        if (forUpdate) {
            analyticsName = "Update_profile";
            analyticsScreen = "settings";
        } else {
            analyticsName = "Initial_registration";
            analyticsScreen = "registration";
        }
        if (extras != null) {
            // getString with a default keeps the account-based value when an extra is absent.
            analyticsName = extras.getString(IntentActions.EXTRA_ANALYTICS_NAME, analyticsName);
            analyticsScreen = extras.getString(IntentActions.EXTRA_ANALYTICS_SCREEN, analyticsScreen);
        }
        navigationHelper = new CustomTabsLifecycleObserver(this);
        // Only on first creation; a recreated activity does not launch the calculator or the
        // forwarder again.
        if (savedInstanceState == null) {
            setProgressVisible(true);
            if (forUpdate) {
                Intent intent = new Intent(this, CalculatorActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CalculatorActivity.putCalculatorArgs(
                        intent, analyticsName, analyticsScreen, null, true);
                dispatchActivityResult(2, intent);
            } else {
                Intent intent = new Intent(this, SimpleAuthForwardActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (getCallingActivity() != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finishAndReturn();
            }
        }
    }
    
    
    @Override
    public final void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled, and it finishes whether the result was OK, cancelled or
        // carried no date.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Long.MIN_VALUE marks a missing date extra; in that case no link is opened.
                long date = data.getLongExtra(IntentActions.EXTRA_DATE_MILLIS, Long.MIN_VALUE);
                if (date != Long.MIN_VALUE) {
                    // "LLLL-dd" gives the standalone month name and a two-digit day in US English;
                    // for example, March 5 becomes "march-05" after lowercasing.
                    SimpleDateFormat sdf = new SimpleDateFormat("LLLL-dd", Locale.US);
                    String month = sdf.format(date).toLowerCase(Locale.US);
                    Uri uri = Uri.parse(getString(R.string.uri_baby_development, month));
                    String analyticsName = getString(R.string.name_baby_development);
                    DeepLinkHandler handler = new DeepLinkHandler();
                    handler.uri = uri;
                    handler.setProviderData(this);
                    handler.setCustomTabConfig(this.navigationHelper);
                    Intent intent = handler.buildViewIntent(this);
                    // When the handler builds no intent, nothing starts, but the activity still
                    // finishes below.
                    if (intent != null) {
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }
                }
            }
            finishAndReturn();
        }
    }
    
    /**
     * Runs in the new task and drives registration: the calculator under request code 2, then
     * RegisterActivity under request code 1, then StartupActivity.
     */
    public static final class SimpleAuthForwardActivity extends BaseMenuActivity {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent intent = new Intent(this, CalculatorActivity.class)
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CalculatorActivity.putCalculatorArgs(
                        intent,
                        "Initial_registration",
                        "registration",
                        null,
                        false);
                dispatchActivityResult(2, intent);
            }
        }
        
        @Override
        public final void onResultReceived(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 2: {
                    // On success it logs the capture and opens registration; a cancelled
                    // calculator ends the chain.
                    if (resultCode == RESULT_OK) {
                        // Track new capture type 'Calculated' when accessed through deep link
                        TrackingManager manager = getTracker();
                        LinkedHashMap params = manager.buildScreenParams(
                                "Initial_registration",
                                "Due_date_calculator");
                        TrackingHelper.putIfNotEmpty("Capture_type", "Calculated",
                                params);
                        manager.dispatchEvent(null, "Due_date_capture", params);
                        WelcomeScreenContent content = RemoteConfigReader.
                                getRegistrationStagePickerWelcome(this);
                        // The date is passed on as read, so it is Long.MIN_VALUE when the extra is
                        // missing.
                        long date = data.getLongExtra(IntentActions.EXTRA_DATE_MILLIS, Long.MIN_VALUE);
                        Intent intent = RegisterActivity.createIntent(
                                this, ContentCategory.PREGNANCY, date, content.getAdditionalTactic());
                        dispatchActivityResult(1, intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    } else {
                        finishAndReturn();
                    }
                    break;
                }
                case 1: {
                    // The forwarder finishes whether or not registration succeeded;
                    // StartupActivity starts only on success and receives this activity's original
                    // extras.
                    if (resultCode == RESULT_OK) {
                        Intent intent = new Intent(this, StartupActivity.class);
                        final Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                        startActivity(intent);
                    }
                    finishAndReturn();
                    break;
                }
            }
        }
    }
}
