/*
 * Receives playlist-item callbacks from JavaScript in a WebView and moves their handling onto the
 * given Handler's thread. The constructor posts its setup task to the handler, so that work runs
 * after construction returns. Each callback either settles the JavaScript promise at once when no
 * view is attached, or parses the item and posts a PlaylistItemTask.
 */
package app.dispatch7;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import app.dispatch.DispatchTask;
import app.playlist.PlaylistItem;
import app.ui.bridge.DispatchingCallback;
import com.jwplayer.api.b.a.t_2;
import com.longtailvideo.jwplayer.f.d.b_2;
import com.zennezo.ui.feeding.FeedingDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    public final PromiseBridge promise;
    public final DispatchingCallback callback;

    public final Handler handler;
    public final t_2 parser;

    public FeedingDispatcher view;

    public JsBridge(Handler handler, b_2 host, PromiseBridge promise, t_2 parser) {
        this.callback = new DispatchingCallback(this, 1);

        this.handler = handler;
        this.promise = promise;
        this.parser = parser;

        handler.post(new DispatchTask(27, this, host));
    }

    @JavascriptInterface
    public final void onPlaylistItemCallbackInvoked(String playlistItemJson, int adBreakIndex) {
        FeedingDispatcher view = this.view;
        if (view == null) {
            // With no view attached, null makes PromiseBridge run resolvePromise() with no
            // replacement.
            this.promise.resolvePromise2(null);
            return;
        }

        PlaylistItem playlistItem = null;
        // Malformed JSON is swallowed, so the task is then posted with a null item.
        try {
            playlistItem = this.parser.b(new JSONObject(playlistItemJson));
        } catch (JSONException e) {}

        PlaylistItemTask task = new PlaylistItemTask(this, playlistItem, adBreakIndex, 0);
        handler.post(task);
    }
}
