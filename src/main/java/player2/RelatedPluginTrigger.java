/*
 * Sends named events to the related plugin of playerInstance by building a trigger script and
 * running it through the WebPlayerScriptRunner.
 */
package player2;

import app.dispatch7.WebPlayerScriptRunner;

import app.license.JsArgument;

public final class RelatedPluginTrigger {
    public final WebPlayerScriptRunner bridge;

    public RelatedPluginTrigger(WebPlayerScriptRunner webPlayerScriptRunner) {
        this.bridge = webPlayerScriptRunner;
    }

    public void trigger(String event, String payload) {
        // The event sits between single-quote pieces and the payload follows the comma unquoted,
        // so the event must contain no single quote and the payload must already be valid
        // JavaScript, such as a JSON string.
        String script = android.support.v4.media.c_2.o("playerInstance.plugins.related.trigger('", event, "',", payload, ");");
        JsArgument[] jsArgumentArr = new JsArgument[0];
        this.bridge.runScript(script, true, jsArgumentArr);
    }
}
