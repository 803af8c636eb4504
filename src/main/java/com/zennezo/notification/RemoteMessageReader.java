/*
 * Parses a possibly null payload string into a Message, or null.
 */
package com.zennezo.notification;

import androidx.annotation.Nullable;

public interface RemoteMessageReader {
    @Nullable
    Message read(@Nullable String payload);
}
