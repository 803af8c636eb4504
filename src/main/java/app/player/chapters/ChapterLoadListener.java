/*
 * Receives the body of a chapter track requested through Volley and hands it to the owning
 * ChapterController for parsing. On failure it logs the error and resets the controller to an
 * empty chapter list.
 */
package app.player.chapters;

import com.android.volley.Response;

import android.util.Log;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * Listener class for vtt file
 */
public final class ChapterLoadListener implements Response.Listener, Response.ErrorListener {

    public final ChapterController owner;

    public ChapterLoadListener(ChapterController controller) {
        owner = controller;
    }

    @Override
    public void onResponse(Object body) {
        String vtt = (String) body;
        owner.parseVttChapters(vtt);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ChapterController controller = owner;
        Log.e("JWPlayer", "Error loading chapter data: " + error.getLocalizedMessage());
        controller.chapters.setValue(new ArrayList<>());
        // Clearing after the reset leaves hasChapters false.
        controller.clearChapters();
    }
}
