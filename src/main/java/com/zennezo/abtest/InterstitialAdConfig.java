/*
 * Holds interstitial ad settings for the pregnancy feed as a plain data object: an on/off switch
 * plus an elapsed time and a session count, set through chained setters on the nested class.
 */
package com.zennezo.abtest;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public final class InterstitialAdConfig {

    @NonNull
    public PregnancyFeed pregnancyFeed;

    public InterstitialAdConfig() {
    }

    public void setPregnancyFeed(@NonNull PregnancyFeed pregnancyFeed) {
        this.pregnancyFeed = pregnancyFeed;
    }

    @NonNull
    public PregnancyFeed getPregnancyFeed() {
        return pregnancyFeed;
    }

    /**
     * Each field is zero or false until set; setters return this, so a value can be built in one
     * expression.
     */
    public static class PregnancyFeed {

        /**
         * A long is needed because a millisecond span would overflow an int after about 24.8 days.
         */
        public long elapseMilliseconds;
        public int elapseSessionsCount;
        public boolean enabled;

        public PregnancyFeed() {
        }

        public PregnancyFeed setElapseMilliseconds(long elapseMilliseconds) {
            this.elapseMilliseconds = elapseMilliseconds;
            return this;
        }

        public PregnancyFeed setElapseSessionsCount(int elapseSessionsCount) {
            this.elapseSessionsCount = elapseSessionsCount;
            return this;
        }

        public PregnancyFeed setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public long getElapseMilliseconds() {
            return elapseMilliseconds;
        }

        public int getElapseSessionsCount() {
            return elapseSessionsCount;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
