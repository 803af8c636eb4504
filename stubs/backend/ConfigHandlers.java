/*
 * Part of the backend stand-in (see BackendServer): the CMS config documents that the app reads at
 * start and on each content sync (CMSContent/api/v1/config/NAME on the services host: baby sizes,
 * notification schedules, skin tones, ...). Each document is a content file,
 * stubs/backend/data/config/NAME.json; with ?environment=E, data/config/E/NAME.json comes first.
 */
package backend;

import org.json.JSONObject;

public final class ConfigHandlers {

    private ConfigHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("GET", "/services/CMSContent/api/v1/config/([A-Za-z0-9_.-]+)", ConfigHandlers::config);
    }

    private static Response config(Request request) throws Exception {
        String name = request.group(1);
        String environment = request.query.get("environment");
        String text = null;
        if (environment != null && environment.matches("[A-Za-z0-9_-]+")) {
            text = Store.content("config/" + environment + "/" + name + ".json");
        }
        if (text == null) {
            text = Store.content("config/" + name + ".json");
        }
        if (text == null) {
            return Response.json(404, new JSONObject().put("Error", "ConfigIsNotFound").put("ErrorDetail", name));
        }
        return Response.text(200, "application/json; charset=utf-8", text);
    }
}
