/*
 * Part of the backend stand-in (see BackendServer): the CMS config documents that the app reads at
 * start and on each content sync (CMSContent/api/v1/config/NAME on the services host: baby sizes,
 * notification schedules, skin tones, ...). Each document is a content file,
 * stubs/backend/data/config/NAME.json; with ?environment=E, data/config/E/NAME.json comes first.
 * The documents are public: the app's CMS config requests (app/community CmsConfigRequest) send no
 * token; the older commands send a secure token, which must then be valid (UserHandlers.checkSecureToken). Also the user service's forms
 * config (userapi/config/NAME: the consents that the account and profile forms ask for).
 */
package backend;

import org.json.JSONObject;

public final class ConfigHandlers {

    private ConfigHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("GET", "/services/CMSContent/api/v1/config/([A-Za-z0-9_.-]+)", UserHandlers.api(ConfigHandlers::config));
        server.route("GET", "/userapi/config/([A-Za-z0-9_.-]+)", UserHandlers.api(ConfigHandlers::userConfig));
    }

    /**
     * The user service's forms config (consents asked when an account is made, a child added, ...):
     * data/userapi/config/NAME.json, or for ?country=C data/userapi/config/C/NAME.json first.
     */
    private static Response userConfig(Request request) throws Exception {
        return document(request, "userapi/config/", request.query.get("country"));
    }

    private static Response config(Request request) throws Exception {
        if (request.header("SecureToken") != null) {
            UserHandlers.checkSecureToken(request);
        }
        return document(request, "config/", request.query.get("environment"));
    }

    /** The JSON file dir/NAME.json, or dir/VARIANT/NAME.json when there is one. */
    private static Response document(Request request, String dir, String variant) throws Exception {
        String name = request.group(1);
        String text = null;
        if (variant != null && variant.matches("[A-Za-z0-9_-]+")) {
            text = Store.content(dir + variant + "/" + name + ".json");
        }
        if (text == null) {
            text = Store.content(dir + name + ".json");
        }
        if (text == null) {
            return Response.json(404, new JSONObject().put("Error", "ConfigIsNotFound").put("ErrorDetail", name));
        }
        return Response.text(200, "application/json; charset=utf-8", text);
    }
}
