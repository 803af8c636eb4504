/*
 * Supplies an Intent on demand; implementations may return null when no Intent applies.
 */
package com.zennezo.notification.intent;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface IntentProvider {

    @Nullable
    Intent createIntent();
}
