// Stand-in for the consent SDK's profile resolver (not served): the name of a consent profile's
// preferences file, read from the id -> file-name map that the SDK's upgrade step stores as JSON
// under OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP (see consent.webview.WebviewConsentHelper, case 5; the
// CMP migration copies it to the CMP default user file). Only the members the app's copy of the SDK
// calls: p (a profile id's file name), o (the default profile's file name), b (back to that profile).
package com.lansano.otpublishers.headless.Internal.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Preferences.c_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {

    private static final String FILE_MAP = "OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP";
    private static final String GENERIC_PROFILE_ID = "OT_GENERIC_PROFILE_IDENTIFIER";

    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The file holding the map: the default user's, or its copy in the CMP default user's. */
    private String fileMap() {
        String map = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0).getString(FILE_MAP, null);
        if ((map == null || map.isEmpty()) && com.lansano.otpublishers.headless.cmp.d_2.a) {
            map = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0).getString(FILE_MAP, null);
        }
        return map;
    }

    /** The common user's preferences (the same choice as the callers), with the profile ids. */
    private SharedPreferences commonUser() {
        return (com.lansano.otpublishers.headless.cmp.d_2.a
                ? new c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                : new c_2(context, "OTT_DEFAULT_USER", 0)).e();
    }

    /**
     * The preferences file name recorded for {@code profileId}, or null when the id is empty, no
     * map is stored, the map is malformed or it has no entry for the id.
     */
    public String p(String profileId) {
        if (profileId == null || profileId.isEmpty()) {
            return null;
        }
        String map = fileMap();
        if (map == null || map.isEmpty()) {
            return null;
        }
        try {
            JSONObject fileNames = new JSONObject(map);
            return fileNames.has(profileId) ? fileNames.getString(profileId) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The default profile's file name, used where the active id has no mapped name: the name
     * mapped for the generic profile id (the id the SDK makes the active one when none is set),
     * else that id itself, else an empty name.
     */
    public String o() {
        String genericId = commonUser().getString(GENERIC_PROFILE_ID, null);
        String fileName = p(genericId);
        if (fileName != null) {
            return fileName;
        }
        return genericId != null ? genericId : "";
    }

    /**
     * Makes the default (generic) profile the active one again, after a profile's data could not
     * be fetched.
     */
    public void b() {
        SharedPreferences preferences = commonUser();
        String genericId = preferences.getString(GENERIC_PROFILE_ID, null);
        if (genericId != null && !genericId.isEmpty()) {
            preferences.edit().putString("OT_ACTIVE_PROFILE_ID", genericId).apply();
        }
    }
}
