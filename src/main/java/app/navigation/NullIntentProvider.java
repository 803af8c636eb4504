/*
 * An IntentProvider that always returns null. It holds no state, so the one shared instance serves
 * every caller.
 */
package app.navigation;

import android.content.Intent;

import androidx.annotation.Nullable;

public final class NullIntentProvider implements IntentProvider {
    public static final NullIntentProvider NULL_INSTANCE = new NullIntentProvider();

    @Nullable
    @Override
    public Intent createIntent() {
        return null;
    }
}
