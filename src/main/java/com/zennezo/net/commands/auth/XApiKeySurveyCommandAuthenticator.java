/*
 * Overrides just the key lookup of XApiKeyCommandAuthenticator. The header and everything else are
 * inherited unchanged.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;

/**
 * The API key of the service for surveys.
 */
public class XApiKeySurveyCommandAuthenticator extends XApiKeyCommandAuthenticator {
    public XApiKeySurveyCommandAuthenticator() {
        super();
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        // Same configured key on every call; a rejected value is not consulted.
        return ZenneZoConfig.Keys.getXApiKeySurvey();
    }
}
