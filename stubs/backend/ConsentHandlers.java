/*
 * Part of the backend stand-in (see BackendServer): the consents a user gives on the user API v2
 * (/userapi/user/ID/consents). Each consent that the app saves (the body it posts: the consent's
 * key and value, and the texts and consent types the user was shown) is kept on the user's record
 * with its date; reading them answers whether the user has given consent ({"Valid": ...}) and the
 * consents given so far. The forms that ask for consent are ConfigHandlers' userapi/config files.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentHandlers {

    static final String CONSENTS = "Consents";

    private ConsentHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("POST", "/userapi/user/([^/]+)/consents", UserHandlers.api(ConsentHandlers::save));
        server.route("GET", "/userapi/user/([^/]+)/consents", UserHandlers.api(ConsentHandlers::status));
    }

    /** Keeps the posted consent on the signed-in user's record. */
    private static Response save(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject user = UserHandlers.target(r, body);
        body.put("DateCreated", System.currentTimeMillis());
        consents(user).put(body);
        UserHandlers.saved(r, user);
        return Response.json(200, new JSONObject());
    }

    /** Whether the signed-in user has given consent, and the consents given. */
    private static Response status(Request r) throws Exception {
        JSONObject user = UserHandlers.target(r, null);
        JSONArray consents = consents(user);
        return Response.json(200, new JSONObject().put("Valid", consents.length() > 0).put(CONSENTS, consents));
    }

    private static JSONArray consents(JSONObject user) throws JSONException {
        JSONArray consents = user.optJSONArray(CONSENTS);
        if (consents == null) {
            user.put(CONSENTS, consents = new JSONArray());
        }
        return consents;
    }
}
