/*
 * Lets Firebase In-App Messaging run at most once per app session. isNeedToShow both checks and
 * sets a SessionStorage flag, so the first call in a session returns true and later ones return
 * false until reset removes the flag. display fires an in-app messaging trigger event through
 * FirebaseInAppMessaging.
 */
package com.zennezo.utils.prompts;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.zennezo.utils.SessionStorage;

public class InAppMessagingPrompt implements Prompt {

    /**
     * The class-name prefix keeps this key apart from other SessionStorage entries.
     */
    public static final String KEY_PREFIX
            = InAppMessagingPrompt.class.getName().concat(".FIAM");

    public static final String KEY_IS_SHOWN
            = KEY_PREFIX.concat(".IS_SHOWN");

    /**
     * @return {@code true} in case Firebase In-App Messaging hasn't been shown for
     * the current app session, {@code false} otherwise.
     */
    @Override
    public boolean isNeedToShow() {
        final SessionStorage ss = SessionStorage.getInstance();
        // A missing value is not Boolean.TRUE, so it counts as not shown.
        final boolean isShown = Boolean.TRUE.equals(ss.get(KEY_IS_SHOWN));
        final boolean val = !isShown;
        if (val) {
            // The flag is set during the check itself, so a caller that asks but then does not
            // display still uses up the session's chance.
            ss.set(KEY_IS_SHOWN, Boolean.TRUE);
        }
        return val;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public void reset() {
        SessionStorage.getInstance().remove(KEY_IS_SHOWN);
    }

    @Override
    public void trackAppLaunches() {
        // Do Nothing
    }

    @Override
    public void trackDay() {
        // Do Nothing
    }

    public void display() {
        final FirebaseInAppMessaging fiam = FirebaseInAppMessaging.getInstance();
        fiam.triggerEvent("Inappmessaging_allowed");
    }
}
