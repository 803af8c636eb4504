package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Every Robolectric test starts as a new process of the app would: see {@link Host#newProcess()}. */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Host.newProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
