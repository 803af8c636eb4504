/*
 * Events here wait only in memory and always go out by POST, whatever HttpMethod the network
 * configuration names; the real tracker keeps them in an on-disk store, retries failed ones and,
 * with GET, sends each event alone to the /i path.
 */
package com.snowplowanalytics.snowplow.internal.tracker;

import android.util.Log;

import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration;
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.SubjectConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.event.Event;
import com.snowplowanalytics.snowplow.event.SelfDescribing;
import com.snowplowanalytics.snowplow.network.RequestCallback;
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Snowplow tracker's core: turns each event into a self-describing payload and
 * posts the queued payloads, in batches of the buffer size, to the collector's tp2 path on a
 * background thread.
 */
public class Tracker {
    /**
     * A fixed value in this stub; the real tracker sends its own release in tv.
     */
    public static final String TRACKER_VERSION = "andr-standin-3";

    private final String namespace;
    private final String endpoint;
    private final TrackerConfiguration trackerConfiguration;
    private final EmitterConfiguration emitterConfiguration;
    private final SubjectConfiguration subject;
    private final List<JSONObject> queue = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Tracker(String namespace, NetworkConfiguration network, EmitterConfiguration emitter,
                   TrackerConfiguration tracker, SubjectConfiguration subject) {
        this.namespace = namespace;
        String base = network.getEndpoint();
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            base = "https://" + base;
        }
        this.endpoint = base.replaceAll("/+$", "") + "/com.snowplowanalytics.snowplow/tp2";
        this.trackerConfiguration = tracker;
        this.emitterConfiguration = emitter;
        this.subject = subject;
    }

    public String getNamespace() {
        return namespace;
    }

    public UUID track(Event event) {
        event.beginProcessing(this);
        UUID eventId = UUID.randomUUID();
        JSONObject payload = new JSONObject();
        try {
            payload.put("e", "ue");
            payload.put("eid", eventId.toString());
            payload.put("dtm", Long.toString(System.currentTimeMillis()));
            payload.put("aid", trackerConfiguration.getAppId());
            payload.put("tna", namespace);
            payload.put("tv", TRACKER_VERSION);
            payload.put("p", "mob");
            if (subject != null && !trackerConfiguration.isUserAnonymisation()) {
                payload.putOpt("uid", subject.getUserId());
            }
            JSONObject inner = new JSONObject();
            inner.put("schema", event instanceof SelfDescribing ? ((SelfDescribing) event).getSchema() : "");
            inner.put("data", new JSONObject(event.getDataPayload()));
            payload.put("ue_pr", new JSONObject()
                    .put("schema", "iglu:com.snowplowanalytics.snowplow/unstruct_event/jsonschema/1-0-0")
                    .put("data", inner).toString());
            JSONArray contexts = new JSONArray();
            for (SelfDescribingJson context : event.getContexts()) {
                if (context != null) {
                    contexts.put(context.toJson());
                }
            }
            if (contexts.length() > 0) {
                payload.put("co", new JSONObject()
                        .put("schema", "iglu:com.snowplowanalytics.snowplow/contexts/jsonschema/1-0-1")
                        .put("data", contexts).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (queue) {
            queue.add(payload);
        }
        executor.execute(this::emit);
        return eventId;
    }

    /** Sends what is queued, one request per batch. A failed batch is dropped and reported. */
    /** Sends the events still queued now, without waiting for the next tracked event. */
    public void flush() {
        executor.execute(this::emit);
    }

    private void emit() {
        int batchSize = Math.max(1, emitterConfiguration.getBufferOption().getCode());
        while (true) {
            List<JSONObject> batch = new ArrayList<>();
            synchronized (queue) {
                while (!queue.isEmpty() && batch.size() < batchSize) {
                    batch.add(queue.remove(0));
                }
            }
            if (batch.isEmpty()) {
                return;
            }
            boolean sent = post(batch);
            RequestCallback callback = emitterConfiguration.getRequestCallback();
            if (callback != null) {
                if (sent) {
                    callback.onSuccess(batch.size());
                } else {
                    callback.onFailure(0, batch.size());
                }
            }
        }
    }

    private boolean post(List<JSONObject> batch) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("schema", "iglu:com.snowplowanalytics.snowplow/payload_data/jsonschema/1-0-4");
            body.put("data", new JSONArray(batch));
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException | JSONException e) {
            Log.w("Snowplow", "Events not sent to " + endpoint + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void close() {
        executor.shutdown();
    }
}
