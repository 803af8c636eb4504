/*
 * Gates a community notifications prompt on the user's own community activity. isNeedToShow
 * requires an authorized user per UserDataCache and a combined count of created discussions and
 * posted replies. The count must reach 1 while the initial stage is on, or 5 once only the repeat
 * stage is on. postpone turns off the current stage and zeroes both counters: the first postpone
 * moves to the repeat stage and the second ends both. disable ends both stages at once, and reset
 * removes all stored state.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.community.UserDataCache;

public class CommunityNotificationsPrompt implements Prompt {

    private static final String KEY_ENABLED_INITIAL = "cnp_prompt_enabled_initial";

    private static final String KEY_ENABLED_REPEAT = "cnp_prompt_enabled_repeat";

    private static final String KEY_REPLIES_POSTED = "cnp_replies_posted";

    private static final String KEY_DISCUSSIONS_CREATED = "cnp_discussions_created";

    private static final int REGULAR_REPEAT_REPLIES_THRESHOLD = 5;
    private static final int INITIAL_REPEAT_REPLIES_THRESHOLD = 1;

    public final Context context;
    public final SharedPreferences preferences;

    public CommunityNotificationsPrompt(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public boolean isNeedToShow() {
        final UserDataCache udc = UserDataCache.from(AccountManagerHelper.getAccountInfo(context));
        boolean need = udc.isAuthorized();
        if (!need) {
            return need;
        }
        int threshold = -1;
        // Both flags are true by default and the initial stage is checked first, so a new user
        // needs only one action.
        if (isInitialEnabled()) {
            threshold = INITIAL_REPEAT_REPLIES_THRESHOLD;
        } else if (isRepeatEnabled()) {
            threshold = REGULAR_REPEAT_REPLIES_THRESHOLD;
        }
        // -1 means both stages are off, so no count can make the prompt show.
        return threshold != -1 && getUserActionsCount() >= threshold;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void reset() {
        preferences.edit()
                .remove(KEY_ENABLED_INITIAL)
                .remove(KEY_ENABLED_REPEAT)
                .remove(KEY_REPLIES_POSTED)
                .remove(KEY_DISCUSSIONS_CREATED).apply();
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
        sb.append("CommunityNotificationsPrompt{");
        // isNeedToShow looks up account info, so toString does that lookup too.
        sb.append("NeedToShow=").append(isNeedToShow());
        sb.append(", EnabledInitial=").append(isInitialEnabled());
        sb.append(", EnabledRepeat=").append(isRepeatEnabled());
        sb.append(", UserActionsCount=").append(getUserActionsCount());
        sb.append("}");
        return sb.toString();
    }

    public boolean isEnabled() {
        return isInitialEnabled() || isRepeatEnabled();
    }

    /**
     * Disables the prompt
     */
    public void disable() {
        preferences.edit()
                .putBoolean(KEY_ENABLED_INITIAL, false)
                .putBoolean(KEY_ENABLED_REPEAT, false)
                .apply();
    }

    /**
     * Postpones the prompt
     */
    public void postpone() {
        String key = null;

        // Each call turns off one stage, initial before repeat. When both are already off, nothing
        // is written and the counters keep their values.
        if (isInitialEnabled()) {
            key = KEY_ENABLED_INITIAL;
        } else if (isRepeatEnabled()) {
            key = KEY_ENABLED_REPEAT;
        }

        if (key != null) {
            preferences.edit()
                    .putBoolean(key, false)
                    .putInt(KEY_DISCUSSIONS_CREATED, 0)
                    .putInt(KEY_REPLIES_POSTED, 0)
                    .apply();
        }
    }

    public void trackDiscussion() {
        incrementCounter(KEY_DISCUSSIONS_CREATED);
    }

    public void trackReply() {
        incrementCounter(KEY_REPLIES_POSTED);
    }

    /**
     * Counting stops once both stages are off, so activity after disable does not count toward a
     * later prompt.
     */
    public final void incrementCounter(String key) {
        if (!isEnabled()) {
            return;
        }

        int v = preferences.getInt(key, 0);
        preferences.edit().putInt(key, v + 1).apply();
    }

    /**
     * Discussions and replies weigh the same, so three replies and two discussions give 5.
     */
    public final int getUserActionsCount() {
        return preferences.getInt(KEY_DISCUSSIONS_CREATED, 0) + preferences.getInt(KEY_REPLIES_POSTED, 0);
    }

    public final boolean isInitialEnabled() {
        return preferences.getBoolean(KEY_ENABLED_INITIAL, true);
    }

    public final boolean isRepeatEnabled() {
        return preferences.getBoolean(KEY_ENABLED_REPEAT, true);
    }
}
