/*
 * Builds the authenticator for a bitmask of auth types, creating one authenticator per set bit and
 * wrapping several in a composite.
 */
package com.zennezo.net.commands.auth;

import android.accounts.Account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public final class ServiceCommandAuthenticatorFactory {
    // Bit flags; several may be combined into one composite authenticator
    public static final int TYPE_X_WTE_AUTH = 1;
    public static final int TYPE_X_API_KEY = 1 << 1;
    public static final int TYPE_SECURE_TOKEN = 1 << 2;
    public static final int TYPE_X_API_KEY_EMAIL_TIP = 1 << 3;
    public static final int TYPE_X_API_KEY_SURVEY = 1 << 4;
    public static final int TYPE_X_API_KEY_FEEDING = 1 << 5;
    public static final int TYPE_X_API_KEY_ESCALATE_POST = 1 << 6;
    public static final int TYPE_X_API_KEY_LINK_PREVIEW = 1 << 7;

    /**
     * The account is passed only to the types that take one; the others ignore it.
     */
    public static @NonNull ServiceCommandAuthenticator getInstance(@Nullable Account account, int type) {
        List<BaseServiceCommandAuthenticator> list = new LinkedList<>();
        // Visits i = 1, 2, 4, ... 128 and stops at 256, so any bit above 1 << 7 is ignored.
        for (int i = 1; i < 255; i <<= 1) {
            // type & i is either 0, which matches no case, or i itself. For example, type = 3 adds
            // the WTE auth authenticator, then the API key authenticator, in ascending bit order.
            switch (type & i) {
                case TYPE_X_WTE_AUTH:
                    list.add(new WteAuthCommandAuthenticator(account));
                    break;
                case TYPE_X_API_KEY:
                    list.add(new XApiKeyCommandAuthenticator());
                    break;
                case TYPE_SECURE_TOKEN:
                    list.add(new SecureTokenCommandAuthenticator(account));
                    break;
                case TYPE_X_API_KEY_EMAIL_TIP:
                    list.add(new XApiKeyCommandAuthenticatorEmailTip());
                    break;
                case TYPE_X_API_KEY_SURVEY:
                    list.add(new XApiKeySurveyCommandAuthenticator());
                    break;
                case TYPE_X_API_KEY_FEEDING:
                    list.add(new XApiKeyFeedingCommandAuthenticator());
                    break;
                case TYPE_X_API_KEY_ESCALATE_POST:
                    list.add(new XApiKeyEscalatePostCommandAuthenticator());
                    break;
                case TYPE_X_API_KEY_LINK_PREVIEW:
                    list.add(new XApiKeyLinkPreviewCommandAuthenticator());
                    break;
            }
        }
        int size = list.size();
        if (size > 0) {
            ServiceCommandAuthenticator commandAuthenticator;
            if (size == 1) {
                // A single authenticator is returned directly, without a composite around it.
                commandAuthenticator = list.get(0);
            } else {
                commandAuthenticator = new CompositeServiceCommandAuthenticator(list.toArray(new BaseServiceCommandAuthenticator[size]));
            }
            return commandAuthenticator;
        } else {
            // Thrown when no known bit is set, for example type 0 or 256.
            throw new IllegalArgumentException("Not supported type: " + type);
        }
    }
}
