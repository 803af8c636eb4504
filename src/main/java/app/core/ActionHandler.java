package app.core;

import app.error.RequestContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for handlers that turn an enum event plus a JSON payload into another handler.
 */
public abstract class ActionHandler {

    public RequestContext handler;

    public ActionHandler(RequestContext handler) {
        this.handler = handler;
    }

    /**
     * Leaves handler null.
     */
    public ActionHandler() {
        this.handler = null;
    }

    /**
     * Parsers override this to build the event for a type and its payload; an event itself parses
     * nothing.
     */
    public ActionHandler handle(Enum type, JSONObject value) throws JSONException {
        throw new UnsupportedOperationException(getClass().getName() + " parses no events");
    }

}
