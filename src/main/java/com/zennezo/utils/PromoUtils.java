/*
 * Counts app launches separately for each promo type in the default SharedPreferences.
 * trackAppLaunch sets every type's consumed flag to false. consumeAppLaunch then adds one to that
 * type's launch count and sets the flag back, so several calls between two trackAppLaunch calls
 * count once. getAppLaunchesCount reads the count, and getCardBackground turns it into one of
 * three cycling backgrounds through getModuleIndex.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.zennezo.WTEPreferences;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PromoUtils {
    public static final int TYPE_HEALING = 0;
    public static final int TYPE_TRYING_TO_CONCEIVE = 1;

    public static void consumeAppLaunch(@NonNull Context context, @Type int type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String flagConsumedKey = WTEPreferences.HealingPromoModule.getKeyFlagConsumed(type);
        // The default true means a type whose flag was never cleared by trackAppLaunch is not
        // counted.
        boolean flagConsumed = prefs.getBoolean(flagConsumedKey, true);
        if (!flagConsumed) {
            String appLaunchesKey = WTEPreferences.HealingPromoModule.getKeyAppLaunches(type);
            int appLaunches = prefs.getInt(appLaunchesKey, 0);
            prefs.edit()
                    .putInt(appLaunchesKey, appLaunches + 1)
                    .putBoolean(flagConsumedKey, true)
                    .apply();
        }
    }

    public static int getAppLaunchesCount(@NonNull Context context, @Type int type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String appLaunchesKey = WTEPreferences.HealingPromoModule.getKeyAppLaunches(type);
        // An unstored count reads as 1 here, while consumeAppLaunch starts from 0, so the count
        // reads 1 both before and after the first consumed launch.
        return prefs.getInt(appLaunchesKey, 1);
    }

    public static void trackAppLaunch(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Iterates TYPES, so a type missing from that array is never reset and never counted.
        for (@Type int type : TYPES) {
            String key = WTEPreferences.HealingPromoModule.getKeyFlagConsumed(type);
            editor.putBoolean(key, false);
        }
        editor.apply();
    }

    @DrawableRes
    public static int getCardBackground(int appLaunchesCount) {
        // Counts 1, 2, 3, 4 give indexes 0, 1, 2, 0 and so backgrounds bg1, bg2, bg3, bg1.
        switch (getModuleIndex(appLaunchesCount, 3)) {
            case 1: return R.drawable.community_promo_module_bg2;
            case 2: return R.drawable.community_promo_module_bg3;
            case 0:
            default:
                break;
        }
        return R.drawable.community_promo_module_bg1;
    }

    public static int getModuleIndex(int appLaunchesCount, int divisor) {
        // Subtracting one makes count 1 map to index 0. A count of 0 gives -1 % 3 = -1, flipped to
        // 1; a divisor of 0 throws ArithmeticException.
        int index = (appLaunchesCount - 1) % divisor;
        if (index < 0) {
            index = -index;
        }
        return index;
    }

    public final static int[] TYPES = new int[] {
            TYPE_HEALING, TYPE_TRYING_TO_CONCEIVE
    };

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ TYPE_HEALING, TYPE_TRYING_TO_CONCEIVE })
    public @interface Type {}
}
