/*
 * Tracks the app's version code across launches in the default preferences, using an old and a
 * current slot. updateVersions fills both slots on the first run. When the installed code differs
 * from the current slot, it moves the current value to old and stores the new code.
 * getAppVersionState then compares the old slot with the installed code, giving INSTALLED, UPGRADE
 * or DOWNGRADE.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.zennezo.commons.utils.CompatibilityUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AppVersionUtils {

    public static final int NO_VERSION_CODE = -1;

    public static final int INSTALLED = 1;
    public static final int UPGRADE = 127;
    public static final int DOWNGRADE = -UPGRADE;

    private static final String VER_OLD_VERSION = "ver_old_version";
    private static final String VER_CURRENT_VERSION = "ver_current_version";

    public static int getAppVersionCode(@NonNull Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = AppVersionUtils.getVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException ignore) {
            // Ignore
        }
        // 0 when the package lookup fails.
        return versionCode;
    }

    /** Compare old vs current versions */
    public static int getAppVersionState(@NonNull Context context) {
        // With old 5 and installed 7 this gives UPGRADE. The old slot changes only when the
        // version changes again, so later launches at 7 keep reporting UPGRADE. Before any
        // updateVersions the old slot is -1, so any non-negative code reads as UPGRADE.
        SharedPreferences sp = getDefaultPreferences(context);
        int oldVersionCode = getOldVersion(sp);
        int versionCode = getAppVersionCode(context);
        return oldVersionCode == versionCode ? INSTALLED : (oldVersionCode < versionCode ? UPGRADE : DOWNGRADE);
    }

    public static SharedPreferences getDefaultPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getOldVersion(@NonNull SharedPreferences sp) {
        return sp.getInt(VER_OLD_VERSION, NO_VERSION_CODE);
    }

    public static int getCurrentVersion(@NonNull SharedPreferences sp) {
        return sp.getInt(VER_CURRENT_VERSION, NO_VERSION_CODE);
    }

    public static void putCurrentVersion(@NonNull SharedPreferences.Editor editor, int value) {
        editor.putInt(VER_CURRENT_VERSION, value);
    }

    public static void putOldVersion(@NonNull SharedPreferences.Editor editor, int value) {
        editor.putInt(VER_OLD_VERSION, value);
    }

    public static void updateVersions(@NonNull Context context) {
        SharedPreferences sp = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        boolean update = false;
        int versionCode = getAppVersionCode(context);
        int oldVersion = getOldVersion(sp);
        // On the first run both slots end up at the installed code, so the state reads INSTALLED.
        if (oldVersion == NO_VERSION_CODE) {
            putOldVersion(editor, versionCode);
            update = true;
        }
        int currentVersion = getCurrentVersion(sp);
        if (currentVersion == NO_VERSION_CODE) {
            putCurrentVersion(editor, versionCode);
            // Updating the local copy keeps the check below from treating a first run as a version
            // change.
            currentVersion = versionCode;
            update = true;
        }
        if (currentVersion != versionCode) {
            putOldVersion(editor, currentVersion);
            putCurrentVersion(editor, versionCode);
            update = true;
        }
        if (update) {
            // Preferences are written only when a slot changed.
            editor.apply();
        }
    }

    public static int getVersionCode(@NonNull PackageInfo packageInfo) {
        if (CompatibilityUtils.HAS_PIE) {
            // Masking keeps the low 31 bits of the long code, so the result is a non-negative int.
            return (int) (packageInfo.getLongVersionCode() & 0x7FFFFFFF);
        }
        return packageInfo.versionCode;
    }
}
