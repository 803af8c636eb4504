/*
 * Builds a JavaScript variable assignment that carries the stored consent state, computes US-state
 * GPP section strings, and runs one-time migrations of the consent preference files when the
 * stored version code is behind. Many methods first resolve which preference file to read: the
 * OTT_DEFAULT_USER file itself, or an a_2 wrapper built with mode 0 or 1, chosen by the static
 * flag d_2.a and the OT_ENABLE_MULTI_PROFILE string. The int type given at construction selects
 * branches in handleUpgradeTask and buildGppString, and handleUpgradeTask calls buildGppString, so
 * both use the same type. runUpgradeIfNeeded is the upgrade entry point: it clears d_2.a around
 * the migration steps, restores it, stores the new version code, and then always calls
 * handleUpgradeTask. buildExternalConsentScript builds its group list with mapConsentedGroups,
 * putIfCookieGroup and addAlwaysActiveGroups.
 */
package consent.webview;

import app.deeplink.CheckBoxTint;

import app.consent2.CommonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.valtator.google.c_2;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty;
import com.zennezo.ui.feeding.FeedCallbacks;

import app.provider.AccountHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.consent.util.SharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



import app.json.JsonMapper;

/**
 * Holds no state beyond the two final fields, so each call re-reads SharedPreferences and builds
 * fresh helper objects, and results follow whatever the preference files hold at that moment.
 */
public final class WebviewConsentHelper implements AccountHelper {
    public final Context context;
    /**
     * Branch selector: handleUpgradeTask takes case 5 for the profile file map, case 7 for the
     * Colorado section, and its default branch for the Virginia section; buildGppString has a case
     * 7 and a default branch, so any value other than 5 or 7 behaves like the default in both.
     */
    public final int type;

