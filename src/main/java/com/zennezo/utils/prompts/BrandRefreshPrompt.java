/*
 * Decides whether to show a brand refresh prompt, using a stored flag and version checks from
 * AppVersionUtils. isNeedToShow computes its answer and then calls disable on every call. After
 * the first check the flag therefore reads false, and later calls return false.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zennezo.utils.AppVersionUtils;

public class BrandRefreshPrompt implements Prompt {

    private static final String KEY_SHOWED = "brand_refresh_prompt_showed";

    public final Context context;
    public final SharedPreferences preferences;

    public BrandRefreshPrompt(Context context, SharedPreferences prefs) {
        this.context = context;
        this.preferences = prefs;
    }

    @Override
    public boolean isNeedToShow() {
        // The flag is read before disable writes false, so only the first call can return true.
        final boolean val = isPromptShown()
                && AppVersionUtils.getAppVersionState(context) == 127
                && AppVersionUtils.getOldVersion(preferences) < 212;

        disable(preferences);

        return val;
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public void reset() {
        // Do Nothing
    }


    @Override
    public void trackAppLaunches() {
        // Do Nothing
    }

    @Override
    public void trackDay() {
        // Do Nothing
    }

    public final boolean isPromptShown() {
        return preferences.getBoolean(KEY_SHOWED, true);
    }

    /**
     * Static so callers holding only the preferences can turn the prompt off; it writes false to
     * the flag that isPromptShown reads as true when unset.
     */
    public static void disable(@NonNull SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SHOWED, false);
        editor.apply();
    }
}
