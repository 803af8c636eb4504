/*
 * Part of the backend stand-in (see BackendServer): what a handler answers.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Response {

    public final int status;
    public final String contentType;
    public final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    private Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON answer; value is a JSONObject, JSONArray or any value that JSON writes. */
    public static Response json(int status, Object value) {
        return new Response(status, "application/json; charset=utf-8",
                String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(int status, String contentType, String text) {
        return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(int status, String contentType, byte[] body) {
        return new Response(status, contentType, body);
    }

    public static Response empty(int status) {
        return new Response(status, "text/plain", new byte[0]);
    }

    public Response header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }
}
