package com.lansano.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the headless consent SDK (outside code under a changed name, not served). It keeps
 * the user's choice per purpose (group id) and per SDK id in this device's SharedPreferences, shows
 * a plain banner and preference centre (accept all, reject all, or one switch per purpose), and
 * reports every saved change as the SDK does: to the event listeners, and as a broadcast whose
 * action is the purpose or SDK id with its new status in the extra {@code OTT_EVENT_STATUS}.
 * Statuses are 1 (granted), 0 (denied) and -1 (no choice yet). Purposes are the ids the app has
 * asked about; an "accept all" or "reject all" also holds for the ids the app asks about later.
 * No configuration is fetched from the vendor's servers.
 */
public class OTPublishersHeadlessSDK {
    public static final String PREFERENCES = "com.lansano.otpublishers.headless.standin";
    public static final String EXTRA_STATUS = "OTT_EVENT_STATUS";

    private static final String KEY_KNOWN = "known_ids";
    private static final String KEY_SAVED = "consent_saved";
    private static final String KEY_DOMAIN = "domain_identifier";
    private static final String KEY_DATE = "consent_date";
    private static final String KEY_ALL = "all_status";
    private static final String PREFIX_STATUS = "status_";
    private static final String PREFIX_LEGIT = "legit_";

    private final Context context;
    private final SharedPreferences preferences;
    private final List<OTEventListener> listeners = new ArrayList<>();
    /** Choices made in the UI or through update* calls, not yet saved. */
    private final Map<String, Integer> pendingConsent = new HashMap<>();
    private final Map<String, Integer> pendingLegit = new HashMap<>();
    /** The status of an "accept all" or "reject all" not yet saved, or null. */
    private Integer pendingAll;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Starts the SDK for the given domain. The callback is told on the main thread: success when a
     * domain identifier is given, failure otherwise.
     */
    public void startSDK(String storageLocation, String domainIdentifier, String languageCode,
                         OTSdkParams params, final OTCallback callback) {
        final OTResponse response;
        if (TextUtils.isEmpty(domainIdentifier)) {
            response = new OTResponse("OTError", 2, "No domain identifier given", "");
        } else {
            preferences.edit().putString(KEY_DOMAIN, domainIdentifier).apply();
            response = new OTResponse("OTSuccess", 101, "Consent data is ready for " + domainIdentifier,
                    getLegacyPreferenceCenterData().toString());
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.getResponseCode() == 101) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response);
            }
        });
    }

    public void addEventListener(OTEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // --- Reading consent ---

    public int getConsentStatusForGroupId(String groupId) {
        return savedStatus(groupId);
    }

    public int getConsentStatusForSDKId(String sdkId) {
        return savedStatus(sdkId);
    }

    /** The status the preference centre shows: an unsaved choice first, then the saved one. */
    public int getPurposeConsentLocal(String groupId) {
        Integer pending = pendingConsent.get(groupId);
        return pending != null ? pending : savedStatus(groupId);
    }

    public int getPurposeLegitInterestLocal(String groupId) {
        remember(groupId);
        Integer pending = pendingLegit.get(groupId);
        return pending != null ? pending : preferences.getInt(PREFIX_LEGIT + groupId, -1);
    }

    /** True until the user has saved a choice on this device. */
    public boolean shouldShowBanner() {
        return !preferences.getBoolean(KEY_SAVED, false);
    }

    // --- Changing consent ---

    public void updatePurposeConsent(String groupId, boolean consent) {
        remember(groupId);
        pendingConsent.put(groupId, consent ? 1 : 0);
    }

    public void updatePurposeLegitInterest(String groupId, boolean legitInterest) {
        remember(groupId);
        pendingLegit.put(groupId, legitInterest ? 1 : 0);
    }

    public void updateSDKConsentStatus(String sdkId, boolean consent) {
        remember(sdkId);
        pendingConsent.put(sdkId, consent ? 1 : 0);
    }

    /** Drops the choices made since the last save. */
    public void resetUpdatedConsent() {
        pendingConsent.clear();
        pendingLegit.clear();
        pendingAll = null;
    }

    /**
     * Saves the pending choices, marks the consent as given on this device and broadcasts each id
     * whose status changed.
     */
    public void saveConsent(String interactionType) {
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, Integer> changed = new HashMap<>();
        for (Map.Entry<String, Integer> entry : pendingConsent.entrySet()) {
            if (savedStatus(entry.getKey()) != entry.getValue()) {
                changed.put(entry.getKey(), entry.getValue());
            }
            editor.putInt(PREFIX_STATUS + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : pendingLegit.entrySet()) {
            editor.putInt(PREFIX_LEGIT + entry.getKey(), entry.getValue());
        }
        if (pendingAll != null) {
            editor.putInt(KEY_ALL, pendingAll);
        }
        editor.putBoolean(KEY_SAVED, true);
        editor.putLong(KEY_DATE, System.currentTimeMillis());
        editor.commit();
        resetUpdatedConsent();
        for (Map.Entry<String, Integer> entry : changed.entrySet()) {
            Intent intent = new Intent(entry.getKey());
            intent.putExtra(EXTRA_STATUS, entry.getValue());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /** Forgets every saved choice and purpose of this device, as after a broken start. */
    public void clearOTSDKData() {
        preferences.edit().clear().commit();
        resetUpdatedConsent();
    }

    // --- Data for web views and the app's own consent screens ---

    /**
     * The consent of every known purpose: {"Groups":[{"CustomGroupId":id,"Status":...}], ...}.
     */
    public JSONObject getLegacyPreferenceCenterData() {
        JSONObject data = new JSONObject();
        try {
            JSONArray groups = new JSONArray();
            for (String id : knownIds()) {
                JSONObject group = new JSONObject();
                group.put("CustomGroupId", id);
                group.put("OptanonGroupId", id);
                group.put("GroupName", id);
                group.put("Status", statusName(savedStatus(id)));
                groups.put(group);
            }
            data.put("Groups", groups);
            data.put("DomainIdentifier", preferences.getString(KEY_DOMAIN, ""));
            data.put("ConsentDate", preferences.getLong(KEY_DATE, 0L));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /**
     * A script that hands the saved consent to a web page, as
     * {@code var OTExternalConsent = {"groups":"id:1,id:0",...};}.
     */
    public String getOTConsentJSForWebView() {
        if (shouldShowBanner()) {
            return null;
        }
        StringBuilder groups = new StringBuilder();
        for (String id : knownIds()) {
            int status = savedStatus(id);
            if (status < 0) {
                continue;
            }
            if (groups.length() > 0) {
                groups.append(',');
            }
            groups.append(id).append(':').append(status);
        }
        JSONObject consent = new JSONObject();
        try {
            consent.put("groups", groups.toString());
            consent.put("consentedDate", preferences.getLong(KEY_DATE, 0L));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "var OTExternalConsent = " + consent + ";";
    }

    // --- The SDK's own screens ---

    /** Shows the banner: accept all, reject all, or open the preference centre. */
    public void showBannerUI(final Activity activity) {
        final List<OTEventListener> targets = new ArrayList<>(listeners);
        OTUIDisplayReason reason = new OTUIDisplayReason(OTUIDisplayReason.SHOWN_BY_APP,
                OTUIDisplayReason.getResponseMessage(OTUIDisplayReason.SHOWN_BY_APP));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Your privacy choices")
                .setMessage("We and our partners use data for analytics, crash reports and ads. "
                        + "Accept all, reject all, or choose per purpose.")
                .setPositiveButton("Accept all", (d, which) -> {
                    for (OTEventListener l : targets) {
                        l.onBannerClickedAcceptAll();
                    }
                    setAll(1);
                    saveConsent("Banner - Allow All");
                    for (OTEventListener l : targets) {
                        l.onHideBanner();
                        l.allSDKViewsDismissed("Banner - Allow All");
                    }
                })
                .setNegativeButton("Reject all", (d, which) -> {
                    for (OTEventListener l : targets) {
                        l.onBannerClickedRejectAll();
                    }
                    setAll(0);
                    saveConsent("Banner - Reject All");
                    for (OTEventListener l : targets) {
                        l.onHideBanner();
                        l.allSDKViewsDismissed("Banner - Reject All");
                    }
                })
                .setNeutralButton("Choose", (d, which) -> {
                    for (OTEventListener l : targets) {
                        l.onHideBanner();
                    }
                    showPreferenceCenterUI(activity);
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
        for (OTEventListener l : targets) {
            l.onShowBanner(reason);
        }
    }

    /** Shows the preference centre: one switch per purpose, accept all, reject all, confirm. */
    public void showPreferenceCenterUI(Activity activity) {
        final List<OTEventListener> targets = new ArrayList<>(listeners);
        final String[] ids = knownIds().toArray(new String[0]);
        final boolean[] checked = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            checked[i] = getPurposeConsentLocal(ids[i]) == 1;
        }
        OTUIDisplayReason reason = new OTUIDisplayReason(OTUIDisplayReason.SHOWN_BY_APP,
                OTUIDisplayReason.getResponseMessage(OTUIDisplayReason.SHOWN_BY_APP));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Privacy preference centre")
                .setMultiChoiceItems(ids, checked, (d, which, isChecked) -> {
                    updatePurposeConsent(ids[which], isChecked);
                    for (OTEventListener l : targets) {
                        l.onPreferenceCenterPurposeConsentChanged(ids[which], isChecked ? 1 : 0);
                    }
                })
                .setPositiveButton("Confirm my choices", (d, which) -> {
                    for (int i = 0; i < ids.length; i++) {
                        if (!pendingConsent.containsKey(ids[i])) {
                            pendingConsent.put(ids[i], checked[i] ? 1 : 0);
                        }
                    }
                    for (OTEventListener l : targets) {
                        l.onPreferenceCenterConfirmChoices();
                    }
                    finishPreferenceCenter(targets, "Preference Center - Confirm");
                })
                .setNeutralButton("Accept all", (d, which) -> {
                    for (OTEventListener l : targets) {
                        l.onPreferenceCenterAcceptAll();
                    }
                    setAll(1);
                    finishPreferenceCenter(targets, "Preference Center - Allow All");
                })
                .setNegativeButton("Reject all", (d, which) -> {
                    for (OTEventListener l : targets) {
                        l.onPreferenceCenterRejectAll();
                    }
                    setAll(0);
                    finishPreferenceCenter(targets, "Preference Center - Reject All");
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
        for (OTEventListener l : targets) {
            l.onShowPreferenceCenter(reason);
        }
    }

    private void finishPreferenceCenter(List<OTEventListener> targets, String interaction) {
        saveConsent(interaction);
        for (OTEventListener l : targets) {
            l.onHidePreferenceCenter();
            l.allSDKViewsDismissed(interaction);
        }
    }

    private void setAll(int status) {
        pendingAll = status;
        for (String id : knownIds()) {
            pendingConsent.put(id, status);
        }
    }

    // --- Storage ---

    private int savedStatus(String id) {
        remember(id);
        return preferences.getInt(PREFIX_STATUS + id, preferences.getInt(KEY_ALL, -1));
    }

    /** Every id the app asks about becomes a purpose of the preference centre. */
    private void remember(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Set<String> known = preferences.getStringSet(KEY_KNOWN, null);
        if (known == null || !known.contains(id)) {
            Set<String> updated = known == null ? new HashSet<>() : new HashSet<>(known);
            updated.add(id);
            preferences.edit().putStringSet(KEY_KNOWN, updated).apply();
        }
    }

    private Set<String> knownIds() {
        Set<String> known = preferences.getStringSet(KEY_KNOWN, null);
        return known == null ? new TreeSet<>() : new TreeSet<>(known);
    }

    private static String statusName(int status) {
        switch (status) {
            case 1:
                return "active";
            case 0:
                return "inactive";
            default:
                return "not set";
        }
    }
}
