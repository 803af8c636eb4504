package com.zennezo.utils;

import com.lansano.otpublishers.headless.cmp.consent.a_2;

import kotlin.jvm.functions.Function0;

/**
 * Each invoke() builds a new AppRatingPromptSource (the app-rating banner's impression source) for
 * the same consent store and banner state.
 */
public final class ConsentFunction implements Function0 {

    public final a_2 consentManager;
    public final int position;

    public ConsentFunction(
            a_2 consentManager, int position) {
        this.consentManager = consentManager;
        this.position = position;
    }

    @Override
    public Object invoke() {
        return new AppRatingPromptSource(consentManager, position);
    }
}
