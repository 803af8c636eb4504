package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Every Robolectric test starts as a new process of the app would: see {@link Host#newProcess()}. Work that an
 * earlier test's threads posted to the main thread after that test ended (a timer's tick, a loader's result) is
 * dropped too: it belongs to the ended process.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Host.newProcess();
            BackendTrust.install();
            if (Looper.getMainLooper() != null) { // none yet before a sandbox's first test
                shadowOf(Looper.getMainLooper().getQueue()).reset();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
