/*
 * Stand-in for the tracker sync service (host string feeding_url, prefix /tracker/): keeps each
 * signed-in user's tracker and journal sessions and their events, as the app's tracker commands
 * send them (POST tracker/sync) and read them back (GET tracker/v2/sync and tracker/v2/history).
 * A session's "...Delete" event marks it deleted; every accepted upload raises the user's data
 * version, which both answers carry.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class TrackerHandlers {

    static final String SESSIONS = "tracker_sessions";
    static final String EVENTS = "tracker_events";
    static final String VERSIONS = "tracker_versions";

    /** The session types that the app sends, and the stems of their event names. */
    static final String[][] TYPES = {
            {"breastfeeding", "Breastfeed"}, {"bottlefeeding", "BottlefeedEntry"}, {"pumping", "PumpEntry"},
            {"diaper", "DiaperEntry"}, {"sleep", "SleepEntry"}, {"custom", "CustomEntry"},
            {"tummy_time", "TummyTimeEntry"}, {"food", "FoodEntry"}, {"journal_symptoms", "JournalSymptomsEntry"},
            {"journal_custom", "JournalCustomEntry"}, {"journal_memory", "JournalMemoryEntry"},
            {"journal_medication", "JournalMedicationEntry"}, {"journal_baby_kicks", "JournalBabyKicksEntry"},
            {"journal_weight", "JournalWeightEntry"},
    };

    private TrackerHandlers() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/tracker/tracker/sync", UserHandlers.api(TrackerHandlers::upload));
        server.route("GET", "/tracker/tracker/v2/(sync|history)", UserHandlers.api(TrackerHandlers::read));
    }

    private static UserHandlers.ApiError bad(String detail) {
        return new UserHandlers.ApiError(400, "InvalidRequest", detail);
    }

    static String stemOf(String sessionType) {
        for (String[] type : TYPES) {
            if (type[0].equals(sessionType)) {
                return type[1];
            }
        }
        return null;
    }

    /** The session type whose event this is, or null for an unknown event name. */
    static String typeOfEvent(String eventName) {
        for (String[] type : TYPES) {
            if (eventName.equals(type[1] + "End") || eventName.equals(type[1] + "Delete")) {
                return type[0];
            }
        }
        return null;
    }

    private static String key(String owner, String guid) {
        return owner + "/" + guid;
    }

    private static synchronized long nextVersion(Store store, String owner) throws JSONException {
        JSONObject row = store.find(VERSIONS, "owner", owner);
        long version = (row == null ? 0 : row.getLong("version")) + 1;
        store.put(VERSIONS, "owner", new JSONObject().put("owner", owner).put("version", version));
        return version;
    }

    private static long currentVersion(Store store, String owner) throws JSONException {
        JSONObject row = store.find(VERSIONS, "owner", owner);
        return row == null ? 0 : row.getLong("version");
    }

    /** POST tracker/sync: {sessions: [...], events: [...]} from the signed-in user. */
    private static Response upload(Request r) throws Exception {
        String owner = UserHandlers.caller(r).getString("UserId");
        JSONObject body = r.json();
        JSONArray sessions = body.optJSONArray("sessions");
        JSONArray events = body.optJSONArray("events");
        if (sessions == null || events == null) {
            throw bad("sessions and events are required");
        }
        Store store = r.store;
        long now = System.currentTimeMillis();
        // Everything is checked before anything is stored, so a bad upload changes nothing.
        List<JSONObject> newSessions = new ArrayList<>();
        Set<String> guids = new HashSet<>();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            String guid = s.optString("session_guid", "");
            if (guid.isEmpty() || s.optString("child_id", "").isEmpty() || !s.has("session_start")) {
                throw bad("session " + i + ": session_guid, child_id and session_start are required");
            }
            if (stemOf(s.optString("session_type")) == null) {
                throw bad("session " + i + ": unknown session_type " + s.optString("session_type"));
            }
            long start = s.getLong("session_start");
            if (s.has("session_end") && s.getLong("session_end") < start) {
                throw bad("session " + i + ": session_end before session_start");
            }
            JSONObject old = store.find(SESSIONS, "key", key(owner, guid));
            JSONObject row = new JSONObject(s.toString()).put("key", key(owner, guid)).put("owner", owner);
            if (old != null && old.has("date_deleted")) {
                row.put("date_deleted", old.getLong("date_deleted"));
            }
            newSessions.add(row);
            guids.add(guid);
        }
        List<JSONObject> newEvents = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            String guid = e.optString("event_guid", "");
            String sessionGuid = e.optString("session_guid", "");
            String type = typeOfEvent(e.optString("event_type", ""));
            if (guid.isEmpty() || sessionGuid.isEmpty() || type == null) {
                throw bad("event " + i + ": event_guid, session_guid and a known event_type are required");
            }
            if (!guids.contains(sessionGuid) && store.find(SESSIONS, "key", key(owner, sessionGuid)) == null) {
                throw bad("event " + i + ": no session " + sessionGuid);
            }
            newEvents.add(new JSONObject(e.toString()).put("key", key(owner, guid)).put("owner", owner)
                    .put("session_key", key(owner, sessionGuid)));
        }
        long version = nextVersion(store, owner);
        for (JSONObject row : newSessions) {
            store.put(SESSIONS, "key", row.put("date_modified", now).put("version", version));
        }
        for (JSONObject row : newEvents) {
            store.put(EVENTS, "key", row.put("version", version));
            if (row.getString("event_type").endsWith("Delete")) {
                JSONObject session = store.find(SESSIONS, "key", row.getString("session_key"));
                session.put("date_deleted", row.optLong("event_ts", now)).put("date_modified", now)
                        .put("version", version);
                store.put(SESSIONS, "key", session);
            }
        }
        store.save();
        return Response.json(200, new JSONObject()
                .put("data_version", new JSONObject().put("pending_version", version)));
    }

    /**
     * GET tracker/v2/sync (sessions changed since date_from) or tracker/v2/history (sessions that
     * started from date_from to before date_to) of one child, of the types whose end events
     * type_filter names, with their events; page_size 0 gives all, page_number counts from 1.
     */
    private static Response read(Request r) throws Exception {
        String owner = UserHandlers.caller(r).getString("UserId");
        boolean history = "history".equals(r.group(1));
        String child = r.param("child_id");
        if (child == null || child.isEmpty()) {
            throw bad("child_id is required");
        }
        long from = longParam(r, "date_from", Long.MIN_VALUE);
        long to = longParam(r, "date_to", Long.MAX_VALUE);
        long pageNumber = longParam(r, "page_number", 0);
        long pageSize = longParam(r, "page_size", 0);
        if (pageNumber < 0 || pageSize < 0) {
            throw bad("page_number and page_size must not be negative");
        }
        Set<String> types = new HashSet<>();
        String filter = r.param("type_filter");
        boolean filtered = filter != null && !filter.isEmpty();
        if (filtered) {
            for (String name : filter.split(",")) {
                String type = typeOfEvent(name.trim());
                if (type != null) {
                    types.add(type);
                }
            }
        }
        long syncTime = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = r.store.list(SESSIONS);
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!owner.equals(s.optString("owner")) || !child.equals(s.optString("child_id"))
                    || (filtered && !types.contains(s.optString("session_type")))) {
                continue;
            }
            long when = history ? s.getLong("session_start") : s.getLong("date_modified");
            if (when >= from && (history ? when < to : when <= to)) {
                found.add(s);
            }
        }
        found.sort(history
                ? Comparator.comparingLong((JSONObject s) -> s.optLong("session_start")).reversed()
                : Comparator.comparingLong((JSONObject s) -> s.optLong("date_modified")));
        if (pageSize > 0) {
            long first = Math.max(pageNumber - 1, 0) * pageSize;
            found = first >= found.size() ? new ArrayList<>()
                    : found.subList((int) first, (int) Math.min(found.size(), first + pageSize));
        }
        JSONArray sessions = new JSONArray();
        Set<String> keys = new HashSet<>();
        for (JSONObject s : found) {
            keys.add(s.getString("key"));
            JSONObject out = new JSONObject(s.toString());
            for (String internal : Arrays.asList("key", "owner", "version")) {
                out.remove(internal);
            }
            sessions.put(out);
        }
        JSONArray events = new JSONArray();
        JSONArray allEvents = r.store.list(EVENTS);
        for (int i = 0; i < allEvents.length(); i++) {
            JSONObject e = allEvents.getJSONObject(i);
            if (keys.contains(e.optString("session_key"))) {
                events.put(new JSONObject().put("event_guid", e.getString("event_guid"))
                        .put("session_guid", e.getString("session_guid"))
                        .put("event_type", e.getString("event_type"))
                        .put("event_ts", e.optLong("event_ts"))
                        .put("event_payload", e.optString("event_payload", null)));
            }
        }
        return Response.json(200, new JSONObject().put("sessions", sessions).put("events", events)
                .put("data_version", new JSONObject().put("current_version", currentVersion(r.store, owner)))
                .put("sync_time", syncTime));
    }

    private static long longParam(Request r, String name, long missing) throws UserHandlers.ApiError {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            return missing;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw bad(name + " is not a number");
        }
    }
}
