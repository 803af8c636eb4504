/*
 * Holds prompts in a fixed priority order and picks the first one that wants to show.
 * getFirstToShow still asks every prompt, and resets those that also want to show but come later.
 * get finds a prompt by its type, and the tracking methods forward launches and days to every
 * prompt. allowPrompts can block selection entirely.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.preference.PreferenceManager;

public class PromptsManager {

    @NonNull
    public final Prompt[] prompts;
    @NonNull
    public final SparseArrayCompat<Prompt> promptsByType;
    public boolean allowPrompts = true;

    public PromptsManager(@NonNull Prompt... prompts) {
        this.prompts = prompts;
        // If two prompts share a type, the later one replaces the earlier one in this map, but
        // both stay in the array.
        promptsByType = new SparseArrayCompat<>(prompts.length);
        for (Prompt prompt : prompts) {
            promptsByType.put(prompt.getType(), prompt);
        }
    }

    @NonNull
    public static PromptsManager getInstance(@NonNull Context context) {
        // PostalAddressPrompt gets the application context, while the other prompts get the
        // context passed in.
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Array order is priority order: getFirstToShow returns the earliest prompt that wants to
        // show.
        Prompt[] prompts = {
                new BrandRefreshPrompt(context, preferences),
                new WelcomeBackPrompt(context, preferences),
                new LocalModePrompt(context),
                new BabyModeEduMomentPrompt(context),
                new BabyModeYourDueDatePrompt(context),
                new BabyModeHardStopMessagePrompt(context),
                new ConsentPrompt(context),
                new IntelligentReviewPrompt(context, preferences),
                new PostalAddressPrompt(appContext),
                new InAppMessagingPrompt()
        };
        return getInstance(prompts);
    }

    @NonNull
    public static PromptsManager getInstance(@NonNull Prompt... prompts) {
        return new PromptsManager(prompts);
    }

    @Nullable
    public Prompt getFirstToShow() {
        Prompt res = null;

        // With prompts blocked, null is returned before any prompt is asked, so no prompt state
        // changes.
        if (!allowPrompts) {
            return res;
        }

        // Every prompt is asked even after a winner is found, because some record state inside
        // isNeedToShow.
        for (Prompt p : prompts) {
            if (p.isNeedToShow()) {
                if (allowPrompts) {
                    if (res == null) {
                        res = p;
                    } else {
                        // Later prompts that also want to show are reset, rather than skipped,
                        // after the first one wins.
                        p.reset();
                    }
                }
            }
        }

        return res;
    }

    /**
     * Unchecked cast: asking for the wrong T fails with ClassCastException at the caller, and a
     * type that is not registered returns null.
     */
    public <T extends Prompt> T get(@Prompt.Type int type) {
        @SuppressWarnings("unchecked")
        T prompt = (T) promptsByType.get(type);
        return prompt;
    }

    public void setAllowPrompts(boolean val) {
        allowPrompts = val;
    }

    public void trackAppLaunches() {
        for (Prompt p : prompts) {
            p.trackAppLaunches();
        }
    }

    public void trackDay() {
        for (Prompt p : prompts) {
            p.trackDay();
        }
    }
}
