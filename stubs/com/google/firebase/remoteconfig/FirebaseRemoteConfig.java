// Stand-in for Firebase Remote Config (firebase-config, not served): the app's configuration
// values. Without the Firebase backend a fetch brings nothing new, so the values are the defaults
// the app sets, read as Remote Config reads them, unless a test's own call has set remote values
// (setRemoteValues): those are the activated values and come before the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> remote = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * The values that the Remote Config backend serves, as fetched and activated: they replace the
     * earlier remote values and come before the defaults under the same keys. Only a test calls it.
     */
    public void setRemoteValues(Map<String, ?> values) {
        synchronized (defaults) {
            remote.clear();
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                remote.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /** Fetches and activates the remote values: there are none, so nothing changes (false). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The value as a string, or "" when the key has none. */
    public String getString(String key) {
        synchronized (defaults) {
            String value = remote.containsKey(key) ? remote.get(key) : defaults.get(key);
            return value != null ? value : "";
        }
    }

    /** True for "1", "true", "t", "yes", "y" and "on", in any case; false for anything else. */
    public boolean getBoolean(String key) {
        switch (getString(key).toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }

    /** Every key with its value. */
    public Map<String, String> getAll() {
        synchronized (defaults) {
            Map<String, String> all = new HashMap<>(defaults);
            all.putAll(remote);
            return Collections.unmodifiableMap(all);
        }
    }
}
