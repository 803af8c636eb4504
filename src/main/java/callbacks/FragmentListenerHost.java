package callbacks;

import androidx.annotation.NonNull;

import app.alarm.settings.BaseNotificationPreferencesFragment;

/**
 * An activity that tells its notification preference fragments when it gains or loses the
 * top-resumed state. Fragments register while started.
 */
public interface FragmentListenerHost {

    void addFragmentListener(@NonNull BaseNotificationPreferencesFragment fragment);

    void removeFragmentListener(@NonNull BaseNotificationPreferencesFragment fragment);
}
