/*
 * Maps a remote message type to a new reader. Only CommunityOnReply is recognised, and a null,
 * empty or unknown type returns null. The emptiness check also keeps a null string out of the
 * switch, where it would throw.
 */
package com.zennezo.notification.messages;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zennezo.notification.RemoteMessageReader;

public final class RemoteMessageReadersFactory {

    @Nullable
    public static RemoteMessageReader getReader(@Nullable String messageType) {
        if (!TextUtils.isEmpty(messageType)) {
            switch (messageType) {
                case "CommunityOnReply":
                    return new ArticleReader();
            }
        }
        return null;
    }
}
