/*
 * Part of the backend stand-in (see BackendServer): one HTTP request as the handlers read it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Request {

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final byte[] body;
    public final Store store;
    private final Matcher match;
    private final HttpExchange exchange;

    Request(HttpExchange exchange, Matcher match, Store store) throws IOException {
        this.exchange = exchange;
        this.match = match;
        this.store = store;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
    }

    /** A group of the route's path expression. */
    public String group(int index) {
        return match.group(index);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (an empty one when there is no body). */
    public JSONObject json() throws JSONException {
        String text = text().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    public Map<String, String> form() {
        return parseForm(text());
    }

    /** A value from the query string, else from a form body. */
    public String param(String name) {
        String value = query.get(name);
        return value != null ? value : form().get(name);
    }

    /** The bearer or plain token of the Authorization header, or null. */
    public String bearer() {
        String auth = header("Authorization");
        if (auth == null) {
            return null;
        }
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth.trim();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty() || raw.startsWith("{") || raw.startsWith("[")) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
