/*
 * Times a community digest prompt by app opens kept in default SharedPreferences. trackOpen counts
 * opens while the prompt is enabled. isNeedToShow wants at least one open before any postponement
 * and at least 10 after one. postpone zeroes the open count and raises the repeat count until it
 * reaches 2; after that the next postpone disables the prompt, and reset removes all three keys to
 * start over.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class CommunityDigestPrompt implements Prompt {
    private static final String KEY_ENABLED = "cdp_prompt_enabled";

    private static final String KEY_OPEN_COUNT = "cdp_prompt_open_count";

    private static final String KEY_REPEAT_COUNT = "cdp_prompt_repeat_count";

    private static final int OPEN_COUNT = 10;
    private static final int REPEAT_COUNT = 2;

    public final SharedPreferences preferences;

    public CommunityDigestPrompt(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isNeedToShow() {
        boolean need = isPromptEnabled();
        if (need) {
            int openCount = preferences.getInt(KEY_OPEN_COUNT, 0);
            int repeatCount = preferences.getInt(KEY_REPEAT_COUNT, 0);
            // After the first postpone, repeatCount is 1 and openCount is 0, so ten more trackOpen
            // calls are needed before the prompt shows again.
            need = repeatCount != 0 ? openCount >= OPEN_COUNT : openCount > 0;
        }
        return need;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void reset() {
        preferences.edit()
                .remove(KEY_ENABLED)
                .remove(KEY_OPEN_COUNT)
                .remove(KEY_REPEAT_COUNT)
                .apply();
    }

    @Override
    public void trackAppLaunches() {
        // Do Nothing
    }

    @Override
    public void trackDay() {
        // Do Nothing
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommunityDigestPrompt{");
        if (isPromptEnabled()) {
            // isNeedToShow only reads preferences, so calling it from toString changes nothing.
            sb.append(" NeedToShow=").append(isNeedToShow())
                    .append(", opens count=").append(preferences.getInt(KEY_OPEN_COUNT, 0))
                    .append(", repeat count=").append(preferences.getInt(KEY_REPEAT_COUNT, 0));
        } else {
            sb.append("DISABLED");
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Postpones the prompt
     */
    public void postpone() {
        int repeatCount = preferences.getInt(KEY_REPEAT_COUNT, 0);

        // Once repeatCount has reached 2, that is after two postponements, the third postpone
        // disables the prompt instead of counting.
        if (repeatCount >= REPEAT_COUNT) {
            disable();
        } else {
            preferences.edit()
                    .putInt(KEY_OPEN_COUNT, 0)
                    .putInt(KEY_REPEAT_COUNT, repeatCount + 1)
                    .apply();
        }
    }

    /**
     * Disables the prompt
     */
    public void disable() {
        preferences.edit()
                .putBoolean(KEY_ENABLED, false)
                .apply();
    }

    public void trackOpen() {
        // Opens stop counting once the prompt is disabled, and the counts stay as they were until
        // reset.
        if (isPromptEnabled()) {
            int openCount = preferences.getInt(KEY_OPEN_COUNT, 0);
            preferences.edit()
                    .putInt(KEY_OPEN_COUNT, openCount + 1)
                    .apply();
        }
    }

    public final boolean isPromptEnabled() {
        return preferences.getBoolean(KEY_ENABLED, true);
    }
}
