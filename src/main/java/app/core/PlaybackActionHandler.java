/*
 * Turns a player event type and its JSON payload into a new event object, using one of two
 * switches chosen by the category fixed at construction. Payload arrays and objects go through the
 * shared itemParser before the event is built, and unmatched types yield null. Each returned event
 * carries the inherited handler, which the no-argument super constructor leaves null.
 */
package app.core;

import app.events2.ClearEvent;
import app.events2.DismissEvent;
import app.events2.ProgressEvent;
import app.events2.ReloadEvent;
import app.events2.SelectionEvent;
import app.events2.SubmitEvent;
import app.playlist.PlaylistItem;
import app.player.event.PlayerStateEvent;
import app.player.event.PlaylistEvent;
import com.jwplayer.api.b.a.t_2;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackActionHandler extends ActionHandler {

    /**
     * A value of 0 selects playlist events, and every other value selects player state events.
     */
    public final int category;
    /**
     * Must be assigned before handle runs on SETUP, ADVANCE, PLAYLIST or RETRY, because those
     * cases call it without a null check.
     */
    public t_2 itemParser;

    public PlaybackActionHandler(int type) {
        super();
        this.category = type;
    }

    // Category 0 handles playlist events, any other value player state events.
    @Override
    public final ActionHandler handle(Enum event, JSONObject value) throws JSONException {
        // The cast has to match the category, because passing the other enum type throws
        // ClassCastException.
        switch (category) {
            case 0:
                return this.handlePlaylistAction((PlaylistEvent) event, value);
            default:
                return this.handlePlayerStateAction((PlayerStateEvent) event, value);
        }

    }

    private ActionHandler handlePlayerStateAction(PlayerStateEvent event, JSONObject value) throws JSONException {

        t_2 parser = itemParser;

        switch (event) {
            case SETUP:
                final String getPlaylistKEY = "items";
                String setupKEY = null;
                JSONArray items = new JSONArray();
                // A missing items key leaves an empty array, so the parser is still called.
                if (value.has(getPlaylistKEY)) {
                    items = value.getJSONArray(getPlaylistKEY);
                }

                parser.a(items);

                setupKEY = value.optString("method", "");
                setupKEY = value.optString("relatedFile", "");

                return new SubmitEvent(handler);

            case DISPATCH_ITEM:
                final String dispatchKEY = "method";

                String opt = value.optString(dispatchKEY, "");
                return new ReloadEvent(handler);

            case ADVANCE:
                final String dismissKEY = "item";
                final String autoKEY = "auto";
                final String positionKEY = "position";

                // getJSONObject throws JSONException when item is absent, so ADVANCE requires it,
                // while auto and position fall back to true and 0.
                PlaylistItem dismissMSG =
                        parser.b(value.getJSONObject(dismissKEY));
                boolean auto = value.optBoolean(autoKEY, true);
                int options = value.optInt(positionKEY, 0);

                return new DismissEvent(handler);

            default:
                return null;
        }
    }

    private ActionHandler handlePlaylistAction(PlaylistEvent event, JSONObject value) throws JSONException {

        t_2 parser = itemParser;

        switch (event) {

            case PLAYLIST:

                final String dispatchPlayListKEY = "playlist";

                // A missing or non-array playlist value throws JSONException, so no event is
                // built.
                ArrayList<PlaylistItem> message = parser.a(
                        value.getJSONArray(dispatchPlayListKEY));

                return new SelectionEvent(handler, message);

            case RETRY:
                final String dismissKEY = "item";
                final String autoKEY = "index";

                // index must be present and numeric, or getInt throws JSONException before the
                // item is read.
                int index = value.getInt(autoKEY);
                PlaylistItem item = parser.b(value.getJSONObject(dismissKEY));

                return new ProgressEvent(handler, index, item);

            case DISPOSE:
                // DISPOSE reads nothing from the payload.
                return new ClearEvent(handler);

            default:
                return null;
        }
    }

}
