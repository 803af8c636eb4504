/*
 * Part of the backend stand-in (see BackendServer): the video host (string jwplayer_api_url, under
 * /video/). The player SDK's delivery API in the shape that the app's video commands read:
 * v2/media/ID gives one media item, v2/playlists/ID the items of a playlist, each answer as
 * {"title": ..., "playlist": [item, ...]}. Items are content files, data/video/media/ID.json;
 * a playlist, data/video/playlists/ID.json, names its items by id. A source or track whose "file"
 * is a bare name is one of data/video/files/, which files/NAME serves (the sample video was made
 * with ffmpeg from its test pattern).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public final class VideoHandlers {

    private VideoHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("GET", "/video/v2/media/([A-Za-z0-9_-]+)", VideoHandlers::media);
        server.route("GET", "/video/v2/playlists/([A-Za-z0-9_-]+)", VideoHandlers::playlist);
        server.route("GET", "/video/files/([A-Za-z0-9_-]+\\.[a-z0-9]+)", VideoHandlers::file);
    }

    private static Response media(Request request) throws Exception {
        JSONObject item = item(request.group(1));
        if (item == null) {
            return notFound("media", request.group(1));
        }
        return Response.json(200, new JSONObject()
                .put("title", item.optString("title"))
                .put("playlist", new JSONArray().put(item)));
    }

    /** The playlist's items in its order; ids that name no media item are left out. */
    private static Response playlist(Request request) throws Exception {
        String text = Store.content("video/playlists/" + request.group(1) + ".json");
        if (text == null) {
            return notFound("playlist", request.group(1));
        }
        JSONObject playlist = new JSONObject(text);
        JSONArray ids = playlist.optJSONArray("playlist");
        JSONArray items = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject item = item(ids.optString(i));
            if (item != null) {
                items.put(item);
            }
        }
        return Response.json(200, new JSONObject()
                .put("title", playlist.optString("title"))
                .put("feedid", request.group(1))
                .put("playlist", items));
    }

    private static Response file(Request request) throws Exception {
        String name = request.group(1);
        File f = new File(new File(System.getProperty("backend.content", "stubs/backend/data"), "video/files"), name);
        if (!f.isFile()) {
            return notFound("file", name);
        }
        return Response.bytes(200, type(name), Files.readAllBytes(f.toPath()));
    }

    /**
     * The media item ID with its id set, and the bare file names of its image, sources and tracks
     * made into addresses on this server.
     */
    private static JSONObject item(String id) throws Exception {
        if (!id.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        String text = Store.content("video/media/" + id + ".json");
        if (text == null) {
            return null;
        }
        JSONObject item = new JSONObject(text).put("mediaid", id);
        String image = item.optString("image");
        if (!image.isEmpty() && !image.contains("/")) {
            item.put("image", address(image));
        }
        for (String list : new String[]{"sources", "tracks"}) {
            JSONArray files = item.optJSONArray(list);
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject entry = files.getJSONObject(i);
                String file = entry.optString("file");
                if (!file.isEmpty() && !file.contains("/")) {
                    entry.put("file", address(file));
                }
            }
        }
        return item;
    }

    private static String address(String file) {
        return "http://127.0.0.1:" + BackendServer.PORT + "/video/files/" + file;
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "mp4":
                return "video/mp4";
            case "vtt":
                return "text/vtt; charset=utf-8";
            case "jpg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }

    private static Response notFound(String what, String id) throws Exception {
        return Response.json(404, new JSONObject().put("message", "No " + what + " " + id));
    }
}
