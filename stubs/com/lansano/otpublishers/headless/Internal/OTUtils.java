// Stand-in for a helper of the consent SDK (not served): the checks and stored values that the
// app's copy of the SDK's screens calls. Only the members those callers use.
package com.lansano.otpublishers.headless.Internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class OTUtils {

    /** The SDK's own preferences file, where it keeps the version code of its stored data. */
    private static final String DEFAULT_USER_PREFERENCES =
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER";

    private OTUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True on a television, where the SDK's screens use their TV theme. */
    public static boolean isTvDevice(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** The time of a consent as a date, with the time of day when {@code withTime}, in {@code zone}. */
    public static String formatDate(long timestamp, boolean withTime, TimeZone zone) {
        DateFormat format = withTime
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(zone);
        return format.format(new Date(timestamp));
    }

    /** The version code of the SDK data stored on this device; 0 when none is stored. */
    public static long getVersionCode(Context context) {
        return context.getSharedPreferences(DEFAULT_USER_PREFERENCES, Context.MODE_PRIVATE)
                .getLong("OT_SDK_VERSION_CODE", 0L);
    }

    public static void setVersionCode(long code, Context context) {
        context.getSharedPreferences(DEFAULT_USER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putLong("OT_SDK_VERSION_CODE", code).apply();
    }

    /** Whether the app may read the advertising id (it holds the permission for it). */
    public static boolean isAdvertisingAllowed(Context context) {
        return context.checkCallingOrSelfPermission("com.google.android.gms.permission.AD_ID")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes a profile's region, country and API version with {@code editor} (applied by the
     * caller) and returns the start parameters of that profile, with the stored UI theme if any.
     */
    public static OTSdkParams saveAndGetSDKParams(SharedPreferences profile, SharedPreferences.Editor editor,
            String regionCode, String countryCode, String apiVersion) {
        editor.putString("OTT_REGION_CODE", regionCode);
        editor.putString("OTT_COUNTRY_CODE", countryCode);
        editor.putString("OTT_SDK_API_VERSION", apiVersion);
        return OTSdkParams.SdkParamsBuilder.newInstance()
                .shouldCreateProfile(profile.getString("OT_ACTIVE_PROFILE_ID", null))
                .build();
    }
}
