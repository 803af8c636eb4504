/*
 * Bridge with no behaviour of its own: events reach observers exactly as the base class forwards
 * them, for whatever enum class is passed in.
 */
package app.events;

import app.feed.ui.BaseHolder;

import android.os.Handler;

import app.core.ActionHandler;

import com.longtailvideo.jwplayer.f.d.b_2;

public final class PlainEventBridge extends JsEventBridge {
    public PlainEventBridge(Handler handler, Handler handler2, b_2 webViewHost, String playerId, Class eventClass, ActionHandler modelDispatcher, BaseHolder[] notiHolders) {
        super(handler, handler2, webViewHost, playerId, eventClass, modelDispatcher, notiHolders);
    }
}
