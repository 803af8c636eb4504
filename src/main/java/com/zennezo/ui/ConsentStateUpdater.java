/*
 * A Runnable that moves a banner state, kept in a static field of the activity's consent manager,
 * and passes the new value to that manager's p method. Mode 0 steps by pairs: a state of 0 or 1
 * becomes 1, 2 or 3 becomes 3, and 4 or 5 becomes 5, each one higher for a child account. Any
 * other value is left as it is. The second and third steps first record a display on the prompt
 * held by the manager. Any nonzero mode ignores the current state and sets the first step. For
 * example, a child account at state 2 moves to 4.
 */
package com.zennezo.ui;

import app.account.UserState;
import app.tasks.IntelligentReviewPrompt;
import util.IntValueHelper;

public final class ConsentStateUpdater implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ConsentStateUpdater(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final com.lansano.otpublishers.headless.cmp.consent.a_2 consentManager = activity.consentManager;
                final UserState userState = (UserState) consentManager.a;
                // The static value goes through IntValueHelper.normalizeState first. Only results
                // from 0 to 5 cause a change.
                int bannerState = IntValueHelper.normalizeState(com.lansano.otpublishers.headless.cmp.consent.a_2.k);
                // Moves the banner on to its next state; child accounts use the even states
                switch (bannerState) {
                    case 0:
                    case 1: {
                        int newBannerState = userState == UserState.CHILD ? 2 : 1;
                        // The field is written before p is called, so it already holds the new
                        // value while p runs.
                        com.lansano.otpublishers.headless.cmp.consent.a_2.k = newBannerState;
                        consentManager.p(newBannerState);
                        break;
                    }
                    case 2:
                    case 3: {
                        final IntelligentReviewPrompt prompt = (IntelligentReviewPrompt) consentManager.c;
                        // Only the later two steps record a display; the first step never does.
                        prompt.recordDisplayed();
                        int newBannerState = userState == UserState.CHILD ? 4 : 3;
                        com.lansano.otpublishers.headless.cmp.consent.a_2.k = newBannerState;
                        consentManager.p(newBannerState);
                        break;
                    }
                    case 4:
                    case 5: {
                        final IntelligentReviewPrompt prompt = (IntelligentReviewPrompt) consentManager.c;
                        prompt.recordDisplayed();
                        int newBannerState = userState == UserState.CHILD ? 6 : 5;
                        com.lansano.otpublishers.headless.cmp.consent.a_2.k = newBannerState;
                        consentManager.p(newBannerState);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                final com.lansano.otpublishers.headless.cmp.consent.a_2 consentManager = activity.consentManager;
                // Resets without reading the current state: 1 for an adult account, 2 for a child
                // account.
                final int bannerState = (UserState) consentManager.a == UserState.CHILD ? 2 : 1;
                com.lansano.otpublishers.headless.cmp.consent.a_2.k = bannerState;
                consentManager.p(bannerState);
                break;
            }
        }
    }
}
