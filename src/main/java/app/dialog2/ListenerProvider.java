/*
 * Looks up the ItemPickedListener for a request code, or null if none.
 */
package app.dialog2;

import androidx.annotation.Nullable;

public interface ListenerProvider {
    @Nullable
    ItemPickedListener getListener(int requestCode);
}
