/*
 * Bridge for the related plugin's events, fixed to the PlayerStateEvent enum and the script object
 * name "RelatedEventHandler". Its script waits for the player's ready event and fetches the
 * plugin. Only then does it subscribe every event name on the plugin, each forwarding its ordinal
 * and JSON to onEvent.
 */
package app.events;

import app.feed.ui.BaseHolder;

import android.os.Handler;

import app.player.event.PlayerStateEvent;

import app.core.PlaybackActionHandler;

import app.error.MappingUtils;

import com.longtailvideo.jwplayer.f.d.b_2;

public final class RelatedEventBridge extends JsEventBridge {
    public final String pluginName;

    public RelatedEventBridge(Handler handler, Handler handler2, b_2 webViewHost, PlaybackActionHandler modelDispatcher, BaseHolder[] notiHolders) {
        super(handler, handler2, webViewHost, "RelatedEventHandler", PlayerStateEvent.class, modelDispatcher, notiHolders);
        this.pluginName = "related";
    }

    // Builds the script that subscribes to the plugin's events once it is ready.
    @Override
    public final String buildScript() {
        StringBuilder builder = new StringBuilder();
        String pluginName = this.pluginName;
        // pluginVar is used below as the script variable that holds the plugin object.
        String pluginVar = com.lansano.otpublishers.headless.Internal.Helper.b_2.o(builder, pluginName, "Plugin");
        StringBuilder inner = new StringBuilder();
        inner.append("playerInstance.on(");
        // pluginName is always "related" in this class, so the script listens for 'relatedReady'.
        String readyEvent = pluginName.equals("related") ? "'relatedReady'" : "'ready'";
        MappingUtils.appendAll(inner, readyEvent, ", function(params) { ", pluginVar,
                " = playerInstance.getPlugin('");
        MappingUtils.appendAll(inner, pluginName, "'); if(", pluginVar, ") { ");
        // Unlike the base script, no name is skipped and no payload is rewritten.
        int i = 0;
        while (true) {
            String[] names = eventNames;
            if (i >= names.length) {
                // This closes the if block, then the ready callback and its on call. If getPlugin
                // returns nothing, no subscription is made.
                inner.append("} });");
                return inner.toString();
            }
            inner.append(pluginVar);
            inner.append(".on('");
            inner.append(names[i]);
            inner.append("', function(params) { ");
            inner.append(playerId);
            inner.append(".onEvent(");
            inner.append(i);
            inner.append(", JSON.stringify(params)); });");
            i++;
        }
    }
}
