/*
 * Base bridge between a page script and native observers. The constructor maps each constant of an
 * enum class to its event name by ordinal, then posts a WebViewInitTask carrying this bridge to
 * the second handler. buildScript turns those names into player subscriptions that call onEvent
 * with the ordinal and a JSON string. onEvent re-posts that call to the first handler as a
 * DispatchTask. dispatchEvent passes each event to every observer in array order.
 */
package app.events;

import app.dispatch.CodecList;

import app.feed.ui.BaseHolder;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import app.player.event.EventType;

import app.core.ActionHandler;

import app.error.MappingUtils;

import app.error.PlayerCallback;

import app.error.RequestContext;

import app.dispatch7.DispatchTask;

import app.player3.WebViewInitTask;

import com.longtailvideo.jwplayer.f.d.b_2;

public class JsEventBridge implements PlayerCallback, FeedingItemBase {
    public final Handler handler;
    public static final CodecList IGNORED_EVENTS;
    public final String playerId;
    public final Enum[] enumConstants;
    public final BaseHolder[] observers;
    /**
     * Event names indexed by enum ordinal; the number written into the script for each name is its
     * position here.
     */
    public final String[] eventNames;
    public final ActionHandler dispatcher;

    public JsEventBridge(Handler handler, Handler handler2, b_2 webViewHost, String playerId,
                         Class eventClass, ActionHandler requestDispatcher,
                         BaseHolder[] notiHolders) {
        this.handler = handler;
        this.playerId = playerId;
        // eventClass must be an enum class whose constants implement EventType. For a non-enum
        // class getEnumConstants returns null, and a constant without EventType fails the cast in
        // the loop.
        this.enumConstants = (Enum[]) eventClass.getEnumConstants();
        Enum[] enums = (Enum[]) eventClass.getEnumConstants();
        String[] names = new String[enums.length];
        int length = enums.length;
        for (int i = 0; i < length; i++) {
            Enum anEnum = enums[i];
            // Constants come back in declaration order, so the ordinal equals i. For constants
            // named "ready" and "error", names becomes ["ready", "error"].
            names[anEnum.ordinal()] = ((EventType) anEnum).getEventName();
        }
        this.eventNames = names;
        this.dispatcher = requestDispatcher;
        this.observers = notiHolders;
        // This setup is posted rather than run here, so it happens on handler2's thread after the
        // constructor returns.
        handler2.post(new WebViewInitTask(this, 1, webViewHost, false));
    }

    static {
        CodecList codecList = new CodecList();
        IGNORED_EVENTS = codecList;
        codecList.add("time");
        codecList.add("adTime");
    }

    // Builds the script that forwards each player event to onEvent.
    @Override
    public String buildScript() {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (true) {
            String[] names = this.eventNames;
            if (i >= names.length) {
                return builder.toString();
            }
            String name = names[i];
            // Names equal to "time" get no subscription, so the script never reports their index.
            // For ["ready", "time", "error"], only indexes 0 and 2 are wired.
            if (!name.equals("time")) {
                if (name.equals("adLoadedXML")) {
                    MappingUtils.appendAll(builder, "playerInstance.on('", name, "', function(params) { ", this.playerId);
                    builder.append(".onEvent(");
                    builder.append(i);
                    // JSON.stringify does not turn an XML document into its markup, so p.xml is
                    // first replaced by the serialized text of its root element.
                    builder.append(", function(p){p.xml = new XMLSerializer().serializeToString(p.xml.documentElement); return JSON.stringify(p);}(params)); });");
                } else {
                    MappingUtils.appendAll(builder, "playerInstance.on('", name, "', function(params) { ", this.playerId);
                    builder.append(".onEvent(");
                    builder.append(i);
                    builder.append(", JSON.stringify(params)); });");
                }
            }
            i++;
        }
    }

    @JavascriptInterface
    public void onEvent(final int index, final String json) {
        // JavascriptInterface methods are called on a web view thread, not the main thread, so the
        // work is handed to handler before any observer sees it.
        this.handler.post(new DispatchTask(this, index, json, 10));
    }

    public void dispatchEvent(Enum anEnum, ActionHandler requestAction) {
        for (BaseHolder notiHolder : this.observers) {
            notiHolder.notifyListeners(anEnum, requestAction);
        }
    }

    @Override
    public final void attach(RequestContext cancelContext) {
        // This overwrites any context set by an earlier attach.
        this.dispatcher.handler = cancelContext;
    }
}
