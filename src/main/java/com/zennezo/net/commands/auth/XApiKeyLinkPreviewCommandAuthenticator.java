/*
 * Only the key differs from XApiKeyCommandAuthenticator. The header, read-back and absent HTTP
 * authenticator all stay the same.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;

/**
 * The API key of the service for link previews.
 */
public class XApiKeyLinkPreviewCommandAuthenticator extends XApiKeyCommandAuthenticator {
    public XApiKeyLinkPreviewCommandAuthenticator() {
        super();
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        // invalidTokenValue plays no part, since a configured key cannot be renewed here.
        return ZenneZoConfig.Keys.getXApiKeyLinkPreview();
    }
}
