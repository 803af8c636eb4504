/*
 * Connects the AppsFlyer SDK to the app's tracking layer. It starts or stops the SDK according to
 * user consent, maps selected internal event names to AppsFlyer event names, and turns deep-link
 * results into Activity launches. init must run first, because it stores the Context that every
 * other method uses and subscribes to deep links. onCreate records whether the app was opened from
 * a OneLink URI, and handleDeepLinkResult reads and resets that flag. finishDeepLinking may pass
 * the URI to AdManager and always sends a local broadcast.
 */
package com.zennezo.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.OnUserConsentChangeListener;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WTEDeepLinkingActivity;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker extends BaseAnalyticsTracker implements
    AppsFlyerConversionListener, FcmTokenTracker, OnUserConsentChangeListener {

    public static final String TAG = "AppsFlyerTracker";

    /**
     * Static and shared by every instance; trackUserProperties only adds or overwrites keys, and
     * every logged event carries the whole map.
     */
    public static final Map<String, String> userProperties = new HashMap<>();
    /**
     * Only events whose internal name is a key here are sent to AppsFlyer; the lookup is
     * case-sensitive, so "Login" is mapped while "login" is not.
     */
    public static final Map<String, String> eventNameMapping = new HashMap<>();
    static {
        eventNameMapping.put("Due_date_capture", "duedatecapture");
        eventNameMapping.put("Email_capture", "emailcapture");
        eventNameMapping.put("Zip_code_capture", "zipcodecapture");
        eventNameMapping.put("Create_account", "createaccount");
        eventNameMapping.put("Skip_create_account", "skipcreateaccount");
        eventNameMapping.put("Login", "login");
        eventNameMapping.put("Postal_code_capture", "postalcodecapture");
        eventNameMapping.put("Postal_address_capture", "postaladdresscapture");
        eventNameMapping.put("Skip_postal_address_capture", "skippostaladdresscapture");
        eventNameMapping.put("Video_view", "videoview");
        eventNameMapping.put("Products_tap", "productstap");
        eventNameMapping.put("Products_add_to_registry", "productsaddtoregistry");
        eventNameMapping.put("Report_birth", "reportbirth");
        eventNameMapping.put("custom_screen_view", "custom_screen_view");
    }

    public Context context;

    /**
     * Set by onCreate for an incoming OneLink VIEW intent and cleared after each FOUND deep-link
     * result.
     */
    public boolean launchedFromOneLink;
    /**
     * Consumed by finishDeepLinking the first time it passes a non-null URI to AdManager.
     */
    public boolean launchedExternally;

    @Nullable
    public Boolean userConsent;

    @Override
    public void init(@NonNull Context context) {
        this.context = context;
        ConsentManager consentManager = ConsentManager.getInstance(context);
        // The same consent part is used for the listener registered below, so the initial value
        // and later changes come from one source.
        userConsent = consentManager.getUserConsentState(5);
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.setDebugLog(false);
        af.setCollectIMEI(false);
        af.setCollectAndroidID(false);
        // Advertising identifiers stay enabled, while IMEI and Android ID collection is turned
        // off.
        af.setDisableAdvertisingIdentifiers(false);
        // Runs before af.init, so the zero session interval and the deep-link callback are in
        // place when the SDK is initialized.
        configureLib(af);
        af.init(ZenneZoConfig.AppsFlyer.getDevKey(), this, context);
        // Called here once and again from onUserConsentChanged whenever consent actually changes.
        updateSdkInitializationState();
        consentManager.registerUserConsentChangedListener(5, this);
    }

    @Override
    public void onCreate(@NonNull Context context) {
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            String action = intent.getAction();
            // Accepts both the platform VIEW action and the app's own VIEW action.
            if (Intent.ACTION_VIEW.equals(action) || ZenneZoConfig.Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                boolean isInAppLink = data != null && WTEDeepLinkingActivity.isOneLinkUri(data);
                if (isInAppLink) {
                    launchedFromOneLink = true;
                    // Only OneLink launches update launchedExternally, so any other launch keeps
                    // the previous value.
                    launchedExternally = BaseOverlayActivity.isLaunchedExternally(intent);
                }
            }
        }
    }

    @Override
    public void onUserConsentChanged(int part, @Nullable Boolean userConsent) {
        // Repeated notifications with the same value are ignored, so the SDK state is re-evaluated
        // only on a real change, including a change to or from null.
        if (!ObjectsCompat.equals(this.userConsent, userConsent)) {
            this.userConsent = userConsent;
            updateSdkInitializationState();
        }
    }

    @Override
    public boolean isInitializationAllowed() {
        // Boolean.TRUE.equals returns false for both null and FALSE, so unknown consent blocks
        // initialization.
        return Boolean.TRUE.equals(userConsent);
    }

    @Override
    public void onInitSdk() {
        AppsFlyerLib.getInstance().start(context);
        setInitialized();
    }

    @Override
    public void onDestroySdk() {
        // After stop(true), isStopped is true, which DeeplinkHelper.resolve checks before
        // forwarding intents.
        AppsFlyerLib.getInstance().stop(true, context);
        setDestroyed();
    }

    @Override
    public void onNewFcmToken(@Nullable String token) {
        String senderId = ZenneZoConfig.AppsFlyer.getSenderId(context);
        // The uninstall token is sent only when a sender ID is configured for this context.
        if (!TextUtils.isEmpty(senderId)) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        }
    }

    public final void configureLib(@NonNull AppsFlyerLib lib) {
        lib.setMinTimeBetweenSessions(0);
        lib.subscribeForDeepLink(this::handleDeepLinkResult);
    }

    private void handleDeepLinkResult(DeepLinkResult deepLinkResult) {
        Uri deepLinkUri = null;
        DeepLinkResult.Status status = deepLinkResult.getStatus();
        // Both failure statuses log through Log.crashlytics and still finish with a null URI, so
        // the broadcast goes out but AdManager receives nothing; any other status sends no
        // broadcast at all.
        if (status == DeepLinkResult.Status.ERROR || status == DeepLinkResult.Status.NOT_FOUND) {
            Log.crashlytics(TAG, status + " / " + deepLinkResult.getError());
            finishDeepLinking(null);
        } else if (status == DeepLinkResult.Status.FOUND) {
            DeepLink deepLink = deepLinkResult.getDeepLink();
            String uriString = deepLink.getDeepLinkValue();
            if (!TextUtils.isEmpty(uriString)) {
                deepLinkUri = Uri.parse(uriString);
                // A value without a scheme, such as a bare path, is rewritten by
                // UrlUtils.fixContentUrl and parsed again.
                if (deepLinkUri.getScheme() == null) {
                    deepLinkUri = Uri.parse(UrlUtils.fixContentUrl(uriString));
                }
                openDeepLink(deepLinkUri);
            } else if (launchedFromOneLink || !TextUtils.isEmpty(deepLink.getCampaign())) {
                // Open the app if the OneLink has been opened
                deepLinkUri = Uri.EMPTY;
                openStartupActivity();
            }
            // Cleared before finishing, so a later result with an empty value reopens the startup
            // screen only if it carries a campaign.
            launchedFromOneLink = false;
            // deepLinkUri is still null here when the value is empty, there is no campaign and the
            // launch did not come from a OneLink.
            finishDeepLinking(deepLinkUri);
        }
    }

    public final void finishDeepLinking(@Nullable Uri deepLinkingUri) {
        // The Uri.EMPTY from the startup case counts as non-null and is passed on too; clearing
        // the flag means AdManager receives at most one URI per external launch.
        if (deepLinkingUri != null && launchedExternally) {
            launchedExternally = false;
            AdManager adManager = AdManager.getInstance(context);
            adManager.setDeepLinkingUri(deepLinkingUri);
        }

        // Sent for every finished result, even with a null URI, so receivers are notified whether
        // or not a link was found.
        sendLinkBroadcast();
    }

    public final void sendLinkBroadcast() {
        Intent broadcastIntent = new Intent(ZenneZoConfig.Intent.ACTION_APPSFLYER_LINK);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(broadcastIntent);
    }

    public final void openDeepLink(@NonNull Uri uri) {
        Intent intent = UriOpenHelper.getInstance().uri(uri).build(context);
        // A null result from UriOpenHelper means nothing is opened.
        if (intent != null) {
            launchIntent(intent);
        }
    }

    public final void openStartupActivity() {
        Intent intent = new Intent(context, StartupActivity.class);
        launchIntent(intent);
    }

    public final void launchIntent(@NonNull Intent intent) {
        // Setting the package limits resolution to this app's own activities.
        intent.setPackage(context.getPackageName());
        // The resolveActivity check avoids the ActivityNotFoundException that startActivity throws
        // when nothing matches.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // setFlags replaces any flags the builder set; NEW_TASK is required because the stored
            // context need not be an Activity, and CLEAR_TASK clears the existing task first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void trackEvent(@NonNull String name, @NonNull Map<String, String> params, @Nullable Object src) {
        // Events that arrive before the SDK is marked initialized are logged and dropped, not
        // queued.
        if (!isInitialized()) {
            Log.e(TAG, "Tracker is not initialized properly, call init() first");
            return;
        }
        String mappedName = eventNameMapping.get(name);
        if (mappedName != null) {
            // The capacity is the combined size divided by the default load factor: for example, 3
            // properties and 3 params give (int)(6 / 0.75f) = 8, which holds 6 entries without
            // resizing.
            Map<String, Object> data = new HashMap<>(
                (int)((userProperties.size() + params.size()) / 0.75f)
            );
            data.putAll(userProperties);
            // params are copied after userProperties, so a parameter with the same key overrides
            // the stored property.
            data.putAll(params);
            AppsFlyerLib.getInstance().logEvent(context, mappedName, data);
        }
    }

    @Override
    public void trackUserProperties(@NonNull Map<String, String> attributes) {
        userProperties.putAll(attributes);
    }

    /**
     * The conversion and attribution callbacks required by AppsFlyerConversionListener take no
     * action here.
     */
    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
    }

    /**
     * Passes an incoming intent to AppsFlyer's deep-link processing.
     */
    public static final class DeeplinkHelper {
        public static void resolve(@NonNull Context context, @NonNull Intent intent) {
            // The returned manager is discarded; the call only makes sure getInstance runs before
            // the SDK is touched.
            TrackingManager2.getInstance(context);
            AppsFlyerLib lib = AppsFlyerLib.getInstance();
            // A stopped SDK, for example after onDestroySdk, receives no deep-link intents.
            if (!lib.isStopped()) {
                lib.performOnDeepLinking(intent, context);
            }
        }
    }
}
