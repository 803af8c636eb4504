/*
 * Groups a daily tip entry with an ad extras Bundle and an ad content URL. All three fields are
 * public and final, and each getter returns the same reference. The Bundle's contents can still be
 * changed by anyone who holds it.
 */
package com.zennezo.net.loaders;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;

public class DailyTipLoaderResult {
    @NonNull
    public final PregnancyFeed.Entry dailyTip;
    @NonNull
    public final Bundle adExtraParams;
    @NonNull
    public final String adContentUrl;

    public DailyTipLoaderResult(@NonNull PregnancyFeed.Entry dailyTip,
                                @NonNull Bundle adExtraParams,
                                @NonNull String adContentUrl) {
        this.dailyTip = dailyTip;
        this.adExtraParams = adExtraParams;
        this.adContentUrl = adContentUrl;
    }

    @NonNull
    public String getAdContentUrl() {
        return adContentUrl;
    }

    @NonNull
    public Bundle getAdExtraParams() {
        return adExtraParams;
    }

    @NonNull
    public PregnancyFeed.Entry getDailyTip() {
        return dailyTip;
    }
}