    public WebviewConsentHelper(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    /**
     * Returns "var OTExternalConsent = " followed by a JSON object with groups, USPrivacy,
     * gppString, consentedDate, addtlString and tcString. When allow is false, the three consent
     * fields are empty strings. When preference center data is missing, or a JSONException occurs
     * early, the object stays empty or only partly filled.
     */
    public final String buildExternalConsentScript(boolean allow) {
        Object utilsInstance = com.lansano.otpublishers.headless.Internal.a_2.a_5;
        JSONObject webviewConsentObject = new JSONObject();
        Context context = this.context;
        // The app's default SharedPreferences hold the IAB-style keys read below
        // (IABUSPrivacy_String, IABGPP_HDR_GppString, IABTCF_AddtlConsent); the SDK's own keys
        // live in the separately named files opened further down.
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            OTPublishersHeadlessSDK oTPublishersHeadlessSDK = new OTPublishersHeadlessSDK(context);
            JSONObject appData = oTPublishersHeadlessSDK.getLegacyPreferenceCenterData();
            // With no data the JSON object stays empty, and the method still returns the script,
            // as "var OTExternalConsent = {}".
            if (appData == null) {
                OTLogger.c(5, "WebviewConsentHelper", "Consent for WebView: No app data found, returning empty JSON.");
            } else {
                // mapConsentedGroups returns a JSON object string, and the three replace calls
                // turn it into a flat list: {"A":1,"B":0} becomes A:1,B:0. If the status string
                // from a_2.k cannot be parsed, the JSONException comes straight out of
                // mapConsentedGroups, and "groups" is never written.
                String consentedGroups = mapConsentedGroups(appData.getJSONArray("Groups"),
                        com.lansano.otpublishers.headless.Internal.a_2.k(context)).replace("{", "").replace("}", "")
                        .replace("\"", "");
                webviewConsentObject.put("groups", consentedGroups);
                // An absent key gives an empty string rather than null, so the field is always
                // present once this line runs.
                webviewConsentObject.put("USPrivacy", defaultPreference.getString("IABUSPrivacy_String", ""));
                SharedPreferences mCommonUserPref = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
                SharedPreferences mNonCmpPref = null;
                SharedPreferences mCmpPref = null;
                boolean multiProfileEnabled;
                // Profile resolution repeated across this class: if d_2.a is true and the
                // ".OT_CMP_DEFAULT_USER" c_2 preferences hold OT_ENABLE_MULTI_PROFILE as a true
                // string, the active profile id is wrapped in a_2 with mode 0. Otherwise the same
                // flag is read again from the c_2 file that d_2.a picks, and a true value gives
                // mode 1. With d_2.a true the second test re-reads the file that just failed, so
                // mode 1 in practice needs d_2.a false.
                if (useCmpDefaultUser && CommonUtils.parseBooleanString((useCmpDefaultUser
                        ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                        .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                    String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                    mCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, mCommonUserPref,
                            activeProfileId, 0);
                    multiProfileEnabled = true;
                } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                        ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                        .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                    // The profile id is read from the OTT_DEFAULT_USER file even in this branch,
                    // and an absent id reaches the a_2 wrapper as an empty string.
                    String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    mNonCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, mCommonUserPref,
                            activeProfileId, 1);
                    multiProfileEnabled = true;
                } else {
                    multiProfileEnabled = false;
                }

                new com.lansano.otpublishers.headless.Internal.Network.f_2(context, 4);
                // After this step mCommonUserPref is the profile-specific wrapper whenever
                // multi-profile is on: mode 0 when d_2.a is true, mode 1 otherwise. Without
                // multi-profile it stays the shared OTT_DEFAULT_USER file.
                if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled) {
                    mCommonUserPref = mCmpPref;
                } else if (multiProfileEnabled) {
                    mCommonUserPref = mNonCmpPref;
                }

                // The header string is copied only when the resolved profile has OT_GPP_IS_ENABLED
                // set; otherwise gppString is an empty string even if the header key exists.
                webviewConsentObject.put("gppString", mCommonUserPref.getBoolean("OT_GPP_IS_ENABLED", false)
                        ? defaultPreference.getString("IABGPP_HDR_GppString", "") : "");
                // Without permission the fields are still written as empty strings, so a script
                // reader sees the same keys in both cases.
                if (!allow) {
                    webviewConsentObject.put("consentedDate", "");
                    webviewConsentObject.put("addtlString", "");
                    webviewConsentObject.put("tcString", "");
                } else {
                    SharedPreferences mCommonUserPref2 = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                    boolean useCmpDefaultUser2 = com.lansano.otpublishers.headless.cmp.d_2.a;
                    SharedPreferences mNonCmpPref2 = null;
                    SharedPreferences mCmpPref2 = null;
                    boolean multiProfileEnabled2;
                    if (useCmpDefaultUser2 && CommonUtils.parseBooleanString((useCmpDefaultUser2
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCommonUserPref2.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                        mCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                                mCommonUserPref2, activeProfileId, 0);
                        multiProfileEnabled2 = true;
                    } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCommonUserPref2.getString("OT_ACTIVE_PROFILE_ID", "");
                        mNonCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                                mCommonUserPref2, activeProfileId, 1);
                        multiProfileEnabled2 = true;
                    } else {
                        multiProfileEnabled2 = false;
                    }
                    SharedPreferences mCmpPref3 = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                    boolean useCmpDefaultUser3 = com.lansano.otpublishers.headless.cmp.d_2.a;
                    // Opens the active profile's preference file; the editors are not used further.
                    if (useCmpDefaultUser3 && CommonUtils.parseBooleanString((useCmpDefaultUser3
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCmpPref3.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                        StringBuilder builder = new StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.");
                        com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
                        String profileFileName = nameResolver.p(activeProfileId);
                        SharedPreferences mProfilePref = context.getSharedPreferences(builder.append(profileFileName == null
                                ? nameResolver.o() : profileFileName).toString(), 0);
                        mCmpPref3.edit();
                        mProfilePref.edit();
                    } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCmpPref3.getString("OT_ACTIVE_PROFILE_ID", "");
                        StringBuilder builder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
                        com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
                        String profileFileName = nameResolver.p(activeProfileId);
                        SharedPreferences mProfilePref = context.getSharedPreferences(builder.append(profileFileName == null
                                ? nameResolver.o() : profileFileName).toString(), 0);
                        mCmpPref3.edit();
                        mProfilePref.edit();
                    }
                    // Reads the last-consent value from the same kind of resolved profile as
                    // above, defaulting to "0", so a profile that never consented gets the
                    // formatted epoch-zero date. A stored value that is not numeric makes
                    // Long.valueOf throw NumberFormatException; that is not a JSONException, so
                    // the catch below does not handle it and it leaves the method.
                    Long consentStringDate = Long.valueOf((com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled2
                            ? mCmpPref2 : multiProfileEnabled2 ? mNonCmpPref2 : mCommonUserPref2)
                            .getString("OTT_LAST_GIVEN_CONSENT", "0"));
                    Object utilsInstance2 = com.lansano.otpublishers.headless.Internal.a_2.a_5;
                    // The date is formatted in the GMT time zone, so the result does not depend on
                    // the device's zone.
                    webviewConsentObject.put("consentedDate", com.lansano.otpublishers.headless.Internal.OTUtils.formatDate(
                            consentStringDate.longValue(), false, TimeZone.getTimeZone("GMT")));
                    webviewConsentObject.put("addtlString", defaultPreference.getString("IABTCF_AddtlConsent", ""));
                    String tcfString = com.lansano.otpublishers.headless.Internal.a_2.l(context);
                    webviewConsentObject.put("tcString", tcfString);
                }
            }
        } catch (JSONException e) {
            // Keys already put before the failure stay in the object, so the returned script may
            // carry only part of the fields.
            c_2.w("Error on constructing webviewConsentObject. Error msg = ", e, 6, "WebviewConsentHelper");
        }

        // Example: with allow false the result looks like var OTExternalConsent =
        // {"groups":"A:1","USPrivacy":"","gppString":"","consentedDate":"","addtlString":"","tcString":""}.
        // Key order follows JSONObject serialization, not the put order.
        String consentString = "var OTExternalConsent = " + webviewConsentObject.toString();
        BootstrapHelper.logMessage(3, "ConsentForWebView :", consentString, "WebviewConsentHelper");
        return consentString;
    }

    /**
     * Runs the type-specific follow-up task at the end of every runUpgradeIfNeeded call. Only the
     * case 5 branch can throw JSONException out of the method; the other two branches catch every
     * Exception themselves.
     */
    public final void handleUpgradeTask() throws JSONException {
        switch (this.type) {
            default: {
                Context context = this.context;
                try {
                    // This first resolution selects the file from which the template type is read
                    // further down.
                    SharedPreferences mCommonUserPref = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER"), 0);
                    boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
                    SharedPreferences mNonCmpPref = null;
                    SharedPreferences mCmpPref = null;
                    boolean multiProfileEnabled;
                    if (useCmpDefaultUser && CommonUtils.parseBooleanString((useCmpDefaultUser
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                        mCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                                mCommonUserPref, activeProfileId, 0);
                        multiProfileEnabled = true;
                    } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
                        mNonCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                                mCommonUserPref, activeProfileId, 1);
                        multiProfileEnabled = true;
                    } else {
                        multiProfileEnabled = false;
                    }
                    // This second, identical resolution is the one that becomes mCommonUserPref2
                    // and is checked for OT_GPP_IS_ENABLED.
                    SharedPreferences mCommonUserPref2 = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER"), 0);
                    boolean useCmpDefaultUser2 = com.lansano.otpublishers.headless.cmp.d_2.a;
                    SharedPreferences mNonCmpPref2 = null;
                    SharedPreferences mCmpPref2 = null;
                    boolean multiProfileEnabled2;
                    if (useCmpDefaultUser2 && CommonUtils.parseBooleanString((useCmpDefaultUser2
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId2 = mCommonUserPref2.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId2);
                        mCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                                mCommonUserPref2, activeProfileId2, 0);
                        multiProfileEnabled2 = true;
                    } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId2 = mCommonUserPref2.getString("OT_ACTIVE_PROFILE_ID", "");
                        mNonCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                                mCommonUserPref2, activeProfileId2, 1);
                        multiProfileEnabled2 = true;
                    } else {
                        multiProfileEnabled2 = false;
                    }

                    new com.lansano.otpublishers.headless.Internal.Network.f_2(context, 4);
                    if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled2) {
                        mCommonUserPref2 = mCmpPref2;
                    } else if (multiProfileEnabled2) {
                        mCommonUserPref2 = mNonCmpPref2;
                    }

                    // Stores the Virginia GPP section when GPP is on and the template is CDPA.
                    if (mCommonUserPref2.getBoolean("OT_GPP_IS_ENABLED", false)) {
                        // The region string is "USNATIONAL" whenever OT_USE_GPP_USNATIONAL is
                        // true, so with that flag on the CDPA test never matches and nothing is
                        // stored. Example: template "cdpa" with the flag off matches, because of
                        // equalsIgnoreCase.
                        SharedPreferences mRegionPref = com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled
                                ? mCmpPref : multiProfileEnabled ? mNonCmpPref : mCommonUserPref;
                        String templateType = mRegionPref.getString("OT_TEMPLATE_TYPE", "");
                        String region = !com.lansano.otpublishers.headless.Internal.a_2.p(templateType) ? templateType : "";
                        if ("CDPA".equalsIgnoreCase(mRegionPref.getBoolean("OT_USE_GPP_USNATIONAL", false)
                                ? "USNATIONAL" : region)) {
                            // buildGppString switches on the same type field; in this default
                            // branch any type other than 7 reaches its default branch, which uses
                            // eight sensitive-data fields.
                            String consentString = buildGppString();
                            OTLogger.c(4, "OneTrust", "Gpp - CDPA (Virginia) String : " + consentString);
                            // An a_2.p-rejected result leaves any earlier IABGPP_9_String value in
                            // place rather than clearing it.
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(consentString)) {
                                SharedHelper.putString("IABGPP_9_String",
                                        PreferenceManager.getDefaultSharedPreferences(context), consentString);
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Every exception in this branch, including JSON and preference errors, is
                    // caught here, so the upgrade flow goes on.
                    OTLogger.c(6, "OneTrust", "computeVirginiaString failed:" + e2);
                }
                return;
            }
            case 5: {
                // Records a preference file name per profile id, a random one where the id is not a valid file name.
                String key = "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER");
                Context context2 = this.context;
                SharedPreferences mCommonUserPref3 = context2.getSharedPreferences(key, 0);
                String profileIdMapString = mCommonUserPref3.getString("OT_MULTI_PROFILE_ID_MAP", null);
                String mProfileFileMap = mCommonUserPref3.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null);
                if (com.lansano.otpublishers.headless.Internal.a_2.p(profileIdMapString)
                        || !com.lansano.otpublishers.headless.Internal.a_2.p(mProfileFileMap)) {
                    return;
                }

                SharedPreferences mProfileUserPref = context2.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                String profileIdMapString2 = mProfileUserPref.getString("OT_MULTI_PROFILE_ID_MAP", null);
                // Malformed map JSON throws a JSONException out of handleUpgradeTask;
                // runUpgradeIfNeeded catches it, and the file map then stays unwritten for the
                // next run.
                JSONArray profileIdMapArray = new JSONArray(profileIdMapString2);
                JSONObject mFileIdMap = new JSONObject();
                for (int i = 0; i < profileIdMapArray.length(); i++) {
                    String instanceId = profileIdMapArray.getString(i);
                    try {
                        // Only opens the file to test the name. Android's getSharedPreferences
                        // rejects a name that contains a path separator with
                        // IllegalArgumentException, so an id such as "a/b" drops into the catch,
                        // while a plain id maps to itself.
                        context2.getSharedPreferences("com.lansano.otpublishers.headless.preference.OTT_USER_"
                                + instanceId, 0);
                        mFileIdMap.put(instanceId, instanceId);
                    } catch (IllegalArgumentException e) {
                        OTLogger.c(6, "OneTrust", com.lansano.otpublishers.headless.Internal.Helper.b_2.r("Error on file creation, file name = ",
                                instanceId, "OneTrust", "Error on file creation, error = ", 6).append(e.getMessage())
                                .toString());
                        // A random UUID stands in as the file name for an id the platform
                        // rejected, so each profile id still gets a usable entry.
                        String generatedFileName = UUID.randomUUID().toString();
                        mFileIdMap.put(instanceId, generatedFileName);
                    }
                }

                // The map is stored as JSON under OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP in the same
                // OTT_DEFAULT_USER file; later profile-name lookups can then use it instead of the
                // raw id.
                CommonUtils.saveJsonString(mFileIdMap, mProfileUserPref.edit(), "OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP");
                return;
            }
            case 7: {
                Context context3 = this.context;
                try {
                    SharedPreferences mCommonUserPref4 = context3.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER"), 0);
                    boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
                    SharedPreferences mNonCmpPref = null;
                    SharedPreferences mCmpPref = null;
                    boolean multiProfileEnabled;
                    if (useCmpDefaultUser && CommonUtils.parseBooleanString((useCmpDefaultUser
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCommonUserPref4.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                        mCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context3,
                                mCommonUserPref4, activeProfileId, 0);
                        multiProfileEnabled = true;
                    } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId = mCommonUserPref4.getString("OT_ACTIVE_PROFILE_ID", "");
                        mNonCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context3,
                                mCommonUserPref4, activeProfileId, 1);
                        multiProfileEnabled = true;
                    } else {
                        multiProfileEnabled = false;
                    }
                    SharedPreferences mCommonUserPref5 = context3.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER"), 0);
                    boolean useCmpDefaultUser2 = com.lansano.otpublishers.headless.cmp.d_2.a;
                    SharedPreferences mCmpPref2 = null;
                    SharedPreferences mNonCmpPref2 = null;
                    boolean multiProfileEnabled2;
                    if (useCmpDefaultUser2 && CommonUtils.parseBooleanString((useCmpDefaultUser2
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId2 = mCommonUserPref5.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId2);
                        mCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context3,
                                mCommonUserPref5, activeProfileId2, 0);
                        multiProfileEnabled2 = true;
                    } else if (CommonUtils.parseBooleanString((com.lansano.otpublishers.headless.cmp.d_2.a
                            ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, ".OT_CMP_DEFAULT_USER", 0)
                            : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context3, "OTT_DEFAULT_USER", 0)).e()
                            .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                        String activeProfileId2 = mCommonUserPref5.getString("OT_ACTIVE_PROFILE_ID", "");
                        mNonCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context3,
                                mCommonUserPref5, activeProfileId2, 1);
                        multiProfileEnabled2 = true;
                    } else {
                        multiProfileEnabled2 = false;
                    }

                    new com.lansano.otpublishers.headless.Internal.Network.f_2(context3, 4);
                    if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled2) {
                        mCommonUserPref5 = mCmpPref2;
                    } else if (multiProfileEnabled2) {
                        mCommonUserPref5 = mNonCmpPref2;
                    }

                    // Stores the Colorado GPP section when GPP is on and the template is COLORADO.
                    if (mCommonUserPref5.getBoolean("OT_GPP_IS_ENABLED", false)) {
                        // Same two-step resolution as the Virginia branch: the template type comes
                        // from the first resolution, and the GPP flag from the second.
                        SharedPreferences mRegionPref = com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled
                                ? mCmpPref : multiProfileEnabled ? mNonCmpPref : mCommonUserPref4;
                        String templateType = mRegionPref.getString("OT_TEMPLATE_TYPE", "");
                        String region = !com.lansano.otpublishers.headless.Internal.a_2.p(templateType) ? templateType : "";
                        // As with CDPA, a true OT_USE_GPP_USNATIONAL replaces the region with
                        // "USNATIONAL", so COLORADO cannot match and IABGPP_10_String is left
                        // unchanged.
                        if ("COLORADO".equalsIgnoreCase(mRegionPref.getBoolean("OT_USE_GPP_USNATIONAL", false)
                                ? "USNATIONAL" : region)) {
                            // With type 7 this reaches buildGppString's case 7, whose
                            // sensitive-data part has seven fields, not eight.
                            String consentString = buildGppString();
                            OTLogger.c(4, "OneTrust", "Gpp - CPA (Colorado) String : " + consentString);
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(consentString)) {
                                SharedHelper.putString("IABGPP_10_String",
                                        PreferenceManager.getDefaultSharedPreferences(context3), consentString);
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Exceptions are caught here just as in the Virginia branch, so upgrade
                    // handling never fails on this step.
                    OTLogger.c(6, "OneTrust", "computeColoradoString failed:" + e2);
                }
                return;
            }
        }
    }

    /**
     * Moves the single-user consent state into the active profile's own file. It exits early when
     * the f_2 value from u0() is rejected by a_2.p, or when the old file holds neither a consent
     * date nor a data subject identifier. It may create a data subject identifier, may turn
     * multi-profile on, and copies a fixed key list before calling the backup helper.
     */
    public void createProfileOnUpgrade(SharedPreferences mOTTDefaultPref) {
        Context context = this.context;
        com.lansano.otpublishers.headless.Internal.Network.f_2 mNetworkClient = new com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1);
        String appName = mNetworkClient.u0();
        if (com.lansano.otpublishers.headless.Internal.a_2.p(appName)) {
            OTLogger.c(5, "OTSDKUpgrade", "Domain data not exist, so no need to create profile.");
            return;
        } else {
            OTLogger.c(3, "OTSDKUpgrade", "Creating the profile data on SDK upgrade case.");
        }

        // A user who consented, or who has a synced identifier, passes this gate; the inner check
        // stops only when both keys are absent.
        if (!mOTTDefaultPref.contains("OTT_LAST_GIVEN_CONSENT")) {
            OTLogger.c(5, "OTSDKUpgrade", "OTT_LAST_GIVEN_CONSENT not exist, so user is not interacted. Checking identifier exist to confirm profile sync flow.");
            if (!mOTTDefaultPref.contains("OTT_DATA_SUBJECT_IDENTIFIER")) {
                OTLogger.c(5, "OTSDKUpgrade", "OTT_DATA_SUBJECT_IDENTIFIER not exist, so user is not interacted and profile not synced so not creating the profile.");
                return;
            }
        }

        // Uses the stored identifier only when the key exists; otherwise dSId starts as null and
        // the block below supplies one.
        String dSId = mOTTDefaultPref.contains("OTT_DATA_SUBJECT_IDENTIFIER") ? mOTTDefaultPref.getString("OTT_DATA_SUBJECT_IDENTIFIER", null) : null;
        if (com.lansano.otpublishers.headless.Internal.a_2.p(dSId)) {
            com.lansano.otpublishers.headless.Internal.Preferences.c_2 commonUserPref = com.lansano.otpublishers.headless.cmp.d_2.a
                    ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0);
            // An existing generic identifier is reused before a new one is made, so repeated
            // upgrades of the same install keep the same value.
            dSId = commonUserPref.e().getString("OT_GENERIC_PROFILE_IDENTIFIER", null);
            if (com.lansano.otpublishers.headless.Internal.a_2.p(dSId)) {
                // A random UUID becomes the identifier and is stored under
                // OT_GENERIC_PROFILE_IDENTIFIER, so later reads find it.
                dSId = UUID.randomUUID().toString();
                CheckBoxTint.storeValue(commonUserPref, "OT_GENERIC_PROFILE_IDENTIFIER", dSId);
            }

            OTLogger.c(4, "OneTrust", "Generated random dsid in multiprofile upgrade case and storing that key.");
            SharedPreferences mOTTDefaultPref2 = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER"), 0);
            boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
            SharedPreferences mCmpPref = null;
            SharedPreferences mNonCmpPref = null;
            boolean multiProfileEnabled;
            if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (useCmpDefaultUser
                    ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                    "OT_ENABLE_MULTI_PROFILE")) {
                String activeProfileId = mOTTDefaultPref2.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                mCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, mOTTDefaultPref2,
                        activeProfileId, 0);
                multiProfileEnabled = true;
            } else if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (com.lansano.otpublishers.headless.cmp.d_2.a
                    ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                    "OT_ENABLE_MULTI_PROFILE")) {
                String activeProfileId = mOTTDefaultPref2.getString("OT_ACTIVE_PROFILE_ID", "");
                mNonCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, mOTTDefaultPref2,
                        activeProfileId, 1);
                multiProfileEnabled = true;
            } else {
                multiProfileEnabled = false;
            }
            SharedPreferences mCmpDefaultPref = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference".concat(".OT_CMP_DEFAULT_USER"), 0);
            boolean useCmpDefaultUser2 = com.lansano.otpublishers.headless.cmp.d_2.a;
            if (useCmpDefaultUser2 && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (useCmpDefaultUser2
                    ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                    "OT_ENABLE_MULTI_PROFILE")) {
                String activeProfileId = mCmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "");
                StringBuilder builder = com.lansano.otpublishers.headless.Internal.Helper.b_2.r("activeprofileId = ",
                        activeProfileId, "OTCMP", "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3);
                com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
                String profileFileName = nameResolver.p(activeProfileId);
                SharedPreferences mProfilePref = com.lansano.otpublishers.headless.Internal.Helper.b_2.k(builder,
                        profileFileName == null ? nameResolver.o() : profileFileName, context, 0);
                new com.lansano.otpublishers.headless.Internal.Preferences.b_2(mCmpDefaultPref, mProfilePref);
            } else if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (com.lansano.otpublishers.headless.cmp.d_2.a
                    ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                    "OT_ENABLE_MULTI_PROFILE")) {
                String activeProfileId = mCmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "");
                StringBuilder builder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
                com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
                String profileFileName = nameResolver.p(activeProfileId);
                SharedPreferences mProfilePref = com.lansano.otpublishers.headless.Internal.Helper.b_2.k(builder,
                        profileFileName == null ? nameResolver.o() : profileFileName, context, 0);
                new com.lansano.otpublishers.headless.Internal.Preferences.b_2(mCmpDefaultPref, mProfilePref);
            }
            (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled ? mCmpPref
                    : multiProfileEnabled ? mNonCmpPref : mOTTDefaultPref2).edit()
                    .putString("OTT_DATA_SUBJECT_IDENTIFIER", dSId).apply();
            // Together with the write just above, this records dSId and the type value 1 in the
            // resolved profile file (mode 0, mode 1 or the OTT_DEFAULT_USER file), using the same
            // selection rule as elsewhere.
            c_2.r(com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled ? mCmpPref
                    : multiProfileEnabled ? mNonCmpPref : mOTTDefaultPref2, "OTT_DATA_SUBJECT_IDENTIFIER_TYPE", 1);
        }

        com.lansano.otpublishers.headless.Internal.profile.a_2 profileConsentHelper = new com.lansano.otpublishers.headless.Internal.profile.a_2(context, 0);
        com.lansano.otpublishers.headless.Internal.Preferences.c_2 commonProfilePref = com.lansano.otpublishers.headless.cmp.d_2.a
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0);
        // Multi-profile is switched on only when the profile helper's d check passes for this
        // identifier and b_2.z reports the flag as not yet set, so an already enabled flag is
        // never rewritten.
        if (profileConsentHelper.d(null, dSId, false, false)) {
            SharedPreferences commonProfileSharedPref = commonProfilePref.e();
            if (!com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, commonProfileSharedPref,
                    "OT_ENABLE_MULTI_PROFILE")) {
                OTLogger.c(3, "multiProfileEnabled", "handleSDKUpgradeIfNeeded flow ,calling enableMultiProfile.");
                OTLogger.c(3, "multiProfileEnabled", "enableMultiProfile called.");
                // The flag is stored as the string "true", not as a boolean, which matches how
                // every reader in this class parses it from a string.
                commonProfilePref.e().edit().putString("OT_ENABLE_MULTI_PROFILE", Boolean.TRUE.toString()).apply();
            }
        }

        String activeProfileId2 = (com.lansano.otpublishers.headless.cmp.d_2.a
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                .getString("OT_ACTIVE_PROFILE_ID", "");
        // With no active profile id nothing is copied and no backup runs, so the rest of the
        // migration depends on the profile created above.
        if (!com.lansano.otpublishers.headless.Internal.a_2.p(activeProfileId2)) {
            // Locale.US lowercasing keeps the file name the same on every device locale; a
            // locale-specific rule such as Turkish dotted and dotless i would change the name.
            activeProfileId2 = activeProfileId2.toLowerCase(Locale.US);
            StringBuilder builder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
            com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
            String profileFileName = nameResolver.p(activeProfileId2);
            // File name is OTT_USER_ plus the resolver's name for the id, or its o() fallback when
            // p returns null.
            SharedPreferences.Editor newEditor = context.getSharedPreferences(builder.append(profileFileName == null
                    ? nameResolver.o() : profileFileName).toString(), 0).edit();

            // Copies each listed key only when the old file has it, and keeps its type (string,
            // int, long or boolean), so missing keys stay missing in the profile file instead of
            // being filled with the defaults shown.
            if (mOTTDefaultPref.contains("OTT_DATA_SUBJECT_IDENTIFIER")) {
                newEditor.putString("OTT_DATA_SUBJECT_IDENTIFIER", mOTTDefaultPref.getString("OTT_DATA_SUBJECT_IDENTIFIER", ""));
            }
            if (mOTTDefaultPref.contains("OneTrustBannerShownToUser")) {
                newEditor.putInt("OneTrustBannerShownToUser", mOTTDefaultPref.getInt("OneTrustBannerShownToUser", -1));
            }
            if (mOTTDefaultPref.contains("OT_IAB_DEFAULT_AVL")) {
                newEditor.putString("OT_IAB_DEFAULT_AVL", mOTTDefaultPref.getString("OT_IAB_DEFAULT_AVL", ""));
            }
            if (mOTTDefaultPref.contains("FIRST_TIME_CONSENT_LOG")) {
                newEditor.putBoolean("FIRST_TIME_CONSENT_LOG", mOTTDefaultPref.getBoolean("FIRST_TIME_CONSENT_LOG", true));
            }
            if (mOTTDefaultPref.contains("OT_CL_DEFAULT_PAYLOAD")) {
                newEditor.putString("OT_CL_DEFAULT_PAYLOAD", mOTTDefaultPref.getString("OT_CL_DEFAULT_PAYLOAD", ""));
            }
            if (mOTTDefaultPref.contains("OT_CL_DEFAULT_TRANSACTION_VALUES")) {
                newEditor.putString("OT_CL_DEFAULT_TRANSACTION_VALUES", mOTTDefaultPref.getString("OT_CL_DEFAULT_TRANSACTION_VALUES", ""));
            }
            if (mOTTDefaultPref.contains("OTT_USER_CONSENT_LOCATION")) {
                newEditor.putString("OTT_USER_CONSENT_LOCATION", mOTTDefaultPref.getString("OTT_USER_CONSENT_LOCATION", ""));
            }
            if (mOTTDefaultPref.contains("OT_DATA_DOWNLOADED_GEO_LOCATION")) {
                newEditor.putString("OT_DATA_DOWNLOADED_GEO_LOCATION", mOTTDefaultPref.getString("OT_DATA_DOWNLOADED_GEO_LOCATION", ""));
            }
            if (mOTTDefaultPref.contains("OT_CONSENTED_LOCATION")) {
                newEditor.putString("OT_CONSENTED_LOCATION", mOTTDefaultPref.getString("OT_CONSENTED_LOCATION", ""));
            }
            if (mOTTDefaultPref.contains("OTT_CONSENT_STATUS")) {
                newEditor.putString("OTT_CONSENT_STATUS", mOTTDefaultPref.getString("OTT_CONSENT_STATUS", ""));
            }
            if (mOTTDefaultPref.contains("OTT_USER_CONSENT_STATUS")) {
                newEditor.putInt("OTT_USER_CONSENT_STATUS", mOTTDefaultPref.getInt("OTT_USER_CONSENT_STATUS", -1));
            }
            if (mOTTDefaultPref.contains("OTT_LAST_GIVEN_CONSENT")) {
                newEditor.putString("OTT_LAST_GIVEN_CONSENT", mOTTDefaultPref.getString("OTT_LAST_GIVEN_CONSENT", "0"));
            }
            if (mOTTDefaultPref.contains("OTT_LAST_RE_CONSENT_DATE")) {
                newEditor.putString("OTT_LAST_RE_CONSENT_DATE", mOTTDefaultPref.getString("OTT_LAST_RE_CONSENT_DATE", String.valueOf(-1L)));
            }
            if (mOTTDefaultPref.contains("OTT_PROFILE_SYNC_PROFILE_STRING")) {
                newEditor.putString("OTT_PROFILE_SYNC_PROFILE_STRING", mOTTDefaultPref.getString("OTT_PROFILE_SYNC_PROFILE_STRING", null));
            }
            if (mOTTDefaultPref.contains("OTT_PROFILE_SYNC_PROFILE_AUTH")) {
                newEditor.putString("OTT_PROFILE_SYNC_PROFILE_AUTH", mOTTDefaultPref.getString("OTT_PROFILE_SYNC_PROFILE_AUTH", null));
            }
            if (mOTTDefaultPref.contains("OTT_PROFILE_TENANT_ID")) {
                newEditor.putString("OTT_PROFILE_TENANT_ID", mOTTDefaultPref.getString("OTT_PROFILE_TENANT_ID", null));
            }
            if (mOTTDefaultPref.contains("OTT_PROFILE_SYNC_GROUP_ID")) {
                newEditor.putString("OTT_PROFILE_SYNC_GROUP_ID", mOTTDefaultPref.getString("OTT_PROFILE_SYNC_GROUP_ID", null));
            }
            if (mOTTDefaultPref.contains("OTT_PROFILE_CONSENT_RECEIPT")) {
                newEditor.putString("OTT_PROFILE_CONSENT_RECEIPT", mOTTDefaultPref.getString("OTT_PROFILE_CONSENT_RECEIPT", null));
            }
            if (mOTTDefaultPref.contains("OTT_PROFILE_ALL_PURPOSES_UPDATED_AFTER_SYNC")) {
                newEditor.putString("OTT_PROFILE_ALL_PURPOSES_UPDATED_AFTER_SYNC", mOTTDefaultPref.getString("OTT_PROFILE_ALL_PURPOSES_UPDATED_AFTER_SYNC", "false"));
            }
            if (mOTTDefaultPref.contains("OT_ProfileSyncETag")) {
                newEditor.putString("OT_ProfileSyncETag", mOTTDefaultPref.getString("OT_ProfileSyncETag", null));
            }
            if (mOTTDefaultPref.contains("OTT_CREATE_CONSENT_PROFILE_STRING")) {
                newEditor.putString("OTT_CREATE_CONSENT_PROFILE_STRING", mOTTDefaultPref.getString("OTT_CREATE_CONSENT_PROFILE_STRING", null));
            }
            if (mOTTDefaultPref.contains("OT_IAB_ACTIVE_VENDORLIST")) {
                newEditor.putString("OT_IAB_ACTIVE_VENDORLIST", mOTTDefaultPref.getString("OT_IAB_ACTIVE_VENDORLIST", null));
            }
            if (mOTTDefaultPref.contains("OT_IAB_TCStr_Created")) {
                newEditor.putString("OT_IAB_TCStr_Created", mOTTDefaultPref.getString("OT_IAB_TCStr_Created", ""));
            }
            if (mOTTDefaultPref.contains("OT_IAB_TCStr_LastUpdated")) {
                newEditor.putString("OT_IAB_TCStr_LastUpdated", mOTTDefaultPref.getString("OT_IAB_TCStr_LastUpdated", ""));
            }
            if (mOTTDefaultPref.contains("OT_IAB_TC_STR_CREATED_IN_MILLISECONDS")) {
                newEditor.putLong("OT_IAB_TC_STR_CREATED_IN_MILLISECONDS", mOTTDefaultPref.getLong("OT_IAB_TC_STR_CREATED_IN_MILLISECONDS", -1L));
            }
            if (mOTTDefaultPref.contains("OT_IAB_TC_STR_LAST_UPDATED_IN_MILLISECONDS")) {
                newEditor.putLong("OT_IAB_TC_STR_LAST_UPDATED_IN_MILLISECONDS", mOTTDefaultPref.getLong("OT_IAB_TC_STR_LAST_UPDATED_IN_MILLISECONDS", -1L));
            }
            if (mOTTDefaultPref.contains("INTERACTION_TYPE")) {
                newEditor.putString("INTERACTION_TYPE", mOTTDefaultPref.getString("INTERACTION_TYPE", ""));
            }
            if (mOTTDefaultPref.contains("OT_GOOGLE_ACTIVE_VENDOR_LIST")) {
                newEditor.putString("OT_GOOGLE_ACTIVE_VENDOR_LIST", mOTTDefaultPref.getString("OT_GOOGLE_ACTIVE_VENDOR_LIST", null));
            }
            if (mOTTDefaultPref.contains("OT_GENERAL_VENDORS")) {
                newEditor.putString("OT_GENERAL_VENDORS", mOTTDefaultPref.getString("OT_GENERAL_VENDORS", ""));
            }
            if (mOTTDefaultPref.contains("OTT_IAB_CONSENTABLE_PURPOSES")) {
                newEditor.putString("OTT_IAB_CONSENTABLE_PURPOSES", mOTTDefaultPref.getString("OTT_IAB_CONSENTABLE_PURPOSES", ""));
            }
            if (mOTTDefaultPref.contains("OT_INTERNAL_SDK_STATUS_MAP")) {
                newEditor.putString("OT_INTERNAL_SDK_STATUS_MAP", mOTTDefaultPref.getString("OT_INTERNAL_SDK_STATUS_MAP", ""));
            }
            if (mOTTDefaultPref.contains("OTT_DATA_SUBJECT_IDENTIFIER_TYPE")) {
                newEditor.putInt("OTT_DATA_SUBJECT_IDENTIFIER_TYPE", mOTTDefaultPref.getInt("OTT_DATA_SUBJECT_IDENTIFIER_TYPE", 1));
            }

            // Edits are applied before the backup call, so the backup sees the copied values in
            // memory even while the disk write goes on in the background.
            newEditor.apply();
            com.lansano.otpublishers.headless.Internal.Helper.d_2 backupHelper = new com.lansano.otpublishers.headless.Internal.Helper.d_2(context);
            try {
                // Backup failures are caught, so the copied profile data stays even if the backup
                // does not complete.
                backupHelper.s(activeProfileId2, true, false, true, true, true, false);
            } catch (Exception e) {
                c_2.u("Error on backupDataWithExceptionHandling,Error = ", e, 6, "OTSDKExceptions");
            }
        }
    }

    /**
     * Adds 1 to consentedGroupStatus for each id in the resolved profile's
     * OTT_ALWAYS_ACTIVE_GROUPS object, except ids starting with ISPV2, ISP2V2, IFEV2 or IFE2V2. An
     * existing status for the same id is overwritten. A malformed stored string throws
     * JSONException to the caller.
     */
    public final void addAlwaysActiveGroups(JSONObject consentedGroupStatus) throws JSONException {
        String key = "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER");
        Context context = this.context;
        SharedPreferences mCommonUserPref = context.getSharedPreferences(key, 0);
        boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
        SharedPreferences mCmpPref = null;
        SharedPreferences mNonCmpPref = null;
        boolean multiProfileEnabled;
        if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (useCmpDefaultUser
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                "OT_ENABLE_MULTI_PROFILE")) {
            String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
            mCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, mCommonUserPref,
                    activeProfileId, 0);
            multiProfileEnabled = true;
        } else if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (com.lansano.otpublishers.headless.cmp.d_2.a
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                "OT_ENABLE_MULTI_PROFILE")) {
            String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
            mNonCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context, mCommonUserPref,
                    activeProfileId, 1);
            multiProfileEnabled = true;
        } else {
            multiProfileEnabled = false;
        }

        SharedPreferences mCommonUserPref2 = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference".concat(".OT_CMP_DEFAULT_USER"), 0);
        boolean useCmpDefaultUser2 = com.lansano.otpublishers.headless.cmp.d_2.a;
        if (useCmpDefaultUser2 && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (useCmpDefaultUser2
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                "OT_ENABLE_MULTI_PROFILE")) {
            String activeProfileId = mCommonUserPref2.getString("OT_ACTIVE_PROFILE_ID", "");
            StringBuilder builder = com.lansano.otpublishers.headless.Internal.Helper.b_2.r("activeprofileId = ",
                    activeProfileId, "OTCMP", "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3);
            com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
            String profileFileName = nameResolver.p(activeProfileId);
            com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder,
                    profileFileName == null ? nameResolver.o() : profileFileName, context, 0, mCommonUserPref2);
        } else if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (com.lansano.otpublishers.headless.cmp.d_2.a
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                "OT_ENABLE_MULTI_PROFILE")) {
            String activeProfileId = mCommonUserPref2.getString("OT_ACTIVE_PROFILE_ID", "");
            StringBuilder builder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
            com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
            String profileFileName = nameResolver.p(activeProfileId);
            com.lansano.otpublishers.headless.Internal.Helper.b_2.y(builder,
                    profileFileName == null ? nameResolver.o() : profileFileName, context, 0, mCommonUserPref2);
        }

        // Same final selection as elsewhere: the mode 0 wrapper with d_2.a and multi-profile, the
        // mode 1 wrapper with multi-profile alone, otherwise the OTT_DEFAULT_USER file.
        if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled) {
            mCommonUserPref = mCmpPref;
        } else if (multiProfileEnabled) {
            mCommonUserPref = mNonCmpPref;
        }
        String alwaysActiveGroups = mCommonUserPref.getString("OTT_ALWAYS_ACTIVE_GROUPS", "");
        // When a_2.p accepts the stored string, nothing is added and the target object is left as
        // it was.
        if (!com.lansano.otpublishers.headless.Internal.a_2.p(alwaysActiveGroups)) {
            JSONObject alwaysActiveGroupsObject = new JSONObject(alwaysActiveGroups);
            JSONArray alwaysActiveGroupIds = alwaysActiveGroupsObject.names();
            if (!JsonMapper.isEmptyArray(alwaysActiveGroupIds)) {
                for (int i = 0; i < alwaysActiveGroupIds.length(); i++) {
                    String alwaysActiveGroupId = alwaysActiveGroupIds.getString(i);
                    // Example: names C1 and IFEV2_3 give C1 set to 1, while IFEV2_3 is skipped by
                    // the prefix test.
                    if (!alwaysActiveGroupId.startsWith("ISPV2") && !alwaysActiveGroupId.startsWith("ISP2V2")
                            && !alwaysActiveGroupId.startsWith("IFEV2") && !alwaysActiveGroupId.startsWith("IFE2V2")) {
                        consentedGroupStatus.put(alwaysActiveGroupId, 1);
                    }
                }
            }
        }
    }

    /**
     * Implements AccountHelper.get by returning the platform connectivity service. The declared
     * return type is Object, so callers must cast.
     */
    @Override
    public final Object get() {
        return (ConnectivityManager) this.context.getSystemService("connectivity");
    }

    /**
     * Builds a GPP section string from the resolved profile's OT_GPP_SERVER_DATA, or returns ""
     * when there is no usable data. Case 7 uses seven sensitive-data fields; every other type uses
     * eight, through buildSensitiveDataString. Each field is turned into bits by b_2.a, then
     * encoded in a fixed field order.
     */
    public final String buildGppString() throws JSONException {
        switch (this.type) {
            default: {
                String key = "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER");
                Context context = this.context;
                SharedPreferences mCommonUserPref = context.getSharedPreferences(key, 0);
                boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
                String mGppData = "";
                SharedPreferences mNonCmpCmpPref = null;
                SharedPreferences mProfileCmpPref = null;
                boolean multiProfileEnabled;
                if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (useCmpDefaultUser
                        ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                        "OT_ENABLE_MULTI_PROFILE")) {
                    String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                    mProfileCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                            mCommonUserPref, activeProfileId, 0);
                    multiProfileEnabled = true;
                } else if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (com.lansano.otpublishers.headless.cmp.d_2.a
                        ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                        "OT_ENABLE_MULTI_PROFILE")) {
                    String activeProfileId = mCommonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    mNonCmpCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                            mCommonUserPref, activeProfileId, 1);
                    multiProfileEnabled = true;
                } else {
                    multiProfileEnabled = false;
                }

                new com.lansano.otpublishers.headless.Internal.Network.f_2(context, 4);
                // Preference selection uses the same rule as the other methods, so
                // profile-specific GPP server data takes priority when multi-profile is on.
                SharedPreferences mOTTDefaultPref = com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled
                        ? mProfileCmpPref : multiProfileEnabled ? mNonCmpCmpPref : mCommonUserPref;
                String savedGppHeaderData = mOTTDefaultPref.getString("OT_GPP_SERVER_DATA", "");
                JSONObject gppHeaderData = new JSONObject();
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(savedGppHeaderData)) {
                    try {
                        // A parse failure is caught and gppHeaderData stays an empty object, which
                        // then fails the categoryIds test and yields "".
                        gppHeaderData = new JSONObject(savedGppHeaderData);
                    } catch (JSONException e) {
                        c_2.w("GPPStringHandlergetGppData failed :", e, 6, "OneTrust");
                    }
                }

                // getJSONObject throws JSONException when categoryIds holds a non-object value,
                // and that exception leaves the method.
                if (gppHeaderData.has("categoryIds")) {
                    JSONObject consentObjects = gppHeaderData.getJSONObject("categoryIds");
                    JSONObject gppGroupConsentData = new JSONObject();
                    // The general block is optional; without it every optBoolean below reads
                    // false, so the sensitive fields become 0 and MSPA coverage becomes 2.
                    if (gppHeaderData.has("general") && !JsonMapper.isEmptyObject(gppHeaderData.getJSONObject("general"))) {
                        gppGroupConsentData = gppHeaderData.getJSONObject("general");
                    }

                    if (!JsonMapper.isEmptyObject(consentObjects)) {
                        com.lansano.otpublishers.headless.Internal.profile.a_2 mProfileConsentHelper = new com.lansano.otpublishers.headless.Internal.profile.a_2(context, 1);
                        String shareConsentCat1 = consentObjects.optString("salePI");
                        String shareConsentCat2 = consentObjects.optString("targetedAd");
                        // sharingNotice is 1 when the e check passes for either the salePI or the
                        // targetedAd category id, and 0 only when both fail; each of the two
                        // notices that follow checks just its own id.
                        int sharedNotice = mProfileConsentHelper.e(shareConsentCat1) || mProfileConsentHelper.e(shareConsentCat2) ? 1 : 0;
                        int saleOptOutNotice = mProfileConsentHelper.e(consentObjects.optString("salePI")) ? 1 : 0;
                        int targetAdOptOutNotice = mProfileConsentHelper.e(consentObjects.optString("targetedAd")) ? 1 : 0;
                        int mSalePiOptOut = mProfileConsentHelper.a(shareConsentCat1);
                        int mTargetAdOptOut = mProfileConsentHelper.a(shareConsentCat2);
                        int mKnownChildSellApplicable = mProfileConsentHelper.a(consentObjects.optString("knownChildSell"));
                        // The eight sensitive-data values, including geolocation, are built in the
                        // static helper so this branch and any other caller share the same order.
                        StringBuilder sensitiveBitString = buildSensitiveDataString(gppGroupConsentData, consentObjects, mProfileConsentHelper);

                        // MSPA fields: disabled gives covered 2, mode 0, service-provider 0.
                        // Enabled with "Opt-Out" gives covered 1, mode 1, service-provider 2.
                        // Enabled with any other text that a_2.p accepts gives covered 1, mode 2,
                        // service-provider 1.
                        boolean hasMSPAEnabled = gppGroupConsentData.optBoolean("isMSPAEnabled");
                        int isMSPACovered = hasMSPAEnabled ? 1 : 2;
                        int optOutMode = 0;
                        int optOutStatus = 0;
                        if (hasMSPAEnabled) {
                            String optionMode = gppGroupConsentData.optString("mspaOptionMode");
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(optionMode)) {
                                boolean isOptOut = "Opt-Out".equals(optionMode);
                                optOutStatus = !isOptOut ? 1 : 2;
                                optOutMode = isOptOut ? 1 : 2;
                            }
                        }

                        HashMap hashMap = new HashMap<>();
                        // Version is passed to b_2.a with 6 as its second argument, and every
                        // other field with 2.
                        hashMap.put("Version", com.lansano.otpublishers.headless.gpp.b_2.a(1, 6));
                        hashMap.put("sharingNotice", com.lansano.otpublishers.headless.gpp.b_2.a(sharedNotice, 2));
                        hashMap.put("saleOptOutNotice", com.lansano.otpublishers.headless.gpp.b_2.a(saleOptOutNotice, 2));
                        hashMap.put("targetingAdNotice", com.lansano.otpublishers.headless.gpp.b_2.a(targetAdOptOutNotice, 2));
                        hashMap.put("saleOptOut", com.lansano.otpublishers.headless.gpp.b_2.a(mSalePiOptOut, 2));
                        hashMap.put("targetOptOut", com.lansano.otpublishers.headless.gpp.b_2.a(mTargetAdOptOut, 2));
                        hashMap.put("knownChildApplicable", com.lansano.otpublishers.headless.gpp.b_2.a(mKnownChildSellApplicable, 2));
                        hashMap.put("sensitiveDataOptOut", sensitiveBitString.toString());
                        hashMap.put("mspaCovered", com.lansano.otpublishers.headless.gpp.b_2.a(isMSPACovered, 2));
                        hashMap.put("mspaOptOutMode", com.lansano.otpublishers.headless.gpp.b_2.a(optOutMode, 2));
                        hashMap.put("mspaServiceProvMode", com.lansano.otpublishers.headless.gpp.b_2.a(optOutStatus, 2));
                        // The HashMap has no order, so the String array fixes the encoding order;
                        // note that sensitiveDataOptOut comes before knownChildApplicable there,
                        // unlike the put order above.
                        mGppData = com.lansano.otpublishers.headless.gpp.a_2.a(FeedCallbacks.encodeToBitString(hashMap,
                                new String[]{"Version", "sharingNotice", "saleOptOutNotice", "targetingAdNotice",
                                "saleOptOut", "targetOptOut", "sensitiveDataOptOut", "knownChildApplicable",
                                "mspaCovered", "mspaOptOutMode", "mspaServiceProvMode"}));
                    }
                }
                // Returns "" when the stored data is absent, unparseable, lacks categoryIds or has
                // an empty categoryIds object.
                return mGppData;
            }
            case 7: {
                String key = "com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER");
                Context context2 = this.context;
                SharedPreferences mCommonUserPref3 = context2.getSharedPreferences(key, 0);
                boolean useCmpDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
                String mGppData = "";
                SharedPreferences mProfileCmpNonCmpPref = null;
                SharedPreferences mNonCmpCmpPref2 = null;
                boolean multiProfileEnabled2;
                if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (useCmpDefaultUser
                        ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context2, ".OT_CMP_DEFAULT_USER", 0)
                        : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context2, "OTT_DEFAULT_USER", 0)).e(),
                        "OT_ENABLE_MULTI_PROFILE")) {
                    String activeProfileId = mCommonUserPref3.getString("OT_ACTIVE_PROFILE_ID", "");
                    OTLogger.c(3, "OTCMP", "activeprofileId = " + activeProfileId);
                    mNonCmpCmpPref2 = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context2,
                            mCommonUserPref3, activeProfileId, 0);
                    multiProfileEnabled2 = true;
                } else if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(Boolean.FALSE, (com.lansano.otpublishers.headless.cmp.d_2.a
                        ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context2, ".OT_CMP_DEFAULT_USER", 0)
                        : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context2, "OTT_DEFAULT_USER", 0)).e(),
                        "OT_ENABLE_MULTI_PROFILE")) {
                    String activeProfileId = mCommonUserPref3.getString("OT_ACTIVE_PROFILE_ID", "");
                    mProfileCmpNonCmpPref = new com.lansano.otpublishers.headless.Internal.Preferences.a_2(context2,
                            mCommonUserPref3, activeProfileId, 1);
                    multiProfileEnabled2 = true;
                } else {
                    multiProfileEnabled2 = false;
                }

                new com.lansano.otpublishers.headless.Internal.Network.f_2(context2, 4);
                SharedPreferences mOTTDefaultPref2 = com.lansano.otpublishers.headless.cmp.d_2.a && multiProfileEnabled2
                        ? mNonCmpCmpPref2 : multiProfileEnabled2 ? mProfileCmpNonCmpPref : mCommonUserPref3;
                String savedGppHeaderData2 = mOTTDefaultPref2.getString("OT_GPP_SERVER_DATA", "");
                JSONObject gppHeaderData2 = new JSONObject();
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(savedGppHeaderData2)) {
                    try {
                        gppHeaderData2 = new JSONObject(savedGppHeaderData2);
                    } catch (JSONException e) {
                        c_2.w("GPPStringHandlergetGppData failed :", e, 6, "OneTrust");
                    }
                }

                if (gppHeaderData2.has("categoryIds")) {
                    JSONObject consentObjects2 = gppHeaderData2.getJSONObject("categoryIds");
                    JSONObject gppGroupConsentData2 = new JSONObject();
                    if (gppHeaderData2.has("general") && !JsonMapper.isEmptyObject(gppHeaderData2.getJSONObject("general"))) {
                        gppGroupConsentData2 = gppHeaderData2.getJSONObject("general");
                    }

                    if (!JsonMapper.isEmptyObject(consentObjects2)) {
                        com.lansano.otpublishers.headless.Internal.profile.a_2 mProfileConsentHelper2 = new com.lansano.otpublishers.headless.Internal.profile.a_2(context2, 1);
                        String shareConsentCat1 = consentObjects2.optString("salePI");
                        String shareConsentCat2 = consentObjects2.optString("targetedAd");
                        int sharedNotice = mProfileConsentHelper2.e(shareConsentCat1) || mProfileConsentHelper2.e(shareConsentCat2) ? 1 : 0;
                        int saleOptOutNotice = mProfileConsentHelper2.e(consentObjects2.optString("salePI")) ? 1 : 0;
                        int targetAdOptOutNotice = mProfileConsentHelper2.e(consentObjects2.optString("targetedAd")) ? 1 : 0;
                        int mSalePiOptOut = mProfileConsentHelper2.a(shareConsentCat1);
                        int mTargetAdOptOut = mProfileConsentHelper2.a(shareConsentCat2);
                        int mKnownChildSellApplicable = mProfileConsentHelper2.a(consentObjects2.optString("knownChildSell"));
                        int mRace;
                        int mReligion;
                        int mHealth;
                        int mSexualOrientation;
                        int mImmigration;
                        int mGenetic;
                        int mBiometric;
                        // Seven sensitive categories are read here, without geolocation, so
                        // sensitiveDataOptOut holds keys sdp1 to sdp7; all are 0 when
                        // sensitiveDataProcessApplicable is false or absent.
                        if (gppGroupConsentData2.optBoolean("sensitiveDataProcessApplicable")) {
                            mRace = mProfileConsentHelper2.a(consentObjects2.optString("race"));
                            mReligion = mProfileConsentHelper2.a(consentObjects2.optString("religion"));
                            mHealth = mProfileConsentHelper2.a(consentObjects2.optString("health"));
                            mSexualOrientation = mProfileConsentHelper2.a(consentObjects2.optString("sexualOrientation"));
                            mImmigration = mProfileConsentHelper2.a(consentObjects2.optString("immigration"));
                            mGenetic = mProfileConsentHelper2.a(consentObjects2.optString("genetic"));
                            mBiometric = mProfileConsentHelper2.a(consentObjects2.optString("biometric"));
                        } else {
                            mBiometric = 0;
                            mGenetic = 0;
                            mImmigration = 0;
                            mRace = 0;
                            mReligion = 0;
                            mHealth = 0;
                            mSexualOrientation = 0;
                        }
                        HashMap caURlSensitiveDataMap = new HashMap<>();
                        com.bumptech.glide.c_2.f(mRace, caURlSensitiveDataMap, "sdp1", mReligion, "sdp2");
                        com.bumptech.glide.c_2.f(mHealth, caURlSensitiveDataMap, "sdp3", mSexualOrientation, "sdp4");
                        com.bumptech.glide.c_2.f(mImmigration, caURlSensitiveDataMap, "sdp5", mGenetic, "sdp6");
                        // sdp7 has no partner, so it is put directly rather than through the
                        // pairwise f call.
                        caURlSensitiveDataMap.put("sdp7", mBiometric);
                        StringBuilder sensitiveBitString2 = com.lansano.otpublishers.headless.Internal.profile.a_2.b(
                                caURlSensitiveDataMap, new String[]{"sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6", "sdp7"});

                        boolean hasMSPAEnabled = gppGroupConsentData2.optBoolean("isMSPAEnabled");
                        int isMSPACovered = hasMSPAEnabled ? 1 : 2;
                        int optOutMode;
                        int optOutStatus;
                        String optionMode;
                        // The assignment inside the condition reads mspaOptionMode only when MSPA
                        // is enabled; the mode and status pairs are the same as in the default
                        // branch.
                        if (hasMSPAEnabled && !com.lansano.otpublishers.headless.Internal.a_2.p(
                                optionMode = gppGroupConsentData2.optString("mspaOptionMode"))) {
                            boolean isOptOut = "Opt-Out".equals(optionMode);
                            optOutMode = isOptOut ? 1 : 2;
                            optOutStatus = !isOptOut ? 1 : 2;
                        } else {
                            optOutStatus = 0;
                            optOutMode = 0;
                        }
                        HashMap hashMap2 = new HashMap<>();
                        hashMap2.put("Version", com.lansano.otpublishers.headless.gpp.b_2.a(1, 6));
                        hashMap2.put("sharingNotice", com.lansano.otpublishers.headless.gpp.b_2.a(sharedNotice, 2));
                        hashMap2.put("saleOptOutNotice", com.lansano.otpublishers.headless.gpp.b_2.a(saleOptOutNotice, 2));
                        hashMap2.put("targetingAdNotice", com.lansano.otpublishers.headless.gpp.b_2.a(targetAdOptOutNotice, 2));
                        hashMap2.put("saleOptOut", com.lansano.otpublishers.headless.gpp.b_2.a(mSalePiOptOut, 2));
                        hashMap2.put("targetOptOut", com.lansano.otpublishers.headless.gpp.b_2.a(mTargetAdOptOut, 2));
                        hashMap2.put("knownChildApplicable", com.lansano.otpublishers.headless.gpp.b_2.a(mKnownChildSellApplicable, 2));
                        hashMap2.put("sensitiveDataOptOut", sensitiveBitString2.toString());
                        hashMap2.put("mspaCovered", com.lansano.otpublishers.headless.gpp.b_2.a(isMSPACovered, 2));
                        hashMap2.put("mspaOptOutMode", com.lansano.otpublishers.headless.gpp.b_2.a(optOutMode, 2));
                        hashMap2.put("mspaServiceProvMode", com.lansano.otpublishers.headless.gpp.b_2.a(optOutStatus, 2));
                        // Same fixed field order as the default branch; only the length of the
                        // sensitive-data bit string differs.
                        mGppData = com.lansano.otpublishers.headless.gpp.a_2.a(FeedCallbacks.encodeToBitString(hashMap2,
                                new String[]{"Version", "sharingNotice", "saleOptOutNotice", "targetingAdNotice",
                                "saleOptOut", "targetOptOut", "sensitiveDataOptOut", "knownChildApplicable",
                                "mspaCovered", "mspaOptOutMode", "mspaServiceProvMode"}));
                    }
                }
                return mGppData;
            }
        }
    }


    /**
     * Runs the version-gated migrations once per newer version code, and then the type-specific
     * handleUpgradeTask on every call. A failure inside the migration steps is caught, and the
     * version code is then not stored, so the next call tries them again.
     */
    public final void runUpgradeIfNeeded() {
        Context context = this.context;
        SharedPreferences prefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
        // Runs when no version code is stored yet or when the code in the app resource is larger.
        // Long.parseLong here sits outside the try, so a non-numeric resource value throws out of
        // the method.
        if (!prefs.contains("OT_SDK_VERSION_CODE") || Long.parseLong(context.getString(2132018842)) > prefs.getLong("OT_SDK_VERSION_CODE", 0L)) {
            boolean isUseCmpDefaultUser = false;
            try {
                // Upgrade steps run with the CMP default user switched off; it is switched back on afterwards.
                boolean isUseCmpDefaultUser2 = com.lansano.otpublishers.headless.cmp.d_2.a;
                if (isUseCmpDefaultUser2) {
                    com.lansano.otpublishers.headless.cmp.d_2.a = false;
                    isUseCmpDefaultUser = true;
                }

                SharedPreferences defaultPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                long newVersionCode = Long.parseLong(context.getString(2132018842));
                long currentVersionCode = defaultPref.getLong("OT_SDK_VERSION_CODE", 0L);
                // The steps compare the stored code with fixed thresholds. Example: stored
                // 202400000 skips the first two steps, since it is at least 63500 and at least
                // 202310100, then runs migrateGppBackup (below 202402100) and d_2.q (below
                // 202507100).
                if (currentVersionCode < 63500L) {
                    // An absent identifier type counts as 1, so older installs that never stored a
                    // type take this path too.
                    if (1 == defaultPref.getInt("OTT_DATA_SUBJECT_IDENTIFIER_TYPE", 1)) {
                        String dSId = defaultPref.getString("OTT_DATA_SUBJECT_IDENTIFIER", null);
                        // The generic identifier is filled from the data subject identifier only
                        // when none exists, so an earlier value is never overwritten.
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(dSId) && !defaultPref.contains("OT_GENERIC_PROFILE_IDENTIFIER")) {
                            (com.lansano.otpublishers.headless.cmp.d_2.a
                                    ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                    : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0))
                                    .e().edit().putString("OT_GENERIC_PROFILE_IDENTIFIER", dSId).apply();
                        }
                    }
                    // With d_2.a cleared above, createProfileOnUpgrade works on the
                    // OTT_DEFAULT_USER files rather than the ".OT_CMP_DEFAULT_USER" ones.
                    this.createProfileOnUpgrade(defaultPref);
                }

                // The key rename needs both the threshold and the O0 check on the f_2 client; if
                // O0 fails, the stored version code still moves on and the rename is not tried
                // again.
                if (currentVersionCode < 202310100L
                        && new com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1).O0()) {
                    migrateNonStandardStackKeys();
                }

                if (currentVersionCode < 202402100L) {
                    migrateGppBackup(defaultPref);
                }

                // The flag is restored before d_2.q, so that step runs with d_2.a back at its
                // original value, unlike the earlier steps.
                if (isUseCmpDefaultUser) {
                    com.lansano.otpublishers.headless.cmp.d_2.a = true;
                    isUseCmpDefaultUser = false;
                }
                if (currentVersionCode < 202507100L) {
                    com.lansano.otpublishers.headless.cmp.d_2.q(context);
                }
                OTLogger.c(3, "OTSDKUpgrade", "Setting SDK version code = " + newVersionCode);
                // Storing the new code last means an exception in any earlier step leaves the old
                // code, and every gated step is then repeated on the next call.
                defaultPref.edit().putLong("OT_SDK_VERSION_CODE", newVersionCode).apply();

            } catch (Exception e) {
                // Restores the flag only if this method cleared it; the error is then passed to
                // c_2.u and the method goes on to handleUpgradeTask.
                if (isUseCmpDefaultUser) {
                    com.lansano.otpublishers.headless.cmp.d_2.a = true;
                }
                c_2.u("Error on handleSDKUpgradeIfNeeded,Error = ", e, 6, "OTSDKExceptions");
            }
        }
        try {
            // Sits outside the version check, so the type-specific work (file map, Virginia or
            // Colorado string) runs on every call even when no upgrade is due.
            handleUpgradeTask();
        } catch (JSONException e) {
            OTLogger.c(6, "OneTrust", "Error on handling upgrade case for multiprofile file name change.");
        }
    }

    /**
     * Copies OT_GPP_DATA_BACKUP and OT_GPP_IS_ENABLED from defPref into the active profile's
     * OTT_USER_ file. It does nothing without an active profile id. When called from
     * runUpgradeIfNeeded, d_2.a is false, so the id comes from the OTT_DEFAULT_USER c_2 file.
     */
    public final void migrateGppBackup(SharedPreferences defPref) {
        boolean isUseCmpDPref = com.lansano.otpublishers.headless.cmp.d_2.a;
        Context context = this.context;
        SharedPreferences commonUserPref = (isUseCmpDPref
                ? new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e();
        String activeProfileId = commonUserPref.getString("OT_ACTIVE_PROFILE_ID", "");
        if (!com.lansano.otpublishers.headless.Internal.a_2.p(activeProfileId)) {
            // Lowercased the same way as in createProfileOnUpgrade, so both methods resolve the
            // same profile file name.
            String normalizedId = activeProfileId.toLowerCase(Locale.US);
            StringBuilder builder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
            com.lansano.otpublishers.headless.Internal.profile.b_2 nameResolver = new com.lansano.otpublishers.headless.Internal.profile.b_2(context);
            String profileFileName = nameResolver.p(normalizedId);
            SharedPreferences userPref = com.lansano.otpublishers.headless.Internal.Helper.b_2.k(builder,
                    profileFileName == null ? nameResolver.o() : profileFileName, context, 0);
            SharedPreferences.Editor editor = userPref.edit();
            boolean hasDataToBackup = false;

            // A key is copied only when the source has it and the profile file does not, so values
            // already set in the profile are never overwritten.
            if (defPref.contains("OT_GPP_DATA_BACKUP") && !userPref.contains("OT_GPP_DATA_BACKUP")) {
                String gppBackupData = defPref.getString("OT_GPP_DATA_BACKUP", "");
                editor.putString("OT_GPP_DATA_BACKUP", gppBackupData);
                hasDataToBackup = true;
            }
            if (defPref.contains("OT_GPP_IS_ENABLED") && !userPref.contains("OT_GPP_IS_ENABLED")) {
                boolean isGppEnabled = defPref.getBoolean("OT_GPP_IS_ENABLED", false);
                editor.putBoolean("OT_GPP_IS_ENABLED", isGppEnabled);
                hasDataToBackup = true;
            }

            // Applies only when at least one key was copied, which avoids an empty write.
            if (hasDataToBackup) {
                editor.apply();
            }
        }
    }


    /**
     * Renames two integer keys in the default SharedPreferences, UseNonStandardStacks to
     * UseNonStandardTexts, for the TCF key and its GPP counterpart, keeping their values. Each
     * rename happens only when the old key exists, so a second run changes nothing.
     */
    public final void migrateNonStandardStackKeys() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        if (sharedPreferences.contains("IABTCF_UseNonStandardStacks")) {
            OTLogger.c(3, "UpgradeHelper", "Migrating IABTCF_USENONSTANDARDSTACKS - > IABTCF_USENONSTANDARDTEXTS");
            // getInt on Android throws ClassCastException when the stored value is not an int; the
            // catch in runUpgradeIfNeeded would then stop the remaining steps.
            int nonStandardTextsValue = sharedPreferences.getInt("IABTCF_UseNonStandardStacks", 0);
            sharedEditor.remove("IABTCF_UseNonStandardStacks");
            sharedEditor.putInt("IABTCF_UseNonStandardTexts", nonStandardTextsValue);
            sharedEditor.apply();
        }

        if (sharedPreferences.contains("IABGPP_TCFEU2_UseNonStandardStacks")) {
            OTLogger.c(3, "UpgradeHelper", "Migrating IAB_GPP_USENONSTANDARDSTACKS - > IAB_GPP_USENONSTANDARDTEXTS");
            int gppNonStandardTextsValue = sharedPreferences.getInt("IABGPP_TCFEU2_UseNonStandardStacks", 0);
            sharedEditor.remove("IABGPP_TCFEU2_UseNonStandardStacks");
            sharedEditor.putInt("IABGPP_TCFEU2_UseNonStandardTexts", gppNonStandardTextsValue);
            // Both blocks use the same editor, so this apply also writes anything still pending
            // from the first block.
            sharedEditor.apply();
        }
    }

    /**
     * Returns the bit string that a_2.b builds from eight sensitive-data values under keys sdp1 to
     * sdp8, in that order. Each value comes from the helper's a check on the matching category id,
     * or is 0 for all eight when sensitiveDataProcessApplicable is false or absent.
     */
    public static StringBuilder buildSensitiveDataString(JSONObject generalConsentObject, JSONObject categoryJsonObject,
            com.lansano.otpublishers.headless.Internal.profile.a_2 mProfileConsentHelper) throws JSONException {
        int mRace;
        int mReligion;
        int mHealth;
        int mSexualOrientation;
        int mImmigration;
        int mGenetic;
        int mBiometric;
        int mGeolocation;
        if (generalConsentObject.optBoolean("sensitiveDataProcessApplicable")) {
            mRace = mProfileConsentHelper.a(categoryJsonObject.optString("race"));
            mReligion = mProfileConsentHelper.a(categoryJsonObject.optString("religion"));
            mHealth = mProfileConsentHelper.a(categoryJsonObject.optString("health"));
            mSexualOrientation = mProfileConsentHelper.a(categoryJsonObject.optString("sexualOrientation"));
            mImmigration = mProfileConsentHelper.a(categoryJsonObject.optString("immigration"));
            mGenetic = mProfileConsentHelper.a(categoryJsonObject.optString("genetic"));
            mBiometric = mProfileConsentHelper.a(categoryJsonObject.optString("biometric"));
            mGeolocation = mProfileConsentHelper.a(categoryJsonObject.optString("geolocation"));
        } else {
            mRace = 0;
            mGeolocation = 0;
            mReligion = 0;
            mHealth = 0;
            mSexualOrientation = 0;
            mImmigration = 0;
            mGenetic = 0;
            mBiometric = 0;
        }

        HashMap caURlSensitiveDataMap = new HashMap<>();
        // Values are handed to f in pairs with their keys, from sdp1/sdp2 through sdp7/sdp8.
        com.bumptech.glide.c_2.f(mRace, caURlSensitiveDataMap, "sdp1", mReligion, "sdp2");
        com.bumptech.glide.c_2.f(mHealth, caURlSensitiveDataMap, "sdp3", mSexualOrientation, "sdp4");
        com.bumptech.glide.c_2.f(mImmigration, caURlSensitiveDataMap, "sdp5", mGenetic, "sdp6");
        com.bumptech.glide.c_2.f(mBiometric, caURlSensitiveDataMap, "sdp7", mGeolocation, "sdp8");
        // The String array fixes the order of the bits, since a HashMap keeps none.
        StringBuilder sensitiveBitString = com.lansano.otpublishers.headless.Internal.profile.a_2.b(caURlSensitiveDataMap,
                new String[]{"sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6", "sdp7", "sdp8"});
        return sensitiveBitString;
    }

    /**
     * Never returns null. Without the key, or when reading it fails, the fresh ButtonProperty comes back with
     * text unset.
     */
    public static ButtonProperty getButtonProperty(String key, JSONObject json) {
        ButtonProperty buttonProperty = new ButtonProperty();
        try {
            if (json.has(key)) {
                buttonProperty.text = json.getString(key);
                return buttonProperty;
            }
        } catch (JSONException e) {
            c_2.w("Error in parsing button property :", e, 6, "OneTrust");
        }
        return buttonProperty;
    }

    /**
     * For each id in the parsed status string, copies its status into the result when a matching
     * cookie group or subgroup is found, then adds always-active groups. A malformed status string
     * throws JSONException out of the method. An empty status object gives "{}", with no
     * always-active groups added, because that call sits inside the loop.
     */
    public final String mapConsentedGroups(JSONArray groupsData, String consentedGroupStatus) throws JSONException {
        JSONObject consentedGroupStatusObject = new JSONObject(consentedGroupStatus);
        OTLogger.c(3, "WebviewConsentHelper", "OTSDK consented group and status = " + consentedGroupStatus);
        JSONObject requiredConsentedGroupStatusObj = new JSONObject();
        Iterator<String> iterator = consentedGroupStatusObject.keys();
        while (iterator.hasNext()) {
            String id = iterator.next();
            try {
                Object status = consentedGroupStatusObject.get(id);
                for (int i = 0; i < groupsData.length(); i++) {
                    JSONObject groupObject = groupsData.getJSONObject(i);
                    boolean isSubgroupsAvail = groupObject.has("SubGroups");
                    // A group with SubGroups is tested itself and then each subgroup, so an id can
                    // match either a parent or a child.
                    if (isSubgroupsAvail) {
                        JSONArray subgroupData = groupObject.getJSONArray("SubGroups");
                        putIfCookieGroup(requiredConsentedGroupStatusObj, id, status, groupObject);
                        for (int j = 0; j < subgroupData.length(); j++) {
                            JSONObject subgroupObject = subgroupData.getJSONObject(j);
                            putIfCookieGroup(requiredConsentedGroupStatusObj, id, status, subgroupObject);
                        }
                    } else {
                        putIfCookieGroup(requiredConsentedGroupStatusObj, id, status, groupObject);
                    }
                }
                // Runs once per status id; the result is the same each time, since it only sets
                // always-active ids to 1, but it also overwrites any status copied for such an id.
                addAlwaysActiveGroups(requiredConsentedGroupStatusObj);
            } catch (JSONException e) {
                c_2.w("Error on parsing. Error msg = ", e, 6, "WebviewConsentHelper");
            }
        }
        return requiredConsentedGroupStatusObj.toString();
    }

    /**
     * Copies every entry of status except keys starting with ISF2V2, ISP2V2, IAB2V2_ or IFE2V2,
     * and returns the result as a JSON string. Example: {"C1":1,"IAB2V2_1":0} gives {"C1":1}.
     */
    public static String filterConsentKeys(JSONObject status) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        Iterator<String> iterator = status.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = status.get(key);
            if (!key.startsWith("ISF2V2") && !key.startsWith("ISP2V2") && !key.startsWith("IAB2V2_")
                    && !key.startsWith("IFE2V2")) {
                jsonObj.put(key, value);
            }
        }
        return jsonObj.toString();
    }

    /**
     * Adds id with its status only when the group's CustomGroupId equals id, its Type is exactly
     * "COOKIE" and IsIabPurpose is false.
     */
    public static void putIfCookieGroup(JSONObject obj, String id, Object status, JSONObject groupObject) throws JSONException {
        if (id.equals(groupObject.optString("CustomGroupId", ""))) {
            // getString and getBoolean throw when Type or IsIabPurpose is missing, but only after
            // the id has matched, so groups that do not match are never checked for these keys.
            if ("COOKIE".equals(groupObject.getString("Type"))) {
                if (!groupObject.getBoolean("IsIabPurpose")) {
                    obj.put(id, status);
                }
            }
        }
    }

    public static int classifyUrl(String url) {
        if (url.startsWith("//")) {
            return 3;
        }
        if (url.startsWith("http://")) {
            return 3;
        }
        if (url.startsWith("https://")) {
            return 3;
        }
        if (!url.contains("file:") && !url.contains("cache")) {
            return 1;
        }
        return 2;
    }


}
