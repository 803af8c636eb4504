/*
 * Changes only where the key comes from. The x-api-key header, its read-back and the lack of an
 * HTTP retry are inherited.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;

/**
 * The API key of the service for escalated posts.
 */
public class XApiKeyEscalatePostCommandAuthenticator extends XApiKeyCommandAuthenticator {
    public XApiKeyEscalatePostCommandAuthenticator() {
        super();
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        // invalidTokenValue is ignored, because a configured key has nothing to replace it.
        return ZenneZoConfig.Keys.getXApiKeyEscalatePost();
    }
}
