package com.jwplayer.api.b.a;

import builders.CaptionTrackBuilder;

import captions.CaptionTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's caption track JSON, under the SDK's renamed name: {"file", "label", "kind"
 * ("captions", "chapters" or "thumbnails"), "default"}. A missing or unknown kind reads as
 * captions.
 */
public class h_2 {
    private static final String[] KIND_NAMES = {"captions", "chapters", "thumbnails"};

    /** The tracks of a JSON array; a null array gives an empty list. */
    public static ArrayList<CaptionTrack> a(JSONArray tracks) throws JSONException {
        ArrayList<CaptionTrack> list = new ArrayList<>();
        if (tracks != null) {
            for (int i = 0; i < tracks.length(); i++) {
                list.add(c(tracks.getJSONObject(i)));
            }
        }
        return list;
    }

    public static JSONArray b(List<CaptionTrack> tracks) {
        JSONArray array = new JSONArray();
        for (CaptionTrack track : tracks) {
            array.put(toJson(track));
        }
        return array;
    }

    public static CaptionTrack c(JSONObject json) {
        CaptionTrackBuilder builder = new CaptionTrackBuilder();
        builder.file = json.optString("file", null);
        builder.label = json.optString("label", null);
        String kind = json.optString("kind", KIND_NAMES[0]);
        for (int i = 0; i < KIND_NAMES.length; i++) {
            if (KIND_NAMES[i].equalsIgnoreCase(kind)) {
                builder.kind = i + 1;
            }
        }
        builder.isDefault = json.optBoolean("default", false);
        return new CaptionTrack(builder);
    }

    /** The track's JSON as text. */
    public static String d(CaptionTrack track) {
        return toJson(track).toString();
    }

    private static JSONObject toJson(CaptionTrack track) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("file", track.file);
            json.putOpt("label", track.label);
            int kind = track.kind;
            json.put("kind", kind >= 1 && kind <= KIND_NAMES.length ? KIND_NAMES[kind - 1] : KIND_NAMES[0]);
            json.put("default", track.isDefault != null && track.isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
