/*
 * Stand-in for the app's Firebase Remote Config server (host string remote_config_url, prefix
 * /remoteconfig/): a fetch (POST namespaces/firebase:fetch) gets the values of the content file
 * data/remoteconfig/firebase.json as the server serves them, {"entries": {key: value}, "state":
 * "UPDATE"}, each value a string (a JSON object or array in the file is served as its text);
 * without that file, {"state": "NO_TEMPLATE"}.
 */
package backend;

import org.json.JSONObject;

import java.util.Iterator;

final class RemoteConfigHandlers {

    private RemoteConfigHandlers() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/remoteconfig/namespaces/([A-Za-z0-9_]+):fetch", request -> {
            String text = Store.content("remoteconfig/" + request.group(1) + ".json");
            if (text == null) {
                return Response.json(200, new JSONObject().put("state", "NO_TEMPLATE"));
            }
            JSONObject values = new JSONObject(text);
            JSONObject entries = new JSONObject();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                entries.put(key, String.valueOf(values.get(key)));
            }
            return Response.json(200, new JSONObject().put("entries", entries).put("state", "UPDATE"));
        });
    }
}
