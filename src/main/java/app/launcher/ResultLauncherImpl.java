/*
 * Launches a registered result contract through a ResultRegistryBase. It looks up the request code
 * stored for its key, marks the key pending, then asks the registry to dispatch the contract with
 * the input and options. The key must be registered before launch2 is called, and every kind takes
 * the same steps. unregister hands the key back to the registry's release.
 */
package app.launcher;

import androidx.webkit.internal.i_2;

import contract.ResultContract;

public final class ResultLauncherImpl extends ResultLauncher {
    public final ResultRegistryBase registry;
    public final String key;
    public final ResultContract contract;
    public final int kind;

    public ResultLauncherImpl(ResultRegistryBase registry, String key, ResultContract contract, int kind) {
        super();
        this.kind = kind;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    @Override
    public void launch2(Object input, i_2 options) {
        switch (kind) {
            case 0: {
                var registry = this.registry;
                var requestCodes = registry.requestCodes;
                var key = this.key;
                // A key with no request code fails with IllegalStateException before anything is
                // marked pending.
                var callback = requestCodes.get(key);
                if (callback == null) {
                    throw new IllegalStateException(
                            "Attempting to launch an unregistered ActivityResultLauncher with " +
                                    "contract " + contract + " and input " + input + ". You " +
                                    "must ensure the ActivityResultLauncher is registered before" +
                            " calling launch().");
                }

                // The stored value must be a Number; its int value is the request code.
                var requestCode = ((Number) callback).intValue();
                var keys = registry.pendingKeys;
                // The key is marked pending before dispatch and removed again if dispatch throws,
                // so a failed launch leaves no stale pending key.
                keys.add(key);
                try {
                    registry.dispatch(requestCode, contract, input, options);
                } catch (Exception e) {
                    keys.remove(key);
                    throw e;
                }
                break;
            }
            // Any kind other than 0 repeats the same lookup, pending mark and rollback.
            default: {
                var registry = this.registry;
                var requestCodes = registry.requestCodes;
                var key = this.key;
                var callback = requestCodes.get(key);
                if (callback == null) {
                    throw new IllegalStateException(
                            "Attempting to launch an unregistered ActivityResultLauncher with " +
                                    "contract " + contract + " and input " + input + ". You " +
                                    "must ensure the ActivityResultLauncher is registered before" +
                            " calling launch().");
                }

                var requestCode = ((Number) callback).intValue();
                var keys = registry.pendingKeys;
                keys.add(key);
                try {
                    registry.dispatch(requestCode, contract, input, options);
                    return;
                } catch (Exception e) {
                    keys.remove(key);
                    throw e;
                }
            }
        }
    }

    /**
     * Delegates to the registry to release this launcher's key.
     */
    public void unregister() {
        registry.release(key);
    }
}
