/*
 * Part of the backend stand-in (see BackendServer, UserHandlers): a user's pregnancies, their
 * children and the memories of lost ones, under /userapi/user/{id}/pregnancy. A user is stored
 * with "Pregnancies": {id: {pregnancy fields, "Children": {id: {...}}, "Memories": {id: {...}}}};
 * a pregnancy's own child has the pregnancy's id. Each change answers the whole user.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

final class PregnancyHandlers {

    private static final String P = "/userapi/user/([^/]+)/pregnancy";
    /** The fields of a pregnancy or child that a request may set. */
    private static final String[] CHILD_FIELDS = {"Name", "Gender", "FirstPregnancy", "ExpectedDueDate",
            "ActualBirthDate", "SelfReportedBirth", "RelationshipToChild", "BirthExperience", "IsLoss", "SkinToneId"};

    private PregnancyHandlers() {
    }

    static void register(BackendServer server) {
        server.route("POST", P, UserHandlers.api(PregnancyHandlers::addPregnancy));
        server.route("PUT", P + "/([^/]+)", UserHandlers.api(PregnancyHandlers::updatePregnancy));
        server.route("DELETE", P + "/([^/]+)", UserHandlers.api(PregnancyHandlers::deletePregnancy));
        server.route("POST", P + "/([^/]+)/child", UserHandlers.api(PregnancyHandlers::addChild));
        server.route("PUT", P + "/([^/]+)/child/([^/]+)", UserHandlers.api(PregnancyHandlers::updateChild));
        server.route("POST", P + "/([^/]+)/child/([^/]+)/memory", UserHandlers.api(PregnancyHandlers::addMemory));
        server.route("PUT", P + "/([^/]+)/child/([^/]+)/memory/([^/]+)", UserHandlers.api(PregnancyHandlers::updateMemory));
    }

    private static Response addPregnancy(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        if (!body.has("ExpectedDueDate") && !body.has("ActualBirthDate")) {
            throw new UserHandlers.ApiError(400, "DueDateIsNotProvided", "a pregnancy needs a due date");
        }
        String id = UUID.randomUUID().toString();
        JSONObject pregnancy = new JSONObject().put("PregnancyId", id)
                .put("DateCreated", System.currentTimeMillis())
                .put("Children", new JSONObject()).put("Memories", new JSONObject());
        copyFields(body, pregnancy);
        pregnancies(user).put(id, pregnancy);
        if (body.optBoolean("IsLoss")) {
            healingChanged(pregnancy); // a pregnancy lost before it reached the server (a local member's sync): healing began with the loss
            UserHandlers.applyProfile(user, new JSONObject().put("UserProfile", new JSONObject().put("LastLostPregnancyId", id)));
        }
        return UserHandlers.saved(r, user);
    }

    /** A pregnancy's own fields, or (a delete of the pregnancy) its loss, or its healing settings. */
    private static Response updatePregnancy(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        JSONObject pregnancy = pregnancy(user, r.group(2));
        copyFields(body, pregnancy);
        copyHealing(body, pregnancy);
        return UserHandlers.saved(r, user);
    }

    private static Response deletePregnancy(Request r) throws Exception {
        JSONObject user = UserHandlers.target(r, null);
        pregnancy(user, r.group(2));
        pregnancies(user).remove(r.group(2));
        return UserHandlers.saved(r, user);
    }

    private static Response addChild(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        JSONObject pregnancy = pregnancy(user, r.group(2));
        String id = UUID.randomUUID().toString();
        JSONObject child = new JSONObject().put("ChildId", id).put("PregnancyId", r.group(2));
        copyFields(body, child);
        pregnancy.getJSONObject("Children").put(id, child);
        return UserHandlers.saved(r, user);
    }

    /** The pregnancy itself when the child id is the pregnancy's, else one of its children. */
    private static Response updateChild(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        JSONObject pregnancy = pregnancy(user, r.group(2));
        copyFields(body, r.group(3).equals(r.group(2)) ? pregnancy : child(pregnancy, r.group(3)));
        if (body.optBoolean("IsLoss") && !pregnancy.has("HealingDateCreated")) {
            healingChanged(pregnancy); // healing begins with the loss
            UserHandlers.applyProfile(user, new JSONObject().put("UserProfile",
                    new JSONObject().put("LastLostPregnancyId", r.group(2))));
        }
        return UserHandlers.saved(r, user);
    }

    private static Response addMemory(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        JSONObject pregnancy = pregnancy(user, r.group(2));
        if (!r.group(3).equals(r.group(2))) {
            child(pregnancy, r.group(3));
        }
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        JSONObject memory = new JSONObject().put("MemoryId", id).put("ChildId", r.group(3)).put("DateCreated", now);
        copyMemory(body, memory);
        memory.put("DateModified", now);
        memories(pregnancy).put(id, memory);
        copyHealing(body, pregnancy);
        return UserHandlers.saved(r, user);
    }

    private static Response updateMemory(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        JSONObject pregnancy = pregnancy(user, r.group(2));
        JSONObject memory = memories(pregnancy).optJSONObject(r.group(4));
        if (memory == null || !r.group(3).equals(memory.optString("ChildId"))) {
            throw new UserHandlers.ApiError(404, "MemoryIsNotFound", "no memory " + r.group(4));
        }
        copyMemory(body, memory);
        memory.put("DateModified", System.currentTimeMillis());
        copyHealing(body, pregnancy);
        return UserHandlers.saved(r, user);
    }

    private static JSONObject pregnancies(JSONObject user) throws JSONException {
        JSONObject all = user.optJSONObject("Pregnancies");
        if (all == null) {
            user.put("Pregnancies", all = new JSONObject());
        }
        return all;
    }

    private static JSONObject pregnancy(JSONObject user, String id) throws Exception {
        JSONObject pregnancy = pregnancies(user).optJSONObject(id);
        if (pregnancy == null) {
            throw new UserHandlers.ApiError(404, "PregnancyIsNotFound", "no pregnancy " + id);
        }
        return pregnancy;
    }

    private static JSONObject child(JSONObject pregnancy, String id) throws Exception {
        JSONObject child = pregnancy.getJSONObject("Children").optJSONObject(id);
        if (child == null) {
            throw new UserHandlers.ApiError(404, "ChildIsNotFound", "no child " + id);
        }
        return child;
    }

    private static JSONObject memories(JSONObject pregnancy) throws JSONException {
        JSONObject all = pregnancy.optJSONObject("Memories");
        if (all == null) {
            pregnancy.put("Memories", all = new JSONObject());
        }
        return all;
    }

    /** Copies the child fields of a body; a date sent as "today" is today's start (UTC). */
    private static void copyFields(JSONObject body, JSONObject into) throws JSONException {
        for (String key : CHILD_FIELDS) {
            if (!body.has(key)) {
                continue;
            }
            Object value = body.get(key);
            if ("today".equals(value)) {
                Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                value = today.getTimeInMillis();
            }
            into.put(key, value);
        }
        // A baby given by her birth date alone (a parent's sign-up) has that date as her due date, as the app
        // keeps it (SignupFragment.setBirthDate): the journal counts the pregnancy's weeks up to it.
        if (!into.has("ExpectedDueDate") && into.has("ActualBirthDate")) {
            into.put("ExpectedDueDate", into.get("ActualBirthDate"));
        }
        into.put("DateModified", System.currentTimeMillis());
    }

    private static void copyMemory(JSONObject body, JSONObject memory) throws JSONException {
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals("Name") || key.equals("DateToRemember") || key.equals("Disabled")) {
                memory.put(key, body.get(key));
            }
        }
    }

    /** The healing settings of a lost pregnancy: when it ended and whether healing content shows. */
    private static void copyHealing(JSONObject body, JSONObject pregnancy) throws JSONException {
        boolean changed = false;
        if (body.has("TimeOfLoss")) {
            pregnancy.put("TimeOfLoss", body.getLong("TimeOfLoss"));
            changed = true;
        }
        if (body.has("DisableHealingContent")) {
            pregnancy.put("DisableHealingContent", body.getBoolean("DisableHealingContent"));
            changed = true;
        }
        if (changed) {
            healingChanged(pregnancy);
        }
    }

    private static void healingChanged(JSONObject pregnancy) throws JSONException {
        long now = System.currentTimeMillis();
        if (!pregnancy.has("HealingDateCreated")) {
            pregnancy.put("HealingDateCreated", now);
        }
        pregnancy.put("HealingDateModified", now);
    }
}
