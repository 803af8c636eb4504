// Stand-in for a utility class of the consent SDK (not served): the text check, the
// "is this SDK screen already showing" check, the stored TCF string and the saved purpose statuses
// that the app's copy of the SDK calls. Only the members those callers use.
package com.lansano.otpublishers.headless.Internal;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {

    /** The shared instance the SDK's callers take before using the helpers. */
    public static final a_2 a_5 = new a_2();

    private a_2() {
    }

    /**
     * The saved consent status of every purpose the SDK knows, as JSON text {"id":status}
     * (1 given, 0 refused, -1 not asked); "{}" when none is known.
     */
    public static String k(Context context) {
        OTPublishersHeadlessSDK sdk = new OTPublishersHeadlessSDK(context);
        JSONObject statuses = new JSONObject();
        try {
            JSONArray groups = sdk.getLegacyPreferenceCenterData().getJSONArray("Groups");
            for (int i = 0; i < groups.length(); i++) {
                String id = groups.getJSONObject(i).getString("CustomGroupId");
                statuses.put(id, sdk.getConsentStatusForGroupId(id));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return statuses.toString();
    }

    /**
     * True for null or empty text.
     */
    public static boolean p(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * True when the activity already shows the SDK screen added under the given tag.
     */
    public static boolean i(FragmentActivity activity, String tag) {
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * The TCF consent string stored under the IAB key, or "" when none is stored.
     */
    @SuppressWarnings("deprecation")
    public static String l(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", "");
    }
}
