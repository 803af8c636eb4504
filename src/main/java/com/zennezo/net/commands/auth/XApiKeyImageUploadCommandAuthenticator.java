/*
 * Reuses everything from XApiKeyCommandAuthenticator except the key source, which is replaced by
 * the image-upload key from config.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;

public class XApiKeyImageUploadCommandAuthenticator extends XApiKeyCommandAuthenticator {
    public XApiKeyImageUploadCommandAuthenticator() {
        super();
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        // Both arguments are ignored; the same configured key is returned on every call.
        return ZenneZoConfig.Keys.getXApiKeyImageUpload();
    }
}
