/*
 * Stand-in for the analytics event collector (host string snowplow_collector_url, prefix /collector/):
 * keeps each event that the app's tracker posts (tp2 batches of payloads) in the store's "events"
 * collection, in the order received.
 */
package backend;

import org.json.JSONArray;

final class CollectorHandlers {

    static final String EVENTS = "events";

    private CollectorHandlers() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/collector/com\\.snowplowanalytics\\.snowplow/tp2", request -> {
            JSONArray batch = request.json().getJSONArray("data");
            for (int i = 0; i < batch.length(); i++) {
                request.store.put(EVENTS, "eid", batch.getJSONObject(i));
            }
            return Response.empty(200);
        });
    }
}
