/*
 * Defines the contract that PromptsManager drives: a type id, a show decision, a reset, and launch
 * and day tracking hooks. The int constants name each prompt type, and the source-retained Type
 * annotation lets lint check that getType and PromptsManager.get receive one of them.
 */
package com.zennezo.utils.prompts;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Prompt {
    /**
     * Still listed in the Type annotation, so its value 0 stays valid where Type is checked.
     */
    @Deprecated
    int TYPE_COACH_NEW_FEED         = 0;
    int TYPE_INTELLIGENT_REVIEW     = 1;
    int TYPE_ADDRESS_CAPTURE        = 2;
    int TYPE_COMMUNITY_NOTIFICATIONS= 3;
    int TYPE_COMMUNITY_DIGEST       = 4;
    /**
     * No constant uses the value 5.
     */
    int TYPE_LOCAL_MODE             = 6;
    int TYPE_WELCOME_BACK           = 7;
    int TYPE_BABY_MODE_EDU_MOMENT   = 8;
    int TYPE_BABY_MODE_YOUR_DUE_DATE= 9;
    int TYPE_BABY_MODE_HARD_STOP_MESSAGE    = 10;
    int TYPE_BRAND_REFRESH          = 11;
    int TYPE_EXACT_ALERT            = 12;
    int TYPE_IN_APP_MESSAGING       = 13;
    int TYPE_CONSENT                = 14;

    /**
     * Source retention means the annotation exists only for static checks and is not present at
     * runtime.
     */
    @IntDef(value = {
            TYPE_COACH_NEW_FEED,
            TYPE_INTELLIGENT_REVIEW,
            TYPE_ADDRESS_CAPTURE,
            TYPE_COMMUNITY_NOTIFICATIONS,
            TYPE_COMMUNITY_DIGEST,
            TYPE_LOCAL_MODE,
            TYPE_WELCOME_BACK,
            TYPE_BABY_MODE_EDU_MOMENT,
            TYPE_BABY_MODE_YOUR_DUE_DATE,
            TYPE_BABY_MODE_HARD_STOP_MESSAGE,
            TYPE_BRAND_REFRESH,
            TYPE_EXACT_ALERT,
            TYPE_IN_APP_MESSAGING,
            TYPE_CONSENT
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {}

    @Type
    int getType();

    /**
     * Some implementations change their own state in this call, so calling it is not free of side
     * effects.
     */
    boolean isNeedToShow();

    /**
     * PromptsManager calls this on a prompt that wants to show but loses to one earlier in its
     * list.
     */
    void reset();

    void trackAppLaunches();

    void trackDay();
}
