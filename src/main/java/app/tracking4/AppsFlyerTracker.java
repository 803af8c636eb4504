package app.tracking4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.consent3.ListenerManager;
import app.consent3.UserConsentListener;
import app.registry.CallbackWrapper;
import consent.webview.BootstrapHelper;

/**
 * Starts and stops the attribution SDK as consent 5 changes, opens the links it resolves and
 * forwards the mapped events.
 */
public final class AppsFlyerTracker extends AppsFlyerController implements UserConsentListener {

    /**
     * Only events listed here are sent, under the mapped name.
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

    public final Map<String, String> userProperties = new HashMap<>();
    public Context context;
    @Nullable
    public Boolean consentGranted;
    /** A OneLink started the app: open the app even when the link has no value. */
    public boolean launchPending;
    /** The app was started from outside: the resolved link goes to the ad targeting once. */
    public boolean launchedExternally;

    @Override
    public void onInit(@NonNull Context context) {
        this.context = context;
        ListenerManager manager = BootstrapHelper.getListenerManager(context);
        consentGranted = manager.getCallbacks().getConsentStatus(5);
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        lib.setDebugLog(false);
        lib.setCollectIMEI(false);
        lib.setCollectAndroidID(false);
        lib.setMinTimeBetweenSessions(0);
        lib.subscribeForDeepLink(new CallbackWrapper(this, 3));
        lib.init(ZenneZoConfig.AppsFlyer.getDevKey(), null, context);
        updateAppsFlyer();
        manager.addListener(5, this);
    }

    @Override
    public void onAttachContext(@NonNull Context context) {
        // Only an Activity carries a launch intent.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            Uri data = intent != null ? intent.getData() : null;
            if (data != null && Intent.ACTION_VIEW.equals(intent.getAction())
                    && data.getHost() != null && data.getHost().endsWith("onelink.me")) {
                launchPending = true;
                launchedExternally = !context.getPackageName().equals(
                        ((Activity) context).getCallingPackage());
            }
        }
    }

    @Override
    public void onUserConsentChanged(int type, @Nullable Boolean consent) {
        if (!Objects.equals(consentGranted, consent)) {
            consentGranted = consent;
            updateAppsFlyer();
        }
    }

    @Override
    public void onEventData(@Nullable Object data, @Nullable String type, @Nullable Map<String, String> params) {
        String mappedName = eventNameMapping.get(type);
        if (mappedName == null || !appsFlyerActive) {
            return;
        }
        Map<String, Object> values = new HashMap<>(userProperties);
        if (params != null) {
            // Event params come last, so they override user properties of the same key.
            values.putAll(params);
        }
        AppsFlyerLib.getInstance().logEvent(context, mappedName, values);
    }

    @Override
    public void onSettings(@NonNull LinkedHashMap<String, String> settings) {
        userProperties.putAll(settings);
    }

    /**
     * Starts a resolved link inside this app; intents that no activity resolves are dropped.
     */
    public void startIntent(@NonNull Intent intent) {
        intent.setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The link reaches the ad targeting at most once per external launch; the broadcast that the
     * lookup finished is always sent.
     */
    public void onDeepLinkResolved(@Nullable Uri uri) {
        if (uri != null && launchedExternally) {
            launchedExternally = false;
            AdManager.getInstance(context).setDeepLinkingUri(uri);
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ZenneZoConfig.Intent.ACTION_APPSFLYER_LINK));
    }
}
