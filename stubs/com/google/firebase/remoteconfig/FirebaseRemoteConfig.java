// Stand-in for Firebase Remote Config (firebase-config, not served): the app's configuration
// values. A fetch asks the backend stand-in (its address is the string resource remote_config_url,
// res/values/hosts.xml) for the values that the app's Remote Config server serves, and activates
// them: they come before the defaults that the app sets. A test's own values (setRemoteValues)
// come before both.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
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
     * A test's own values, as if the server served them: they replace the test's earlier ones and
     * come before the fetched values and the defaults under the same keys. Only a test calls it.
     */
    public void setRemoteValues(Map<String, ?> values) {
        synchronized (defaults) {
            remote.clear();
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                remote.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Fetches the server's values and activates them (true when the server gave a template). The
     * server answers {"entries": {key: value, ...}, "state": ...}, each value a string; a failed
     * fetch keeps the values activated before and ends the task with the error. The fetch is done
     * before the task is returned, so that a read after it never races it (the server is this
     * machine's).
     */
    public Task<Boolean> fetchAndActivate() {
        Application app = ActivityThread.currentApplication();
        String url = app.getString(app.getResources().getIdentifier("remote_config_url", "string", app.getPackageName()));
        JSONObject entries;
        try {
            entries = fetch(url + "namespaces/firebase:fetch").optJSONObject("entries");
            synchronized (defaults) {
                activated.clear();
                if (entries != null) {
                    for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        activated.put(key, entries.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            Log.w("FirebaseRemoteConfig", "fetch failed: " + e);
            return Tasks.forException(new FirebaseRemoteConfigException("fetch failed: " + e));
        }
        return Tasks.forResult(entries != null);
    }

    private static JSONObject fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
        } finally {
            connection.disconnect();
        }
    }

    /** The value as a string, or "" when the key has none. */
    public String getString(String key) {
        synchronized (defaults) {
            String value = remote.containsKey(key) ? remote.get(key)
                    : activated.containsKey(key) ? activated.get(key) : defaults.get(key);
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
            all.putAll(activated);
            all.putAll(remote);
            return Collections.unmodifiableMap(all);
        }
    }
}
