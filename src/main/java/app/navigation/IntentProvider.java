/*
 * Supplies an Intent on request. An implementation may return null instead of one.
 */
package app.navigation;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface IntentProvider {
    @Nullable
    Intent createIntent();
}
